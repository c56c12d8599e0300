/*
 * Keeps all of CatalogAdapter's row handling and only supplies item_school_catalog as the layout
 * for each row.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.school.CatalogData;

import java.util.List;

/**
 * Catalog rows in the detail screen's catalog tab.
 */
public class CatalogAdapter2 extends CatalogAdapter {

	public CatalogAdapter2(Context context, List<CatalogData> datas) {
		super(context, datas);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.item_school_catalog;
	}
}
