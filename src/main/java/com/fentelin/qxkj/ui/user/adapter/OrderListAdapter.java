/*
 * Renders a user's MyOrders as cell_paying rows. Each row embeds a PlayingOrderAdapter for the
 * order's goods in a NoScrollListView and shows the total fee, the item count and status-dependent
 * action areas. The filterStatus given at construction decides which areas appear. Under the
 * all-orders filter, the order's status code picks the label and hides the pay or receive area;
 * other filters hide the status area and any action area that does not match the filter. The pay
 * button opens ConfirmOrderActivity, the logistics button opens LogisticsQueryActivity, and the
 * receive button confirms receipt through UserApi and removes the order on success.
 */
package com.fentelin.qxkj.ui.user.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.NoScrollListView;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.shop.GoodsCartInfo;
import com.fentelin.qxkj.server.bean.shop.GoodsOrderInfo;
import com.fentelin.qxkj.server.bean.shop.LogisticsQueryInfo;
import com.fentelin.qxkj.server.bean.user.MyOrders;
import com.fentelin.qxkj.server.bean.user.event.ShouhuoParam;
import com.fentelin.qxkj.ui.shop.ConfirmOrderActivity;
import com.fentelin.qxkj.ui.shop.LogisticsQueryActivity;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends LSGBaseAdapter<MyOrders> {
    /**
     * Written only when a known status code matches, so an order with an unmatched code shows the
     * value left by the row bound before it.
     */
    private String statusText;
    private ProgressDialog progressDialog;
    /**
     * The list's filter label, compared with the fixed strings 全部订单, 待付款 and 待收货. It must be
     * non-null because equals is called on it in every getView.
     */
    private String filterStatus;

    public OrderListAdapter(Context c, List list, String status) {
        super(c, list);
        filterStatus = status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so that the three button listeners below can capture this order.
        final MyOrders order = getItem(position);
        OrderListHolder holder = null;
        if (holder == null) {
            holder = new OrderListHolder();
            // With a null parent, the layout_* attributes on the XML root are not applied when
            // inflating.
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_paying, null);
            holder.goodsList = (NoScrollListView) convertView.findViewById(R.id.no_scroll_list);
            // Removes the divider lines between the nested goods rows.
            holder.goodsList.setDivider(null);
            holder.totalFee = (TextView) convertView.findViewById(R.id.total_fee_tv);
            holder.goodsNum = (TextView) convertView.findViewById(R.id.num_tv);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_zhuangtai);
            holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.zhuangtai_layout);
            holder.receiveLayout = (LinearLayout) convertView.findViewById(R.id.shouhuo_layout);
            holder.payLayout = (LinearLayout) convertView.findViewById(R.id.jiesuan_layout);
            holder.payButton = (Button) convertView.findViewById(R.id.jiesuan_btn);
            holder.receiveButton = (Button) convertView.findViewById(R.id.shouhuo_btn);
            holder.logisticsButton = (Button) convertView.findViewById(R.id.wuliu_btn);
            convertView.setTag(holder);
        } else {
            holder = (OrderListHolder) convertView.getTag();
        }

        // A new nested adapter is built on every bind. It receives the order's status code and the
        // order itself so each goods row can decide whether to show its review button and pass the
        // order on.
        PlayingOrderAdapter adatpter = new PlayingOrderAdapter(context, order.getGoodslist(),
                order.getOrder_zhuangtai(), order);
        holder.goodsList.setAdapter(adatpter);
        holder.totalFee.setText("¥ " + order.getTotal_fee());
        holder.goodsNum.setText("共" + order.getNum());
        // Status codes map as follows: 1 hides the receive area, 3 hides the pay area, and 2, 4
        // and 6 hide both. For example, code 3 sets 待收货 and leaves only the receive area visible.
        // A null code skips labelling entirely.
        if (filterStatus.equals("全部订单") && order.getOrder_zhuangtai() != null) {
            if (order.getOrder_zhuangtai().equals("1")) {
                statusText = "待付款";
                holder.receiveLayout.setVisibility(View.GONE);
            } else if (order.getOrder_zhuangtai().equals("2")) {
                statusText = "待发货";
                holder.receiveLayout.setVisibility(View.GONE);
                holder.payLayout.setVisibility(View.GONE);
            } else if (order.getOrder_zhuangtai().equals("3")) {
                statusText = "待收货";
                holder.payLayout.setVisibility(View.GONE);
            } else if (order.getOrder_zhuangtai().equals("4")) {
                statusText = "交易完成";
                holder.receiveLayout.setVisibility(View.GONE);
                holder.payLayout.setVisibility(View.GONE);
            } else if (order.getOrder_zhuangtai().equals("6")) {
                statusText = "取消订单";
                holder.receiveLayout.setVisibility(View.GONE);
                holder.payLayout.setVisibility(View.GONE);
            }
            holder.orderStatus.setText(statusText);
        }

        // Outside the all-orders filter, the status area is hidden. The next two checks keep only
        // the action area that matches the filter; for example, the filter 待付款 hides the receive
        // area but keeps the pay area.
        if (!filterStatus.equals("全部订单")) {
            holder.statusLayout.setVisibility(View.GONE);
        }
        if (!filterStatus.equals("待收货") && !filterStatus.equals("全部订单")) {
            holder.receiveLayout.setVisibility(View.GONE);
        }
        if (!filterStatus.equals("待付款") && !filterStatus.equals("全部订单")) {
            holder.payLayout.setVisibility(View.GONE);
        }
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.d("支付价格：" + order.getGoodslist());
                ArrayList<GoodsCartInfo> goodsInfoList = new ArrayList<GoodsCartInfo>();
                // Converts each goods entry into a GoodsCartInfo. Price and quantity arrive as
                // strings and are parsed here, and goods_attr_id is filled from the goods id.
                for (MyOrders.GoodslistBean thisGoods : order.getGoodslist()) {
                    GoodsCartInfo goodsCartInfo = new GoodsCartInfo();
                    goodsCartInfo.name = thisGoods.getName();
                    goodsCartInfo.goods_attr_id = thisGoods.getGoods_id();
                    goodsCartInfo.goods_attr = thisGoods.getGoods_attr();
                    goodsCartInfo.goods_price = Double.parseDouble(thisGoods.getGoods_price());
                    goodsCartInfo.market_price = thisGoods.getMarket_price();
                    goodsCartInfo.goods_img = thisGoods.getGoods_img();
                    goodsCartInfo.goods_number = Integer.parseInt(thisGoods.getGoods_number());
                    goodsInfoList.add(goodsCartInfo);
                }
                // The order id and total are parsed the same way, so the confirm screen gets the
                // existing order's id, serial number and total.
                GoodsOrderInfo orderInfo = new GoodsOrderInfo();
                orderInfo.order_id = Integer.parseInt(order.getOrder_id());
                orderInfo.order_sn = order.getOrder_sn();
                orderInfo.total_price = Double.parseDouble(order.getTotal_fee());
                ConfirmOrderActivity.startWithOrder(context, goodsInfoList, orderInfo);
            }
        });
        holder.logisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order's carrier code and waybill number to the query screen.
                LogisticsQueryInfo logisticsQueryInfo = new LogisticsQueryInfo();
                logisticsQueryInfo.com = order.getWl_code();
                logisticsQueryInfo.no = order.getWl_sn();
                LogisticsQueryActivity.start(context, logisticsQueryInfo);
            }
        });
        holder.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator is shown only when the context is a BaseCompatActivity;
                // other contexts show none.
                if (context instanceof BaseCompatActivity) {
                    ((BaseCompatActivity) context).showProgress("正在处理");
                }
                ShouhuoParam shouhuoParam = new ShouhuoParam();
                shouhuoParam.order_id = Integer.parseInt(order.getOrder_id());
                UserApi.confirmReceipt(shouhuoParam, new ResponseCallback<ObjectCode>() {
                    @Override
                    public void onResponse(ObjectCode objectCode, ApiError error) {
                        // Dismissed before the result is checked, so the indicator closes on
                        // success and on failure alike.
                        if (context instanceof BaseCompatActivity) {
                            ((BaseCompatActivity) context).dismissProgress();
                        }
                        if (objectCode != null && error == null) {
                            AppLogger.d(objectCode.msg);
                            XLTToast.makeText(context, objectCode.msg).show();
                            // A res of 1 removes this same order object from the backing list, and
                            // the notify call then drops its row. Any other res only shows the
                            // message, and a failed request gives no feedback here.
                            if (objectCode.res == 1) {
                                // refresh list
                                getDatas().remove(order);
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views; each getView call fills a new one.
     */
    class OrderListHolder {
        NoScrollListView goodsList;
        TextView totalFee;
        TextView goodsNum;
        TextView orderStatus;
        LinearLayout statusLayout;
        LinearLayout receiveLayout;
        LinearLayout payLayout;
        Button payButton;
        Button receiveButton;
        Button logisticsButton;
    }
}
