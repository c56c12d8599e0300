/*
 * Binds MsgData items to ListView rows using three row layouts, picked by each item's msgType.
 * getView inflates a row and caches its child views in a ViewHolder only when no recycled view is
 * supplied. bindData then fills the avatar, nickname, time and content on every call, and also
 * loads the description image for type 1 rows.
 */
package com.fentelin.qxkj.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.server.bean.message.MsgData;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**
 * 消息列表适配器
 */
public class MsgAdapter extends LSGBaseAdapter<MsgData> {
	
	/**
	 * Holds the child views found once at inflation, so binding a recycled row needs no further
	 * lookups.
	 */
	static class ViewHolder{
		public ImageView leftImage;
		public TextView titleText;
		public TextView introText;
		public TextView timeText;
		public ImageView descImage;
	}

	/**
	 * ListView keeps one recycle pool per view type and needs getItemViewType to stay between 0
	 * and 2, which matches the three layouts in createItemView.
	 */
	private final int viewTypeCount = 3;
	
	public MsgAdapter(Context context, List<MsgData> list) {
		super(context, list);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The message type doubles as the view type, so a recycled convertView always comes from
		// the same layout as the item bound into it.
		return getItem(position).getMsgType();
	}
	
	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // A recycled row already carries its holder as a tag. Only a fresh row is inflated and
        // given a new holder.
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = createItemView(position, holder, parent);
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Binding runs for both new and recycled rows, so every field is overwritten each time.
        bindData(holder, position);
		
		return convertView;
	}

	private void bindData(ViewHolder holder, int position) {
		
		MsgData data = getItem(position);
		// Only type 1 rows load the image at imgurl into descImage. Other types leave descImage
		// untouched.
		switch (this.getItemViewType(position)) {
		case 1:
			ImageLoaderManager.getInstance().displayImage(data.getImgurl(), 
					holder.descImage, ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);
			break;

		default:
			break;
		}
		
		// The tips entry shows the bundled logo instead of a downloaded avatar.
		if (data.isTips()) {
			holder.leftImage.setImageResource(R.mipmap.main_weclome_logo);
		} else {
			ImageLoaderManager.getInstance().displayImage(data.getAvatar(), 
					holder.leftImage, ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);			
		}
		holder.titleText.setText(data.getNickname());
		holder.timeText.setText(DateUtil.parseTime(context, data.getDateline()));
		holder.introText.setText(data.getContent());
	}
	
	/**
	 * 创建显示View的内容
	 */
	private View createItemView(int position, ViewHolder holder, ViewGroup parent) {
		View view = null;  
        // The item's type selects one of three row layouts. Inflating with parent and false
        // applies the parent's layout params without attaching the row.
        switch (this.getItemViewType(position)) {  
        case 0:  
            view = LayoutInflater.from(context).inflate(R.layout.item_msg_type_0, parent, false);  
            break;  
        case 1:  
            view = LayoutInflater.from(context).inflate(R.layout.item_msg_type_1, parent, false);  
            break;  
        case 2:  
            view = LayoutInflater.from(context).inflate(R.layout.item_msg_type_2, parent, false);  
            break;  
        }  
        
        // All five views are looked up in whichever layout was inflated. A layout without one of
        // these ids leaves that holder field null.
        holder.leftImage = (ImageView) view.findViewById(R.id.iv_left);
        holder.titleText = (TextView) view.findViewById(R.id.tv_title);
        holder.introText = (TextView) view.findViewById(R.id.tv_introduce);
        holder.timeText = (TextView) view.findViewById(R.id.tv_time);
        holder.descImage = (ImageView) view.findViewById(R.id.iv_desc);
        
        return view;
	}
}
