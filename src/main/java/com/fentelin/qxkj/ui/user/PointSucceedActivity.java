/*
 * Shows the confirmation screen after a points exchange. It reads the shipping address passed in
 * the launching Intent, fills in the consignee, phone and address fields, and offers two buttons
 * that return either to the points list or to the main screen.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.ui.MainActivity;

/**
 * 兑换成功
 */

public class PointSucceedActivity extends BaseCompatActivity implements
        View.OnClickListener {

    // 数据
    private AdressInfo addressInfo;

    // 控件
    private Button backDetailButton;
    private Button backMineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_succeed);
        // The extra must be an AdressInfo, because the three setText calls below read its fields
        // directly.
        addressInfo = (AdressInfo) getIntent().getSerializableExtra(
                "mDefautAdress");

        // 获取控件
        backDetailButton = (Button) this.findViewById(R.id.backDetail_btn);
        backDetailButton.setOnClickListener(this);
        backMineButton = (Button) this.findViewById(R.id.backMine_btn);
        backMineButton.setOnClickListener(this);

        TextView nameText = (TextView) this.findViewById(R.id.name_textView);
        TextView numText = (TextView) this.findViewById(R.id.number_textView);
        TextView addText = (TextView) this.findViewById(R.id.address_textView);
        nameText.setText(addressInfo.consignee);
        numText.setText(addressInfo.mobile);
        addText.setText(addressInfo.address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backDetail_btn:
            Intent detailIntent = new Intent(LsgApplication.getContext(),
                    MyPointsActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if MyPointsActivity is already in the task, the
            // activities above it (including this one) are removed instead of a new copy being
            // stacked on top.
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(detailIntent);

            break;
        case R.id.backMine_btn:
            // Same clear-top return, but to the main screen, which drops the whole points flow
            // above it.
            Intent mineIntent = new Intent(LsgApplication.getContext(), MainActivity.class);
            mineIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mineIntent);
            break;

        default:
            break;
        }

    }

    @Override
    protected int getTitleRes() {
        return R.string.pointSucceed_title;
    }

}
