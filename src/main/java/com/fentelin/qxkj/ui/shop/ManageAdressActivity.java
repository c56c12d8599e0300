/*
 * Lists the user's saved shipping addresses and lets them choose a default, edit, delete or add
 * one. loadAddresses fetches the list, hands it to AddressAdapter and rebuilds selectStates with
 * one entry per row. getView and toggleSelected read selectStates by position, so it must stay the
 * same length as the adapter's items. A default change goes to the server at once through
 * editAddress, a delete passes a confirm dialog before deleteAddress, and edits and additions open
 * other screens for a result. The static isAddingAddress flag, set by start(), decides in
 * onActivityResult whether a returned result reloads the list here or is passed back as this
 * screen finishes.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.base.widget.LoadingViewHolder;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.RecvListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendDeleteAdressData;
import com.fentelin.qxkj.server.bean.shop.SendEditAdressData;
import com.fentelin.qxkj.server.bean.shop.SendListAdressData;

import java.util.ArrayList;

/**
 * 管理收货地址的界面
 */

public class ManageAdressActivity extends BaseCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes for onActivityResult: an add result reloads or finishes depending on
	 * isAddingAddress, an edit result is passed back and the screen finishes, and a refresh result
	 * only reloads.
	 */
	private static final int REQUEST_ADD_ADDRESS = 3;
	private static final int REQUEST_EDIT_ADDRESS = 4;
	private static final int REQUEST_REFRESH = 5;
	/**
	 * Cleared on each successful load; getView sets it when it first meets a row with is_default
	 * 1, so only that one row is pre-selected per load.
	 */
	private boolean beenSetDefault = false;
	/**
	 * Static, so every instance shares it and it keeps its value after the screen closes; only
	 * start() sets it to true and only an add result clears it.
	 */
	private static boolean isAddingAddress = false;

	private ListView listView;
	/**
	 * Parallel to the adapter's items: index i holds the default-address selection for row i.
	 */
	private SelectState[] selectStates;
	private AddressAdapter adapter;
	private Button addButton;
	private LoadingViewHolder loadingHolder;
	private CommonAlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_manage_adress);
		super.onCreate(savedInstanceState);
		initViews();
		loadAddresses();
	}

	public static void start(Context context) {
		isAddingAddress = true;
		Intent intent = new Intent(context, ManageAdressActivity.class);
		context.startActivity(intent);
	}

	private void initViews() {
		addButton = (Button) findViewById(R.id.btn_add_address);
		addButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.adress_list_view);
		listView.setSelector(new ColorDrawable(0));
		adapter = new AddressAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		View loadingView = findViewById(R.id.shop_manage_adress_loading_container);
		loadingHolder = new LoadingViewHolder(listView, loadingView, this, this);
	}

	/**
	 * The chosen address travels under the key "mAdressInfo"; requestCode selects how
	 * onActivityResult treats the editor's result.
	 */
	private void openEditor(AdressInfo address, int requestCode) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mAdressInfo", address);
		intent.setClass(this, EditAddressActivity.class);
		intent.putExtras(mBundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The dialog is built and titled once, but its buttons are rebound on every call so the
	 * positive button deletes the id passed in this time, not one captured by an earlier call.
	 */
	private void confirmDelete(final int adressID) {
		if (alertDialog == null) {
			alertDialog = new CommonAlertDialog(this);
			alertDialog.setTitle("确定要删除该地址么");
		}
		alertDialog.setMessage("删除请点击确定,不删除点击取消");
		alertDialog.setPositiveButton(getString(android.R.string.yes),new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				deleteAddress(adressID);
				alertDialog.dismiss();
			}
		});
		alertDialog.setNegativeButton(getString(android.R.string.no), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * On success shows a toast and reloads the list; an error or a null response leaves the list
	 * as it is and shows nothing.
	 */
	private void deleteAddress(int adressID) {
		ShopApi.deleteAddress(new SendDeleteAdressData(adressID),
				new ResponseCallback<Object>() {
					@Override
					public void onResponse(Object response, ApiError error) {
						if (error == null && response != null) {
							Toast.makeText(getApplicationContext(), "删除地址成功", Toast.LENGTH_SHORT).show();
							loadAddresses();
						}
					}
				});

	}

	/**
	 * Sends every current field along with the new is_default value. Success only shows a toast,
	 * since the list already shows the tap. On error the message is shown and the list is reloaded
	 * so it matches the server again. A null response without an error does nothing.
	 */
	private void editAddress(int mId, String name, String phone, String area,
			String detail, int is_default) {
		ShopApi.editAddress(new SendEditAdressData(mId, name, phone, area,
				detail, is_default), new ResponseCallback<Object>() {
			@Override
			public void onResponse(Object response, ApiError error) {
				if (error == null && response != null) {
					Toast.makeText(getApplicationContext(), "编辑地址成功", Toast.LENGTH_SHORT).show();
				} else if (error != null) {
					Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
					loadAddresses();
				}
			}
		});
	}

	private void loadAddresses() {
		ShopApi.listAddresses(new SendListAdressData(),
				new ResponseCallback<RecvListAdressData>() {
					@Override
					public void onResponse(RecvListAdressData response,
							ApiError error) {
						handleResponse(response, error);
					}

					public void handleResponse(RecvListAdressData response,
							ApiError error) {
						if (error == null && response != null) {
							// The adapter copies the list, and selectStates is rebuilt at the same
							// size with every entry unselected, so three addresses give three
							// false states; getView then marks the server's default.
							adapter.setAddresses(response.list);							
							beenSetDefault = false;
							selectStates = new SelectState[response.list.size()];
							for (int i = 0; i < response.list.size(); i++) {
								selectStates[i] = new SelectState();
							}
						}else if(error != null) {
							Toast.makeText(getApplicationContext(),error.getErrorMessage(), Toast.LENGTH_SHORT).show();
						}else{
							// Reached only when both response and error are null.
							Toast.makeText(getApplicationContext(), "您暂时没有地址，请添加新地址", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected int getTitleRes() {
		return R.string.shop_text_manage_address;
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		// Starts the add screen for a result; its reply is handled under REQUEST_ADD_ADDRESS.
		case R.id.btn_add_address:
			intent.setClass(this, AddNewAdressActivity.class);
			startActivityForResult(intent, REQUEST_ADD_ADDRESS);
			break;
		case R.id.btn_reload:
		case R.id.empty_action:
			loadAddresses();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When start() opened this screen, the first added address reloads the list and clears the
		// flag, so a later add in the same session finishes and hands data back instead. Otherwise
		// the caller gets the result and this screen closes.
		if (requestCode == REQUEST_ADD_ADDRESS && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			if (isAddingAddress) {
				loadAddresses();
				isAddingAddress = false;
			} else {
				finish();
			}
		}
		// Edits opened while isAddingAddress is set come back here and only refresh the list.
		if (requestCode == REQUEST_REFRESH && resultCode == RESULT_OK) {
			loadAddresses();
		}
		// Other edits pass the editor's data straight back to the caller and close this screen.
		if (requestCode == REQUEST_EDIT_ADDRESS && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	public class AddressAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<AdressInfo> items;

		public AddressAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = new ArrayList<AdressInfo>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getAddress(position);
		}

		/**
		 * Replaces the contents instead of keeping the caller's list, then redraws.
		 */
		public void setAddresses(ArrayList<AdressInfo> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		/**
		 * Keeps at most one row selected. Tapping the selected row clears it and leaves none
		 * selected, while tapping another row clears all states and selects that one. For example,
		 * states [true, false] with a tap on row 1 become [false, true], and a second tap on row 1
		 * gives [false, false].
		 */
		public void toggleSelected(int itemPosition) {
			if (selectStates[itemPosition].selected) {
				selectStates[itemPosition].selected = false;
			} else {
				for (int i = 0; i < selectStates.length; i++) {
					selectStates[i].selected = false;
				}
				selectStates[itemPosition].selected = true;
			}
			notifyDataSetChanged();
		}

		public AdressInfo getAddress(int position) {
			return items.get(position);
		}

		public class AddressViewHolder {
			ImageButton defaultButton;
			LinearLayout defaultLayout;
			LinearLayout deleteLayout;
			LinearLayout editLayout;
			ImageButton editButton;
			ImageButton deleteButton;
			TextView nameView;
			TextView phoneView;
			TextView areaView;
			public int position;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the holder kept in the view's tag when a row view is recycled, so
			// findViewById runs only for newly inflated views.
			AddressViewHolder holder = null;
			if (convertView == null) {
				holder = new AddressViewHolder();
				convertView = inflater.inflate(R.layout.item_shop_address,
						parent, false);
				holder.defaultButton = (ImageButton) convertView
						.findViewById(R.id.shop_not_set_defalut_address);
				holder.defaultLayout = (LinearLayout) convertView
						.findViewById(R.id.LinearLayout_shop_not_set_defalut_address);
				holder.editLayout = (LinearLayout) convertView
						.findViewById(R.id.LinearLayout_shop_address_edit);
				holder.deleteLayout = (LinearLayout) convertView
						.findViewById(R.id.LinearLayout_shop_delete_address);
				holder.editButton = (ImageButton) convertView
						.findViewById(R.id.shop_address_edit);
				holder.deleteButton = (ImageButton) convertView
						.findViewById(R.id.shop_delete_address);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.address_manage_name);
				holder.phoneView = (TextView) convertView
						.findViewById(R.id.address_manage_number);
				holder.areaView = (TextView) convertView
						.findViewById(R.id.address_manage_area);
				convertView.setTag(holder);
			} else {
				holder = (AddressViewHolder) convertView.getTag();
			}
			holder.position = position;
			final AdressInfo item = getAddress(position);
			holder.nameView.setText(item.consignee);
			holder.phoneView.setText(item.mobile);
			holder.areaView.setText(item.area + item.address);

			// Marks the first row bound with is_default 1 after a load as selected; rows bound
			// later, even if also flagged, are left to toggleSelected.
			if (!beenSetDefault && item.is_default == 1) {
				beenSetDefault = true;
				selectStates[position].selected = true;
			}
			// The icon follows selectStates only, so a local toggle shows at once, before the
			// server replies.
			if (selectStates[position].selected) {
				holder.defaultButton
						.setImageResource(R.mipmap.icon_shop_set_default_address);
			} else {
				holder.defaultButton
						.setImageResource(R.mipmap.icon_shop_not_set_defalut_address);
			}

			// The row and its button do the same thing. The request sends is_default 1 when the
			// tap selects the row and 0 when it clears the selection.
			holder.defaultLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toggleSelected(position);
					editAddress(item.address_id, item.consignee, item.mobile,
							item.area, item.address, selectStates[position].selected ? 1 : 0);
				}
			});

			holder.defaultButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toggleSelected(position);
					editAddress(item.address_id, item.consignee, item.mobile,
							item.area, item.address, selectStates[position].selected ? 1 : 0);
				}
			});

			// Listeners are recreated on every bind and capture this position and item, so a
			// recycled view acts on the row it now shows.
			holder.editLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// isAddingAddress picks REQUEST_REFRESH, which reloads here, or
					// REQUEST_EDIT_ADDRESS, which closes this screen with the result.
					AdressInfo currItem = adapter.getAddress(position);
					if (isAddingAddress) {
						openEditor(currItem, REQUEST_REFRESH);
					} else {
						openEditor(currItem, REQUEST_EDIT_ADDRESS);
					}
				}
			});

			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AdressInfo currItem = adapter.getAddress(position);
					if (isAddingAddress) {
						openEditor(currItem, REQUEST_REFRESH);
					} else {
						openEditor(currItem, REQUEST_EDIT_ADDRESS);
					}
				}
			});
			
			// Deletion always goes through the confirmation dialog with the row's address_id.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AdressInfo currItem = adapter.getAddress(position);
					confirmDelete(currItem.address_id);
				}
			});

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AdressInfo currItem = adapter.getAddress(position);
					confirmDelete(currItem.address_id);
				}
			});

			return convertView;
		}
	}

	/**
	 * One mutable flag per row, so toggling changes the array entry in place.
	 */
	public class SelectState {
		public boolean selected;
	}
}
