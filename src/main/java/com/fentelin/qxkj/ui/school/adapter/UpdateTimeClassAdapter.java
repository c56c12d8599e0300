/*
 * ExperimentalClassAdapter rows that show the last-update date and its tip instead of the start
 * date.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;

import com.fentelin.qxkj.server.bean.school.ClassData;

import java.util.List;

public class UpdateTimeClassAdapter extends ExperimentalClassAdapter {

	public UpdateTimeClassAdapter(Context context, List<ClassData> datas) {
		super(context, datas);
	}

	@Override
	public boolean showUpdateTime() {
		// Makes getView fill the date with lastupdate and switch the tip to the update-time text.
		return true;
	}
}
