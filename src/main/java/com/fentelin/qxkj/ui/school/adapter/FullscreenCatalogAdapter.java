/*
 * Supplies CatalogAdapter with the fullscreen catalog row layout; all binding and selection
 * handling is inherited.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.school.CatalogData;

import java.util.List;

public class FullscreenCatalogAdapter extends CatalogAdapter {

	public FullscreenCatalogAdapter(Context context, List<CatalogData> datas) {
		super(context, datas);
	}

	@Override
	protected int getItemLayout() {
		// This layout must contain tv_title, tv_content, tv_try and rl_content, because
		// CatalogAdapter looks them up and casts them.
		return R.layout.item_school_fullscreen_catalog;
	}
}
