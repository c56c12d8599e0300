/*
 * Shows a dialog with a text field and cancel and confirm buttons, and passes the typed text to
 * the confirm listener as a raw string. The tips text and both listeners are plain fields. The
 * tips text is read once, when the view is built, so setTipsPage only shows if it is called before
 * that. The listeners are read when a button is tapped. Either button dismisses the dialog after
 * its listener runs.
 */
package com.fentelin.qxkj.widget.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.R;

/**
 * pdf页码跳转的Dialog
 *
 */
public class PDFJumpDialog extends DialogFragment {
    private TextView tv_cancel, tv_confirm, tv_page_tips;
    private EditText et_input;
    private OnClickCancelListener onClickCancelListener;
    private OnClickConfirmListener onClickConfirmListener;
    /**
     * Stays null until setTipsPage receives a non-null value, and while null the layout's own text
     * is kept.
     */
    private String tipsText;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requesting no title must happen before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_pdf_jump, container, false);
        tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
        et_input = (EditText) v.findViewById(R.id.et_input);
        tv_page_tips = (TextView) v.findViewById(R.id.tv_page_tips);
        if (tipsText != null) {
            tv_page_tips.setText(tipsText);
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCancelListener != null) {
                    onClickCancelListener.onClick(v);
                }
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickConfirmListener != null) {
                    // The text is passed unparsed and may be empty, so turning it into a page
                    // number and checking its range is left to the listener.
                    onClickConfirmListener.onClick(v, et_input.getText().toString());
                }
                dismiss();
            }
        });

        return v;
    }

    /**
     * 提示跳转页码范围文本
     *
     * @param tips 提示文本
     */
    public void setTipsPage(String tips) {
        // A null argument is ignored, so text set earlier cannot be cleared by passing null.
        if (tips != null) {
            this.tipsText = tips;
        }
    }

    public OnClickCancelListener getOnClickCancelListener() {
        return onClickCancelListener;
    }

    public void setOnClickCancelListener(OnClickCancelListener onClickCancelListener) {
        this.onClickCancelListener = onClickCancelListener;
    }

    public OnClickConfirmListener getOnClickConfirmListener() {
        return onClickConfirmListener;
    }

    public void setOnClickConfirmListener(OnClickConfirmListener onClickConfirmListener) {
        this.onClickConfirmListener = onClickConfirmListener;
    }

    public interface OnClickCancelListener {
        void onClick(View v);
    }

    public interface OnClickConfirmListener {
        void onClick(View v, String inputContent);
    }
}
