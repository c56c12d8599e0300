// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (baoyz SwipeMenuListView, not served by any registry
// here): a ListView that, when a row is swiped to the left, builds that row's menu with the menu creator and shows
// its items as a small popup over the row's right end; tapping an item calls the menu click listener with the row's
// adapter position (headers not counted), the menu and the item's index. Other touches are the ListView's own.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    private SwipeMenuCreator menuCreator;
    private int swipeDirection = DIRECTION_LEFT;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX;
    private float downY;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float dx = downX - ev.getX();
        int position = pointToPosition((int) downX, (int) downY);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuCreator != null && dx > getWidth() / 4f
                && dx > Math.abs(ev.getY() - downY) && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount()) {
            // a left swipe over a row: the list lets go of the touch (no item click) and the menu opens
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            showMenu(getChildAt(position - getFirstVisiblePosition()), position - getHeaderViewsCount());
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showMenu(View row, final int position) {
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        LinearLayout items = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(items, LinearLayout.LayoutParams.WRAP_CONTENT, row.getHeight(), true);
        for (int i = 0; i < menu.menuItems.size(); i++) {
            SwipeMenuItem item = menu.menuItems.get(i);
            TextView view = new TextView(getContext());
            view.setText(item.title);
            view.setTextSize(item.titleSize);
            view.setTextColor(item.titleColor);
            view.setBackground(item.background);
            view.setGravity(Gravity.CENTER);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // as in the library, an answer of false closes the menu
                    if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        popup.dismiss();
                    }
                }
            });
            items.addView(view, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.showAsDropDown(row, 0, -row.getHeight(), Gravity.END);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
