/*
 * Collects a star rating and text for the id passed to start and posts them as a CREATE evaluation
 * request. The send button checks the trimmed text and shows a progress dialog. On the reply it
 * dismisses the dialog, then either shows the server error or closes the screen.
 */
package com.fentelin.qxkj.ui.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.ClassEvaluateData;
import com.fentelin.qxkj.server.bean.school.ReqEvalute;

/**
 * 写课程评价: stars and text; once posted the evaluation tab shows it on top (CreateEvaluteEvent).
 */
public class CreateEvaluateActivity extends BaseCompatActivity implements View.OnClickListener {
    private static final String EXTRA_AID = "aid";

    private RatingBar ratingBar;
    private EditText contentEdit;

    /**
     * The id travels under EXTRA_AID; without that extra, onClick sends 0.
     */
    public static void start(Context context, long aid) {
        Intent intent = new Intent(context, CreateEvaluateActivity.class);
        intent.putExtra(EXTRA_AID, aid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_evaluate);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        contentEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        // Blank or whitespace-only text stops here with a toast and nothing is sent; a rating on
        // its own is not enough.
        if (content.isEmpty()) {
            showShortToast(getString(R.string.school_text_evaluate_empty));
            return;
        }
        ReqEvalute request = new ReqEvalute(ReqEvalute.ReqEvaluteType.CREATE, getIntent().getLongExtra(EXTRA_AID, 0));
        request.setMessage(content);
        // The rating is sent as the bar's float value, so half stars such as 3.5 pass through as
        // they are.
        request.setStarcount(ratingBar.getRating());
        showProgress(R.string.main_processing);
        new ClassService.EvaluateLoader(request).loadEvaluates(new DataCallback<ClassEvaluateData>() {
            @Override
            public void onResponse(ClassEvaluateData data, ApiError error) {
                dismissProgress();
                if (error != null) {
                    showShortToast(error.getErrorMessage());
                } else if (data != null) {
                    finish();
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.school_text_evaluate;
    }
}
