/*
 * Collects a feedback text and submits it through UserApi.submitSuggestion. A tap on the toolbar
 * menu starts the submit: blank input only shows a hint, otherwise a progress dialog stays up
 * until the callback. On success the screen closes; on error the text stays for another try.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.ReqSuggestion;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseCompatActivity {
    private EditText suggestionEdit;

    /**
     * Opens this screen from any Context. Only the context is needed, since no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SuggestionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        suggestionEdit = (EditText) findViewById(R.id.et_suggestion);
    }

    /**
     * The menu item is not checked, so every toolbar item that reaches here starts the submit.
     */
    @Override
    protected void onToolbarMenuItem(MenuItem item) {
        // Trimming first means input of only spaces or newlines counts as empty and is rejected
        // before any request.
        String content = suggestionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showShortToast("请输入反馈内容");
            return;
        }
        // The progress dialog blocks repeated taps while the request runs, and dismissProgress in
        // the callback closes it on both outcomes.
        showProgress(R.string.main_processing);
        UserApi.submitSuggestion(new ReqSuggestion(content), new DataCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result, ApiError error) {
                dismissProgress();
                if (error == null) {
                    showShortToast("感谢您的反馈");
                    finish();
                } else {
                    // On failure the screen stays open with the typed text kept, so the user can
                    // send it again.
                    showShortToast(error.getErrorMessage());
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_suggestion_title;
    }

    @Override
    protected int getMenuRes() {
        // Supplies the send menu whose item click arrives in onToolbarMenuItem.
        return R.menu.menu_main_send;
    }
}
