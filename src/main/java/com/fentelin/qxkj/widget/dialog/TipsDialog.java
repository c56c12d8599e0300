/*
 * Shows a message with left and right buttons in a support-library DialogFragment. The caller sets
 * the message, button labels, text colours and listeners before showing it. onCreateView applies
 * only the values that were set, meaning non-null strings and non-zero colours, and otherwise
 * keeps the layout defaults. onCreateDialog adds a window animation style. Both buttons share one
 * onClick, which calls the matching listener by view id and then dismisses.
 */
package com.fentelin.qxkj.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fentelin.qxkj.R;

/**
 * 提示弹框
 *
 */
public class TipsDialog extends DialogFragment implements View.OnClickListener {

    private TextView tv_msg, tv_left, tv_right;
    private OnClickLeftBtnListener onClickLeftBtnListener;
    private OnClickRightBtnListener onClickRightBtnListener;
    private String msg, leftMsg, rightMsg;
    /**
     * Zero means not set, so a colour value of 0 is never applied and the layout colour stays.
     */
    private int leftTextColor;
    private int rightTextColor;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style is set on the window of the dialog the superclass builds, before it
        // is returned.
        dialog.getWindow().setWindowAnimations(R.style.DialogTipsAnim);
        return dialog;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_msg, container, false);
        tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        tv_left = (TextView) v.findViewById(R.id.tv_left);
        tv_right = (TextView) v.findViewById(R.id.tv_right);
        // Both buttons use this class's onClick, which tells them apart by view id.
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        if (msg != null) {
            tv_msg.setText(msg);
        }
        if (leftMsg != null) {
            tv_left.setText(leftMsg);
        }
        if (rightMsg != null) {
            tv_right.setText(rightMsg);
        }
        // Only a non-zero colour is applied; see the field rule above.
        if (leftTextColor != 0) {
            tv_left.setTextColor(leftTextColor);
        }
        if (rightTextColor != 0) {
            tv_right.setTextColor(rightTextColor);
        }
        return v;
    }

    /**
     * These setters only store values, which are read when the view is next created, so calling
     * them while the dialog is showing does not change the visible text.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setBtnLeftText(String left) {
        this.leftMsg = left;
    }

    public void setBtnRightText(String right) {
        this.rightMsg = right;
    }

    public void setBtnLeftTextColor(int colorLeft){
        this.leftTextColor = colorLeft;
    }

    public void setBtnRightTextColor(int colorRight){
        this.rightTextColor = colorRight;
    }

    @Override
    public void onClick(View v) {
        // A view id matching neither button calls no listener, but the dialog is still dismissed
        // below.
        switch (v.getId()) {
            case R.id.tv_left:
                if (onClickLeftBtnListener != null) {
                    onClickLeftBtnListener.onClick(v);
                }
                break;
            case R.id.tv_right:
                if (onClickRightBtnListener != null) {
                    onClickRightBtnListener.onClick(v);
                }
                break;
        }
        // The dialog dismisses after every tap, after the chosen listener has run.
        dismiss();
    }

    public OnClickRightBtnListener getOnClickRightBtnListener() {
        return onClickRightBtnListener;
    }

    public void setOnClickRightBtnListener(OnClickRightBtnListener onClickRightBtnListener) {
        this.onClickRightBtnListener = onClickRightBtnListener;
    }

    public OnClickLeftBtnListener getOnClickLeftBtnListener() {
        return onClickLeftBtnListener;
    }

    public void setOnClickLeftBtnListener(OnClickLeftBtnListener onClickLeftBtnListener) {
        this.onClickLeftBtnListener = onClickLeftBtnListener;
    }

    public interface OnClickLeftBtnListener {
        void onClick(View v);
    }

    public interface OnClickRightBtnListener {
        void onClick(View v);
    }
}
