/*
 * Full-width popup holding a DatePicker inflated from R.layout.pw_time. setDate preloads the
 * picker from a Date. Both buttons route to onClick, which on submit turns the picked day into a
 * Date for the listener and always dismisses afterwards.
 */
package com.fentelin.qxkj.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.fentelin.qxkj.base.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker shown from the bottom of the screen. The confirm button reports the picked day to
 * the OnTimeSelectListener and closes the popup; cancel only closes it.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    private final DatePicker datePicker;
    private OnTimeSelectListener onTimeSelectListener;

    public TimePopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pw_time, null);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with a non-null (transparent) background, lets a touch outside
        // the popup or the back key dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is 0-based, which matches what DatePicker.updateDate expects.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit && onTimeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes every field first, so the result is local midnight of the picked day
            // rather than carrying the current clock time.
            calendar.clear();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            onTimeSelectListener.onTimeSelect(calendar.getTime());
        }
        // The popup closes for submit and cancel alike, and for submit even when no listener is
        // set.
        dismiss();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
