/*
 * Lists SchoolData names for a school picker and filters them in place by setting each item's
 * isShow flag rather than removing items. filterSchools resets every flag, marks the name matches
 * and redraws; getView then hides the name of every row whose flag is false.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.bean.SchoolData;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class SchoolSelectAdapter extends LSGBaseAdapter<SchoolData> {

	public SchoolSelectAdapter(Context context, List<SchoolData> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		SchoolViewHolder holder;
		if (view == null) {
			// Inflating with the parent but without attaching lets the row keep the layout params
			// of its root.
			view = LayoutInflater.from(context).inflate(R.layout.item_dialog_select_school, viewGroup, false);
			holder = new SchoolViewHolder();
			holder.name = (TextView) view.findViewById(R.id.tv_school_name);
			view.setTag(holder);
		} else {
			holder = (SchoolViewHolder) view.getTag();
		}

		SchoolData schoolData = getItem(i);
		holder.name.setText(schoolData.name);
		// A hidden school still occupies a list position; only its name view is gone.
		if (schoolData.isShow) {
			holder.name.setVisibility(View.VISIBLE);
		} else {
			holder.name.setVisibility(View.GONE);
		}
		return view;
	}

	class SchoolViewHolder {
		public TextView name;
	}

	public void filterSchools(String name) {
		// Null or empty text shows every school. Any other text first hides them all, and the loop
		// then shows those whose name contains it; for example, "North" shows "North High" but not
		// "South High".
		if (name == null || name.equals("")) {
			setAllShown(true);
		} else {
			setAllShown(false);
		}
		List<SchoolData> schools = getDatas();
		for (SchoolData schoolData : schools) {
			if (name != null && schoolData.name.contains(name)) {
				schoolData.isShow = true;
			}
		}
		notifyDataSetChanged();
	}

	private void setAllShown(boolean isShown) {
		List<SchoolData> schools = getDatas();
		for (SchoolData schoolData : schools) {
			schoolData.isShow = isShown;
		}
	}
}
