/*
 * Shows a pull-to-refresh list of messages from MessageApi. A pull-down (type 0) replaces the
 * list, and a pull-up (type 2) appends entries paged by the dateline of the last item. Results go
 * into msgList, which MsgAdapter shares, so each change ends with notifyDataSetChanged. An empty
 * first page is replaced by a single tips entry. Tapping an entry either opens SplashDialog for
 * the tips entry or passes the entry's omode and url to CustomMessageData.
 */
package com.fentelin.qxkj.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentelin.qxkj.BaseEmptyActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.DataCallback;
import com.fentelin.qxkj.event.PlainSignal;
import com.fentelin.qxkj.server.MessageApi;
import com.fentelin.qxkj.server.bean.message.CustomMessageData;
import com.fentelin.qxkj.server.bean.message.MsgData;
import com.fentelin.qxkj.server.bean.message.ReqMsg;
import com.fentelin.qxkj.server.bean.message.RspMsgList;
import com.fentelin.qxkj.ui.message.adapter.MsgAdapter;
import com.fentelin.qxkj.util.UIHelper;
import com.fentelin.qxkj.widget.SplashDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息界面
 */
public class MsgActivity extends BaseEmptyActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	/**
	 * One request object is reused for every load, so the type and dateline set by one call stay
	 * on it for the next.
	 */
	private ReqMsg request = new ReqMsg();
	private MsgAdapter adapter;
	private List<MsgData> msgList;
	/**
	 * True until the first successful response. While it is true, a result does not close the
	 * refresh header, because no user pull started one.
	 */
	private boolean firstLoad;

	public static void start(Context context) {
		Intent intent = new Intent(context, MsgActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		// A pull-down always reloads from the start. A pull-up asks for the page after the oldest
		// entry shown.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMessages(0, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With an empty list there is no dateline to page from, so a pull-up on an empty
				// list sends nothing.
				if (msgList != null && !msgList.isEmpty()) {
					loadMessages(2, msgList.get(
							msgList.size() - 1).getDateline());
				}
			}
		});
        listView.getRefreshableView().setOnItemClickListener(this);
		addEmptyViewToContain(listView);
		init();
	}

	private void init() {
		firstLoad = true;
		msgList = new ArrayList<MsgData>();
		adapter = new MsgAdapter(this, msgList);
		listView.getRefreshableView().setAdapter(adapter);
		showViewState(4);
		// This is the same call a pull-down or reload makes, so the first screen is a type 0 load.
		loadMessages(0, 0);
	}

	/**
	 * 加载消息
	 *
	 * @param type 0 下拉刷新, 2 加载更多
	 * @param dateline 非0时作为分页的时间点
	 */
    public void loadMessages(final int type, long dateline) {
		// The type is captured as final so the callback can tell a refresh from a load-more when
		// the response arrives.
		request.setType(type);
        // A zero dateline does not reset the request, so it keeps whatever dateline an earlier
        // pull-up stored.
        if (dateline != 0) {
            request.setDateline(dateline);
        }
		MessageApi.getMessageList(this, request, new DataCallback<RspMsgList>() {
			@Override
			public void onResponse(RspMsgList response, ApiError error) {
                // A failed call, a null response and a null array all take the error branch below.
                if (error == null && response != null && response.getArr() != null) {
                    // After a refresh, pull-up stays enabled only if the first page had entries.
                    // The list is cleared before the new page is added.
                    if (type == 0) {
                        if (response.getArr().isEmpty()) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
						EventBus.getDefault().post(new PlainSignal());
                        msgList.clear();
                    }
                    // An empty refresh shows one tips entry in place of nothing. For example, an
                    // empty type 0 page leaves msgList holding only the tips item.
                    if (response.getArr().isEmpty() && type == 0) {
                        msgList.add(MsgData.getTipsMsgData(MsgActivity.this));
                    } else {
                        msgList.addAll(response.getArr());
                    }
                    adapter.notifyDataSetChanged();
                    // An empty load-more page means the end was reached. This shows a toast and
                    // turns pull-up off.
                    if (type == 2 && (response.getArr() == null || response.getArr().isEmpty())) {
                        showNoMoreData(true);
                    }
                    showNoData();
                    // On the first load no refresh header is open, so only later loads close it.
                    // The flag is cleared here only on success.
                    if (!firstLoad) {
                        finishRefreshDelayed();
                    }
                    firstLoad = false;
                } else {
                    // An error on the first load calls showLoading instead of finishing a refresh,
                    // and firstLoad stays true.
                    if (firstLoad) {
                        showLoading();
                    } else {
                        finishRefreshDelayed();
                    }
                }
			}
		});
	}

	/**
	 * 显示没有更多的数据
	 */
	private void showNoMoreData(boolean showToast) {
        if(showToast) {
            showShortToast(getString(R.string.toast_text_no_data));
        }
		// Restricts the list to pull-down and hides the footer, so no further pages are requested
		// until a refresh enables BOTH again.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getFooterLoadingView().setVisibility(View.GONE);
	}

	/**
	 * 延迟关掉刷新头
	 */
	private void finishRefreshDelayed() {
		// The header closes one second after the response rather than at once.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	protected int getTitleRes() {
		return R.string.message_text_titile;
	}

	@Override
	public void onReload(View view) {
		loadMessages(0, 0);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int referPosition, long requestId) {
        // The click position counts list header views, so they are subtracted to get the adapter
        // index.
        int position = referPosition - listView.getRefreshableView().getHeaderViewsCount();
        MsgData data = adapter.getItem(position);
        // Type 2 entries do nothing when tapped.
        if (data.getMsgType() == 2){
            return;
        }

        // The tips placeholder opens SplashDialog. Every other entry hands its omode and url to
        // CustomMessageData to act on.
        if (data.isTips()) {
            UIHelper.showDialog(this, SplashDialog.newInstance(), "SplashDialog");
        } else {
            CustomMessageData messageData = new CustomMessageData();
            messageData.op = data.getOmode();
            messageData.url = data.getUrl();
            messageData.opAction(this);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
