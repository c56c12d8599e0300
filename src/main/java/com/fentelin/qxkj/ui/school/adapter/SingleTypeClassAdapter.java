/*
 * Reuses ExperimentalClassAdapter's binding but declares a single row type, so the list may
 * recycle any row for any position.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;

import com.fentelin.qxkj.server.bean.school.ClassData;

import java.util.List;

public class SingleTypeClassAdapter extends ExperimentalClassAdapter {

	public SingleTypeClassAdapter(Context context, List<ClassData> datas) {
		super(context, datas);
	}

	@Override
	public int getViewTypeCount() {
		// With only one type declared, getItemViewType must return 0, the only valid value.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
}
