/*
 * Shows a circle's follow records in a pull-to-refresh list and lets the user accept or refuse the
 * pending ones. The circle id arrives as an intent extra, and onPostCreate starts the first load
 * through getProgressDialog, which drives the LoadingViewHolder states. A pull-down calls
 * refreshRecords, which only updates the list. Both fill the shared records list through
 * showRecords, and RecordAdapter reads that same list; accept and refuse buttons carry the
 * record's attention_id in their tag, so onClick can send the new status and the callback patches
 * that record in place.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.AttentionRecordData;
import com.fentelin.qxkj.server.bean.feed.RspAttentionRecord;

import java.util.LinkedList;

public class AttentionRecordActivity extends BaseCompatActivity implements OnClickListener {
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private LoadingViewHolder loadingViewHolder;
	private RecordAdapter adapter;
	/**
	 * Backing list shared by the adapter and all callbacks; it is only replaced as a whole in
	 * showRecords or patched one record at a time after a status update.
	 */
	private LinkedList<AttentionRecordData> records = new LinkedList<AttentionRecordData>();

	/**
	 * The circle id travels under the "circleId" extra, which onCreate reads back with 0 as the
	 * fallback.
	 */
	public static void start(Context context, long circleId) {
		Intent intent = new Intent(context, AttentionRecordActivity.class);
		intent.putExtra("circleId", circleId);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_record);
		circleId = getIntent().getLongExtra("circleId", 0L);
		refreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Only pull-down is enabled, so onPullUpToRefresh is left empty.
		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		listView = refreshListView.getRefreshableView();
		adapter = new RecordAdapter(this, this);
		listView.setAdapter(adapter);

		View loadingContainer = findViewById(R.id.loading_container);
		// The activity is passed as the click listener, and onClick reloads on the btn_reload and
		// empty_action ids.
		loadingViewHolder = new LoadingViewHolder(refreshListView, loadingContainer, this, this);
	}

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The first load starts here, after onCreate has built the list, adapter and loading
		// holder that the callback uses.
		getProgressDialog();
	}

	long circleId;

	/**
	 * Full load with loading feedback: state 4 is set before the request, then the callback picks
	 * 3 when the list has rows, 2 when the call failed, and 1 with the empty image and hint when
	 * it succeeded with no rows. The -2 argument is passed to the API as it stands.
	 */
	private void getProgressDialog() {
		loadingViewHolder.showView(4);
		CircleApi.getAttentionRecords(circleId, -2, new ResponseCallback() {

			@Override
			public void onResponse(Object obj, ApiError error) {
				handleRecords((RspAttentionRecord)obj, error);
			}

			public void handleRecords(RspAttentionRecord rsp, ApiError error) {
				if (error == null && rsp != null && rsp.list != null && rsp.list.size() > 0) {
					showRecords(rsp);
					loadingViewHolder.showView(3);
				} else if (error != null) {
					loadingViewHolder.showView(2);
				} else {
					loadingViewHolder.showView(1);
					loadingViewHolder.setEmptyImage(R.mipmap.volume);
					loadingViewHolder.setEmptyText(R.string.circle_family_hint);
				}
			};
		});
	}

	/**
	 * Reload for pull-to-refresh that leaves the loading states alone; the spinner closes one
	 * second after any response, and the list changes only when there was no error.
	 */
	private void refreshRecords() {
		CircleApi.getAttentionRecords(circleId, -2, new ResponseCallback() {

			@Override
			public void onResponse(Object obj, ApiError error) {
				handleRecords((RspAttentionRecord)obj, error);
			}

			public void handleRecords(RspAttentionRecord rsp, ApiError error) {
				refreshListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshListView.onRefreshComplete();
					}
				}, 1000L);
				if (error == null && rsp != null) {
					showRecords(rsp);
				}
			};
		});
	}

	/**
	 * An empty or null list is ignored, so a refresh that returns nothing keeps the rows already
	 * shown.
	 */
	private void showRecords(RspAttentionRecord rsp) {
		if (rsp.list != null && rsp.list.size() != 0) {
			records.clear();
			records.addAll(rsp.list);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.circle_title_new_family;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_apply:
			// The tag is the boxed attention_id set in getView, so casting to Long and unboxing
			// gives that id back.
			long idApply = (Long)v.getTag();
			// Accept sends status 1 and refuse sends -1, the same values getView maps to its two
			// status labels.
			setAttentionStatus(idApply, 1);
			break;
		case R.id.tv_refuse:
			long idRefuse = (Long)v.getTag();
			setAttentionStatus(idRefuse, -1);
			break;

		case R.id.btn_reload:
		case R.id.empty_action:
			getProgressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * A blocking progress dialog covers the request and is dismissed on either outcome. On success
	 * only the first record with a matching attention_id gets the new status, so after
	 * notifyDataSetChanged its row swaps the buttons for the status label; with no match nothing
	 * changes. On failure the server message is toasted, or the generic failure string when that
	 * message is empty.
	 */
	private void setAttentionStatus(final long attentionId, final int status) {
		showProgress(R.string.main_processing, true);
		CircleApi.updateAttentionStatus(attentionId, status, new ResponseCallback() {

			@Override
			public void onResponse(Object obj, ApiError error) {
				handleResult((ObjectCode)obj, error);
			}

			public void handleResult(ObjectCode rsp, ApiError error) {
				dismissProgress();
				if (error == null) {
					if (records != null) {
						for (AttentionRecordData s : records) {
							if (s.attention_id == attentionId) {
								s.attent_status = status;
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} else {
					if (TextUtils.isEmpty(error.getErrorMessage())) {
						XLTToast.makeText(AttentionRecordActivity.this, R.string.main_request_fail).show();
					} else {
						XLTToast.makeText(AttentionRecordActivity.this, error.getErrorMessage()).show();
					}
				}

			}
		});
	}

	private class ViewHolder {
		public TextView timeText;
		public ImageView photo;
		public TextView circleName;
		public TextView statusText;
		public TextView description;
		public TextView applyButton;
		public TextView refuseButton;
	}

	/**
	 * getItemId simply returns the row position.
	 */
	private class RecordAdapter extends BaseAdapter {
		LayoutInflater inflater;
		OnClickListener clickListener;
		Context context;

		public RecordAdapter(Context context, OnClickListener l) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			clickListener = l;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		public AttentionRecordData getRecord(int position) {
			return records.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getRecord(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up and listeners attached only when a row is first inflated, since
			// the same listener serves every row; recycled rows take the holder from the view's
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_feed_attention_record, parent, false);
				holder.photo = (ImageView)convertView.findViewById(R.id.circle_photo);
				holder.circleName = (TextView)convertView.findViewById(R.id.tv_circle_name);
				holder.timeText = (TextView)convertView.findViewById(R.id.time);
				holder.description = (TextView)convertView.findViewById(R.id.tv_circle_description);
				holder.statusText = (TextView)convertView.findViewById(R.id.tv_show_status);
				holder.applyButton = (TextView)convertView.findViewById(R.id.tv_apply);
				holder.refuseButton = (TextView)convertView.findViewById(R.id.tv_refuse);
				holder.applyButton.setOnClickListener(clickListener);
				holder.refuseButton.setOnClickListener(clickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			AttentionRecordData record = getRecord(position);
			// Both buttons get the attention_id again on every bind because a recycled row may
			// have shown another record before.
			holder.applyButton.setTag(record.attention_id);
			holder.timeText.setText(DateUtil.parseTime(record.create_time));
			holder.refuseButton.setTag(record.attention_id);
			String circleName = TextUtils.isEmpty(record.getCircleMember().realname) ? "" : record.getCircleMember().realname;
			ImageLoader.getInstance().displayImage(record.getCircleMember().avatar, holder.photo, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
			holder.circleName.setText(circleName);
			// Status 0 shows the accept and refuse buttons, while -1 and 1 hide them and show the
			// matching status label.
			if (record.attent_status == 0) {
				holder.statusText.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.VISIBLE);
				holder.applyButton.setVisibility(View.VISIBLE);
			} else if (record.attent_status == -1) {
				holder.statusText.setText("已拒绝");
				holder.statusText.setVisibility(View.VISIBLE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.applyButton.setVisibility(View.GONE);
			} else if (record.attent_status == 1) {
				holder.statusText.setText("已同意");
				holder.statusText.setVisibility(View.VISIBLE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.applyButton.setVisibility(View.GONE);
			}
			// This runs after the status check, so source 0 hides the label and both buttons
			// whatever the status; sources 1 and 2 only set the description.
			switch (record.attent_sources) {
			case 0:
				holder.description.setText("通过邀请码关注了您的宝宝圈");
				holder.statusText.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.applyButton.setVisibility(View.GONE);
				break;
			case 1:
				holder.description.setText("来自同一所学校");
				break;
			case 2:
				holder.description.setText("通过手机号码请求关注您的宝宝圈");
				break;
			default:
				break;
			}
			return convertView;
		}
	}
}
