/*
 * Lets the user rate and describe one item of an order and posts the review. onCreate reads both
 * the order and the item from the intent and shows the item's picture and name. The submit button
 * builds a PingjiaParam from the order id, the item id, the signed-in user name, the star rating
 * and the text, then sends it through UserApi.postComment. The screen closes and signals the order
 * list only when the server answers res == 1; any other answer is shown as a toast and the screen
 * stays.
 */
package com.fentelin.qxkj.ui.user.myOrders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.event.PlainSignalAlt;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.MyOrders;
import com.fentelin.qxkj.server.bean.user.PingjiaParam;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * 评价: reviews one item of a received order ("goods_thumb" of "myOrders"); a posted review
 * reloads the order list (PlainSignalAlt).
 */
public class PingjiaActivity extends BaseCompatActivity implements View.OnClickListener {
    private MyOrders order;
    private MyOrders.GoodslistBean goods;
    private RatingBar rankBar;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia);
        // Both extras must be present: goods is dereferenced just below, and order is read on
        // submit.
        order = (MyOrders) getIntent().getSerializableExtra("myOrders");
        goods = (MyOrders.GoodslistBean) getIntent().getSerializableExtra("goods_thumb");
        // ImageLoader loads the picture asynchronously into the view by its URL.
        ImageLoader.getInstance().displayImage(goods.getGoods_thumb(), (ImageView) findViewById(R.id.goods_thumb_imageView));
        ((TextView) findViewById(R.id.name_tv)).setText(goods.getName());
        rankBar = (RatingBar) findViewById(R.id.rb_rank);
        contentEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showShortToast("请输入评价内容");
            return;
        }
        PingjiaParam param = new PingjiaParam();
        // The ids arrive as strings and are parsed to int for the request, so they must be decimal
        // digits.
        param.order_id = Integer.parseInt(order.getOrder_id());
        param.goods_id = Integer.parseInt(goods.getGoods_id());
        param.content = content;
        // The review is posted under the name of the account that is signed in now.
        param.username = AccountManager.getUserInfo2().getUsername();
        // The cast drops the fraction of a half-star rating. For example, 3.5 stars is sent as
        // comment_rank 3.
        param.comment_rank = (int) rankBar.getRating();
        // 0: a review of goods
        param.comment_type = 0;
        // The dialog stays until the callback, so the button cannot send the same review twice
        // meanwhile.
        showProgress(R.string.main_processing);
        UserApi.postComment(param, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode result, ApiError error) {
                // The dialog is closed before branching so that errors and refusals also close it.
                dismissProgress();
                if (error != null) {
                    showShortToast(error.getErrorMessage());
                } else {
                    showShortToast(result.msg);
                    // A reachable server that refuses the review (res other than 1) still has its
                    // msg shown. The screen stays open for another try, and no reload signal is
                    // sent.
                    if (result.res == 1) {
                        EventBus.getDefault().post(new PlainSignalAlt());
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.pingjia_title;
    }
}
