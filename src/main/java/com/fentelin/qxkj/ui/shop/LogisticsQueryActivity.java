/*
 * Shows the tracking history for one shipment. start() packs a LogisticsQueryInfo into the intent
 * extras under "LogisticsQuery", and onCreate reads it back. getProgressDialog binds the list, the
 * loading holder and the header views from that query. queryLogistics then sends the carrier code
 * and number through ShopApi.queryLogistics. The reply sets the loading holder's state and, on
 * success, fills ShopLogisticsAdapter with the entries in reversed order, while reload and
 * empty-action clicks repeat the same request.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.LogisticsQuery;
import com.fentelin.qxkj.server.bean.shop.LogisticsQueryInfo;
import com.fentelin.qxkj.server.bean.shop.RecvLogisticsQueryData;
import com.fentelin.qxkj.server.bean.shop.SendLogisticsData;
import com.fentelin.qxkj.ui.shop.adapter.ShopLogisticsAdapter;

import java.util.ArrayList;

public class LogisticsQueryActivity extends BaseCompatActivity implements View.OnClickListener{

	private LogisticsQueryInfo queryInfo;
	private ListView logisticsList;
	private ShopLogisticsAdapter adapter;
	private LoadingViewHolder loadingHolder;
	private TextView snView,nameView;
	/**
	 * Sent as the first field of every SendLogisticsData request built in queryLogistics.
	 */
	private static final String LOGISTICS_APP_KEY = "YOUR_LOGISTICS_APP_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_logistics_query);
		super.onCreate(savedInstanceState);
		queryInfo = new LogisticsQueryInfo();
		// The extras must hold the query under the key "LogisticsQuery", which start() writes;
		// getProgressDialog and queryLogistics both read com and no from it, so it has to be set
		// before they run.
		queryInfo = (LogisticsQueryInfo) getIntent().getExtras()
				.getSerializable("LogisticsQuery");
		getProgressDialog();
		queryLogistics();
	}

	public static void start(Context context,LogisticsQueryInfo queryInfo){
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		// NEW_TASK lets callers start this screen from a context that is not an Activity, such as
		// an application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mBundle.putSerializable("LogisticsQuery", queryInfo);
		intent.putExtras(mBundle);
		intent.setClass(context, LogisticsQueryActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Binds the views and fills the header from queryInfo; it must run before queryLogistics,
	 * whose callback uses adapter and loadingHolder.
	 */
	private void getProgressDialog() {
		logisticsList = (ListView) findViewById(R.id.shop_logistics_query_list_view);
		// A fully transparent selector, so tapped rows show no highlight.
		logisticsList.setSelector(new ColorDrawable(0));
		adapter = new ShopLogisticsAdapter(this);
		logisticsList.setAdapter(adapter);
		View loadingView = findViewById(R.id.shop_logistics_loading_container);
		loadingHolder = new LoadingViewHolder(logisticsList, loadingView, this,
				this);
		
		snView = (TextView) findViewById(R.id.logistics_sn);
		nameView = (TextView) findViewById(R.id.logistics_name);
		// Maps the carrier code to a display name; a code that matches none of the seven branches
		// leaves the name view as the layout defines it.
		if (queryInfo.com.equals("yt")) {
			nameView.setText("圆通快递");
		} else if (queryInfo.com.equals("sto")) {
			nameView.setText("申通快递");
		} else if (queryInfo.com.equals("sf")) {
			nameView.setText("顺丰快递");
		} else if (queryInfo.com.equals("zto")) {
			nameView.setText("中通快递");
		} else if (queryInfo.com.equals("yd")) {
			nameView.setText("韵达快递");
		} else if (queryInfo.com.equals("tt")) {
			nameView.setText("天天快递");
		} else if (queryInfo.com.equals("ems")) {
			nameView.setText("EMS快递");
		}
		snView.setText(queryInfo.no);
	}

	private void queryLogistics() {
		ShopApi.queryLogistics(new SendLogisticsData(LOGISTICS_APP_KEY, queryInfo.com, queryInfo.no),
				new ResponseCallback<RecvLogisticsQueryData>() {
					@Override
					public void onResponse(RecvLogisticsQueryData response,
							ApiError error) {
						handleResponse(response, error);
					}

					public void handleResponse(
							RecvLogisticsQueryData response, ApiError error) {
						// State 4 is shown first on every reply and then replaced: 3 when there is
						// a response and no error, 2 on any error, and 1 when both are null.
						loadingHolder
								.showView(4);
						if (error == null && response != null) {
							loadingHolder
							.showView(3);
							ArrayList<LogisticsQuery> items = new ArrayList<LogisticsQuery>();
							// Copies the list back to front, so entries [a, b, c] reach the
							// adapter as [c, b, a].
							for (int i=response.list.size()-1;i>=0;i--) {
								items.add(response.list.get(i));
							}					
							adapter.setQueries(items);
						} else if(error != null) {
							loadingHolder
							.showView(2);
						}else{
							loadingHolder
							.showView(1);
						}
					}
				});
	}

	@Override
	protected int getTitleRes() {
		return R.string.shop_text_logistics_query;
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		// Both ids fall through to the same branch and send the query again with the same
		// parameters; other ids do nothing.
		case R.id.btn_reload:
		case R.id.empty_action:
			queryLogistics();
			break;

		default:
			break;
		}
	}

}
