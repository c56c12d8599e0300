/*
 * Lets the user pick a delivery address. The list starts empty and is filled once listAddresses
 * answers. The row whose address_id equals that of the address passed in is marked. A tap sends
 * the tapped row back as the result and closes the screen.
 */
package com.fentelin.qxkj.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.server.ShopApi;
import com.fentelin.qxkj.server.bean.shop.AdressInfo;
import com.fentelin.qxkj.server.bean.shop.RecvListAdressData;
import com.fentelin.qxkj.server.bean.shop.SendListAdressData;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.ArrayList;

/**
 * 选择收货地址: lists the addresses, marks the one passed in under "mDefautAdress"; a tap returns RESULT_OK with
 * the chosen one under "mSelected".
 */
public class SelectAddressActivity extends BaseCompatActivity {

    /**
     * The address passed in; it is null when the caller passed none, and then no row is marked.
     */
    private AdressInfo current;
    private AddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_select_address);
        super.onCreate(savedInstanceState);
        current = (AdressInfo) getIntent().getSerializableExtra("mDefautAdress");
        adapter = new AddressAdapter(this, new ArrayList<AdressInfo>());
        ListView listView = (ListView) findViewById(R.id.select_address_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The list has no header rows, so the clicked position indexes the adapter's items
                // directly.
                data.putExtra("mSelected", adapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        ShopApi.listAddresses(new SendListAdressData(), new ResponseCallback<RecvListAdressData>() {
            @Override
            public void onResponse(RecvListAdressData data, ApiError error) {
                // On success the adapter's items are replaced by the returned list and redrawn. On
                // failure the list stays empty and a toast gives the reason.
                if (error == null && data != null) {
                    adapter.setDatas(data.list);
                    adapter.notifyDataSetChanged();
                } else {
                    showShortToast(error != null ? error.getErrorMessage() : "地址返回空值");
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.shop_text_select_address;
    }

    private class AddressAdapter extends LSGBaseAdapter<AdressInfo> {

        AddressAdapter(Context context, ArrayList<AdressInfo> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView, so every field below, the mark included, is set
            // again on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_select_address, parent, false);
            }
            AdressInfo item = getItem(position);
            ((TextView) convertView.findViewById(R.id.address_select_name)).setText(item.consignee + "  " + item.mobile);
            ((TextView) convertView.findViewById(R.id.address_select_detail)).setText(item.area + item.address);
            // Visibility is set both ways each time; otherwise a recycled row could keep the mark
            // of the row it showed before. INVISIBLE keeps the icon's space, so the text does not
            // shift between rows.
            boolean isCurrent = current != null && current.address_id == item.address_id;
            convertView.findViewById(R.id.iv_address_selected).setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
