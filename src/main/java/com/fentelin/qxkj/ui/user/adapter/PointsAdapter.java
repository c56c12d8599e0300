/*
 * Shows each MyPoints record as a mypoints_item row with its description, formatted time, signed
 * points and logistics status.
 */
package com.fentelin.qxkj.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.server.bean.user.MyPoints;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class PointsAdapter extends LSGBaseAdapter<MyPoints> {

    public PointsAdapter(Context c, List<MyPoints> list) {
        super(c, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyPoints myPoints = getItem(position);
        PointsHolder holder = null;
        if (holder == null) {
            holder = new PointsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mypoints_item, null);
            holder.desc = (TextView) convertView.findViewById(R.id.desc_tv);
            holder.dateline = (TextView) convertView.findViewById(R.id.dateline_tv);
            holder.points = (TextView) convertView.findViewById(R.id.points_tv);
            holder.logisticsStatus = (TextView) convertView.findViewById(R.id.logisticsstatus_tv);
            convertView.setTag(holder);
        } else {
            holder = (PointsHolder) convertView.getTag();
        }
        holder.desc.setText(myPoints.desc);
        // The raw dateline is turned into display text by DateUtil.parseTime using the adapter's
        // context.
        holder.dateline.setText(DateUtil.parseTime(context, myPoints.dateline));
        // Flag 1 marks points spent and gets a minus sign, so 20 points with flag 1 shows -20. Any
        // other flag shows a plus sign and recolours the text point_blue; the spent case keeps the
        // layout's default colour.
        if (myPoints.flag == 1) {
            holder.points.setText("-" + myPoints.points);
        } else {
            holder.points.setText("+" + myPoints.points);
            holder.points.setTextColor(context.getResources().getColor(R.color.point_blue));
        }
        // The logistics status string is shown exactly as received.
        holder.logisticsStatus.setText(myPoints.logisticsstatus);
        return convertView;
    }

    class PointsHolder {
        TextView desc;
        TextView dateline;
        TextView points;
        TextView logisticsStatus;
    }

}
