/*
 * Adds nothing to ClassAdapter; the inherited getView binds each ClassData row into
 * item_school_class.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;

import com.fentelin.qxkj.server.bean.school.ClassData;

import java.util.List;

public class BasicClassAdapter extends ClassAdapter {
	public BasicClassAdapter(Context context, List<ClassData> datas) {
		super(context, datas);
	}
}
