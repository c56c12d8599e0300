/*
 * Lists exchangeable gifts as shoppoints_cell rows and enables the exchange button only when the
 * gift's point cost does not exceed totalPoints. The caller sets that total through
 * setTotalPoints. A click opens ConfirmPointActivity with the chosen ShopPoints, started through
 * the application context.
 */
package com.fentelin.qxkj.ui.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.user.ShopPoints;
import com.fentelin.qxkj.ui.user.ConfirmPointActivity;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class ShopPointsAdapter extends LSGBaseAdapter<ShopPoints> {
    /**
     * The user's available points. It stays 0 until set, so every gift costing more than 0 is
     * disabled until the caller supplies a value.
     */
    private int totalPoints;

    public ShopPointsAdapter(Context c, List list) {
        super(c, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShopPoints shopPoints = getItem(position);
        ShopPointsHolder holder = null;
        if (holder == null) {
            holder = new ShopPointsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shoppoints_cell, null);
            holder.image = (ImageView) convertView.findViewById(R.id.imgurl_imageview);
            holder.giftName = (TextView) convertView.findViewById(R.id.giftname_tv);
            holder.points = (TextView) convertView.findViewById(R.id.points_tv);
            holder.exchangeButton = (Button) convertView.findViewById(R.id.duihuan_btn);
            convertView.setTag(holder);
        } else {
            holder = (ShopPointsHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(shopPoints.imgurl, holder.image,
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        holder.giftName.setText(shopPoints.giftname);
        holder.points.setText(shopPoints.points);
        AppLogger.d("积分总值" + totalPoints);
        // The cost is a String parsed on each bind. For example, a cost of 500 against 300
        // available disables the button and greys it, while a cost of 300 enables it.
        // setBackgroundResource replaces the plain colour set just before.
        if (Integer.parseInt(shopPoints.points) > totalPoints) {
            holder.exchangeButton.setEnabled(false);
            holder.exchangeButton.setBackgroundColor(Color.GRAY);
            holder.exchangeButton.setBackgroundResource(R.drawable.btn_points_bg_gray);
        } else {
            holder.exchangeButton.setEnabled(true);
        }
        // The listener is attached even to a disabled button, but a disabled view receives no
        // clicks.
        holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.d("点击了兑换");
                Intent i = new Intent(context, ConfirmPointActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("shopPoints", shopPoints);
                // The activity is started from the application context, which is why
                // FLAG_ACTIVITY_NEW_TASK is set above.
                LsgApplication.getContext().startActivity(i);
            }
        });
        return convertView;
    }

    class ShopPointsHolder {
        ImageView image;
        TextView giftName;
        TextView points;
        Button exchangeButton;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    /**
     * Rows already drawn keep their button state until they are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }
}
