/*
 * Lists the goods of a single order as cell_playing_order rows with name, attribute, quantity,
 * price and thumbnail. Each row has a review button that opens PingjiaActivity with the goods
 * entry and its order. OrderListAdapter supplies the status code and the order for each order row
 * it binds.
 */
package com.fentelin.qxkj.ui.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.user.MyOrders;
import com.fentelin.qxkj.ui.user.myOrders.PingjiaActivity;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class PlayingOrderAdapter extends LSGBaseAdapter<MyOrders.GoodslistBean> {

    /**
     * The order status code; only the value 4 lets the review button stay visible.
     */
    private String orderStatus;
    private MyOrders order;

    public PlayingOrderAdapter(Context c, List<MyOrders.GoodslistBean> list, String status, MyOrders order) {
        super(c, list);
        this.orderStatus = status;
        this.order = order;
        AppLogger.d("传来订单状态：" + status);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyOrders.GoodslistBean goods = getItem(position);
        PlayingOrderHolder holder = null;
        if (holder == null) {
            holder = new PlayingOrderHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_playing_order, null);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.attr = (TextView) convertView.findViewById(R.id.goods_attr_tv);
            holder.number = (TextView) convertView.findViewById(R.id.goods_number_tv);
            holder.price = (TextView) convertView.findViewById(R.id.goods_price_tv);
            holder.thumb = (ImageView) convertView.findViewById(R.id.goods_thumb_imageView);
            holder.reviewButton = (Button) convertView.findViewById(R.id.pingjia_btn);
            convertView.setTag(holder);
        } else {
            holder = (PlayingOrderHolder) convertView.getTag();
        }

        holder.name.setText(goods.getName());
        holder.attr.setText("颜色：" + goods.getGoods_attr());
        holder.number.setText("数量：" + goods.getGoods_number());
        holder.price.setText("¥" + goods.getGoods_price());
        ImageLoader.getInstance().displayImage(goods.getGoods_thumb(), holder.thumb,
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
        // The button is never set back to VISIBLE here, so it shows only through the layout
        // default. For example, status 4 with pj 0 keeps the button, while status 3 hides it
        // whatever pj is. getPj must be non-null once the status is 4.
        if (!orderStatus.equals("4") || goods.getPj().equals("1")) {//订单非交易完成或商品pj为1时隐藏评价按钮
            holder.reviewButton.setVisibility(View.GONE);
        }
        holder.reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goods entry and the order travel as intent extras, so both types must be
                // Serializable or Parcelable for putExtra to accept them.
                Intent i = new Intent(context, PingjiaActivity.class);
                i.putExtra("goods_thumb", goods);
                i.putExtra("myOrders", order);
                // NEW_TASK lets startActivity succeed when the adapter's context is not an
                // Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
        return convertView;
    }

    class PlayingOrderHolder {
        ImageView thumb;
        TextView name;
        TextView attr;
        TextView number;
        TextView price;
        Button reviewButton;
    }

}
