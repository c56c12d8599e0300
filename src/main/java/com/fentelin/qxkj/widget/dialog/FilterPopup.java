/*
 * Builds a full-window popup that lists one row per item, with a check mark on the chosen row, and
 * closes after a row is tapped. The constructor stores the list and the starting selection, then
 * initView inflates one row per item into a vertical LinearLayout. That layout is wrapped in a
 * ScrollView and set as the popup content. Each row's click handler first reports the row index to
 * the optional listener. It then moves the check mark from lastPosition to the tapped row, records
 * that row as lastPosition and dismisses.
 */
package com.fentelin.qxkj.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentelin.qxkj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选弹窗
 *
 */
public class FilterPopup<T extends FilterPopup.FilterPopupBean> extends PopupWindow {

    // 筛选内容列表
    private List<T> iFilterPopups;
    // 默认选中项
    private int selectedPostion;
    // 最后选中项
    private int lastPosition;
    // 筛选内容区域父容器
    private LinearLayout ll_container;
    // 整体区域父容器，ScrollView封装
    private ScrollView scroll_view;
    /**
     * Read only when a row is clicked, so it can be set after construction and still take effect.
     */
    private OnPopupItemClickListener onPopupItemClickListener;

    /**
     * lastPosition starts equal to selectedPostion, so the first tap can clear the check mark of
     * the row that was chosen at start.
     */
    public FilterPopup(Context context, ArrayList<T> iFilterPops, int selectedPostion) {
        super(context);
        this.iFilterPopups = iFilterPops;
        this.selectedPostion = selectedPostion;
        this.lastPosition = selectedPostion;
        initView(context);
    }

    private void initView(final Context context) {
        // 自定义布局
        ll_container = new LinearLayout(context);
        ll_container.setOrientation(LinearLayout.VERTICAL);
        ll_container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A null or empty list adds no rows, and the popup shows only its background.
        if (iFilterPopups != null && !iFilterPopups.isEmpty()) {
            for (int i = 0; i < iFilterPopups.size(); i++) {
                // Passing the container with attachToRoot false keeps the row root's layout
                // params; the row is attached later by addView.
                View v = LayoutInflater.from(context).inflate(R.layout.item_popup_filter, ll_container, false);
                RelativeLayout rl_content = (RelativeLayout) v.findViewById(R.id.rl_content);
                final TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
                final ImageView iv_selected = (ImageView) v.findViewById(R.id.iv_selected);
                View divider_line = v.findViewById(R.id.divider_line);
                // Only the top row hides its divider, so no line appears above the first item.
                if (i == 0) {
                    divider_line.setVisibility(View.GONE);
                }
                tv_name.setText(iFilterPopups.get(i).getTitle());
                // The index is copied into a final local so the click listener can capture it.
                final int positon = i;
                rl_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before the check mark moves, so it still sees the
                        // previous selection in the views.
                        if (onPopupItemClickListener != null) {
                            onPopupItemClickListener.popupItemClickListener(ll_container, v, positon);
                        }
                        // The selected state of tv_name marks the checked row, and tapping that
                        // row skips the swap. Example: with four rows and lastPosition 1, tapping
                        // row 3 checks row 3, clears row 1 and sets lastPosition to 3.
                        if (!tv_name.isSelected()) {
                            iv_selected.setVisibility(View.VISIBLE);
                            tv_name.setSelected(true);
                            // Child index matches list index because rows are added in list order
                            // and the container holds nothing else.
                            ll_container.getChildAt(lastPosition).findViewById(R.id.iv_selected).setVisibility(View.GONE);
                            ll_container.getChildAt(lastPosition).findViewById(R.id.tv_name).setSelected(false);
                        }
                        lastPosition = positon;
                        // The popup closes after every tap, whether or not the selection changed.
                        dismiss();
                    }
                });
                // Only an index from 0 to size-1 marks a row at start; any other value leaves
                // every row unchecked.
                if (selectedPostion == i) {
                    // 默认选中项
                    tv_name.setSelected(true);
                    iv_selected.setVisibility(View.VISIBLE);
                }
                ll_container.addView(v);
            }
        }
        scroll_view = new ScrollView(context);
        scroll_view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A ScrollView takes a single child, so all rows sit in one container and a long list
        // scrolls.
        scroll_view.addView(ll_container);

        setContentView(scroll_view);
        setTouchable(true);
        // 设置弹出窗体的宽高
        setWidth(ScrollView.LayoutParams.MATCH_PARENT);
        // Width and height both fill the parent, and the semi-transparent background covers the
        // space below the rows.
        setHeight(ScrollView.LayoutParams.MATCH_PARENT);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_3));
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);
    }

    public OnPopupItemClickListener getOnPopupItemClickListener() {
        return onPopupItemClickListener;
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener onPopupItemClickListener) {
        this.onPopupItemClickListener = onPopupItemClickListener;
    }

    /**
     * Element type bound for the popup; each item's getTitle supplies its row text, and this base
     * version returns an empty string.
     */
    public static class FilterPopupBean{

        public String getTitle() {
            return "";
        }
    }

    /**
     * parent is the row container, itemView is the tapped row content, and postion is the item's
     * index in the list.
     */
    public interface OnPopupItemClickListener {
        void popupItemClickListener(View parent, View itemView, int postion);
    }
}
