package com.fentelin.qxkj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment SDK's relay activity (Ping++ through WeChat/Alipay), started by the shop's order screens
 * with the charge under "com.pingplusplus.android.PaymentActivity.CHARGE". No billing service is here: it answers
 * RESULT_OK with "pay_result" = "invalid" (no payment app installed), unless a test has called setPaid(true).
 */
public class WXPayEntryActivity extends Activity {

    private static boolean paid;

    /** For tests only: whether the next payments succeed. */
    public static void setPaid(boolean succeed) {
        paid = succeed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", paid ? "success" : "invalid");
        result.putExtra("error_msg", paid ? "" : "wx_app_not_installed");
        setResult(RESULT_OK, result);
        finish();
    }
}
