/*
 * Shows the invite-relatives screen with four option rows and sends each tap to onClick, which
 * switches on the tapped row's id.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;

/**
 * Description:邀请亲友
 */
public class InvitationActivity extends BaseCompatActivity implements View.OnClickListener {

    private LinearLayout phoneLayout;
    private LinearLayout qqLayout;
    private LinearLayout wechatLayout;
    private LinearLayout weiboLayout;

    public static void start(Context context) {
        Intent intent = new Intent(context, InvitationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invitation);
        // Must run after setContentView, because it looks up the four rows in the layout just set.
        getProgressDialog();
    }

    private void getProgressDialog() {
        // Each row gets this activity as its click listener, so every tap lands in the single
        // onClick below.
        phoneLayout = (LinearLayout) findViewById(R.id.ll_invite_phone);
        qqLayout = (LinearLayout) findViewById(R.id.ll_invite_QQ);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_invite_wechat);
        weiboLayout = (LinearLayout) findViewById(R.id.ll_invite_weibo);

        phoneLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_invite_title;
    }

    @Override
    public void onClick(View v) {
        // There is one case per invite row, matched by the view id bound in getProgressDialog.
        switch (v.getId()) {
            case R.id.ll_invite_phone:

                break;
            case R.id.ll_invite_QQ:

                break;
            case R.id.ll_invite_wechat:

                break;
            case R.id.ll_invite_weibo:

                break;
        }
    }
}
