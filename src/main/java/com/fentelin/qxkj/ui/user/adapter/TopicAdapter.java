/*
 * Shows each MyTopic as a mytopic_cell row with its title, category name, comment count and
 * formatted creation time. An attachment icon appears only when the topic carries attachment info.
 */
package com.fentelin.qxkj.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.server.bean.user.MyTopic;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**
 * Extends the raw LSGBaseAdapter, so items come back untyped and the list must hold only MyTopic
 * objects.
 */
public class TopicAdapter extends LSGBaseAdapter {

    public TopicAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cast required because the adapter is raw; any other item type fails here with
        // ClassCastException.
        MyTopic myTopic = (MyTopic) getItem(position);
        TopicHolder holder = null;
        if (holder == null) {
            holder = new TopicHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mytopic_cell, null);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            holder.categoryName = (TextView) convertView.findViewById(R.id.cname_tv);
            holder.commentCount = (TextView) convertView.findViewById(R.id.commentcount_tv);
            holder.createTime = (TextView) convertView.findViewById(R.id.ctime_tv);
            holder.attachIcon = (ImageView) convertView.findViewById(R.id.attachinfo_imageview);
            convertView.setTag(holder);
        } else {
            holder = (TopicHolder) convertView.getTag();
        }
        holder.title.setText(myTopic.title);
        holder.categoryName.setText(myTopic.cname);
        holder.commentCount.setText(myTopic.commentcount);
        // The raw ctime is turned into display text by DateUtil.parseTime using the adapter's
        // context.
        holder.createTime.setText(DateUtil.parseTime(context, myTopic.ctime));
        AppLogger.d("myTopic.attachinfo=" + myTopic.attachinfo);
        // Three cases count as no attachment: a null field, an empty string, and the literal text
        // null. INVISIBLE rather than GONE keeps the icon's space so that rows stay aligned.
        if (myTopic.attachinfo == null || myTopic.attachinfo.equals("null") || TextUtils.isEmpty(myTopic.attachinfo)) {
            holder.attachIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.attachIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the row's views; a new one is filled on each getView call.
     */
    class TopicHolder {
        TextView title;
        TextView categoryName;
        TextView commentCount;
        TextView createTime;
        ImageView attachIcon;
    }
}
