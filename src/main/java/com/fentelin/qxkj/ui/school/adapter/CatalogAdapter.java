/*
 * Renders a course catalog list in which each CatalogData is either a section heading (ctype 0) or
 * a content entry with a type icon, plus an optional trial tag. Subclasses choose the row layout
 * through getItemLayout, and that layout must contain tv_title, tv_content, tv_try and rl_content.
 * The selected row is tracked by position: setSelectedPosition stores it and redraws, and getView
 * marks only that row's content text as selected.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.school.CatalogData;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public abstract class CatalogAdapter extends LSGBaseAdapter<CatalogData> {
	/**
	 * -1 means no row is selected, since list positions start at 0.
	 */
	private int selectedPosition = -1;

	public CatalogAdapter(Context context, List<CatalogData> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogViewHolder holder;
		if (convertView == null) {
			holder = new CatalogViewHolder();
			convertView = LayoutInflater.from(context).inflate(getItemLayout(), null);

			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tryView = (TextView) convertView.findViewById(R.id.tv_try);

			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);

			convertView.setTag(holder);
		} else {
			holder = (CatalogViewHolder) convertView.getTag();
		}

		CatalogData catalogData = getItem(position);

		// Each branch sets the visibility of both views, because a recycled row may last have
		// shown the other kind.
		if (catalogData.getCtype() == 0) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.titleView.setText(catalogData.getName());
		} else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.titleView.setVisibility(View.GONE);
			holder.contentView.setText(catalogData.getName());
			// For example, ctype 2 puts the video selector drawable to the left of the entry text.
			applyCtypeIcon(holder, catalogData.getCtype());
		}

		// Only a trailers value of 1 shows the trial tag; any other value hides it.
		if (catalogData.getTrailers() == 1) {
			holder.tryView.setVisibility(View.VISIBLE);
		} else {
			holder.tryView.setVisibility(View.GONE);
		}

		// Selection is applied only to contentView, and its selected state also drives the state
		// of the selector drawables set on it by applyCtypeIcon.
		if (selectedPosition == position) {
			holder.contentView.setSelected(true);
		} else {
			holder.contentView.setSelected(false);
		}

		return convertView;
	}

	/**
	 * setCompoundDrawables needs bounds, so each drawable is first bounded to its minimum size. A
	 * ctype outside 1 to 3 leaves the text's current drawables as they are.
	 */
	private void applyCtypeIcon(CatalogViewHolder holder, int ctype) {
		Drawable nav_up = null;
		switch (ctype) {
		case 1:// 图文
			nav_up = context.getResources().getDrawable(R.drawable.btn_bg_imgs_selector);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.contentView.setCompoundDrawables(nav_up, null, null, null);
			break;
		case 2:// 视频
			nav_up = context.getResources().getDrawable(R.drawable.btn_bg_player_video_selector);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.contentView.setCompoundDrawables(nav_up, null, null, null);
			break;
		case 3:// pdf文档
			nav_up = context.getResources().getDrawable(R.drawable.btn_bg_pdf_selector);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			holder.contentView.setCompoundDrawables(nav_up, null, null, null);
			break;
		default:
			break;
		}
	}

	static class CatalogViewHolder {
		public TextView titleView, contentView;
		private RelativeLayout contentLayout;
		private TextView tryView, extraView;
	}

	/**
	 * Redraws the whole list so that both the old and the new selected rows update; passing -1
	 * clears the selection.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	/**
	 * The layout resource inflated for each new row.
	 */
	protected abstract int getItemLayout();
}
