/*
 * Lists babies with a follow button. Each row shows the baby's name; userType 1 shows a parent
 * label with the real name and the avatar, and any other type shows the school name and circle
 * photo. A button tap finds the baby by the position stored in the button's tag, then either shows
 * a toast, asks for confirmation before unfollowing, or sends the follow request. On success,
 * requestAttention updates the matching baby, redraws the rows and posts a BooleanEvent on
 * EventBus.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.event.BooleanEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.user.SchoolBabyData;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;

public class SchoolBabyAdapter extends BaseAdapter implements View.OnClickListener {

  /**
   * The adapter's own list: setBabies copies entries into it, so the caller's list is not kept.
   */
  LinkedList<SchoolBabyData> babies = new LinkedList<SchoolBabyData>();
  LayoutInflater inflater;
  int userType; // 1家长
  Context context;

  public SchoolBabyAdapter(Context context, int userType) {
    inflater = LayoutInflater.from(context);
    this.userType = userType;
    this.context = context;
  }

  /**
   * null is ignored and keeps the current rows, while an empty list clears them.
   */
  public void setBabies(LinkedList<SchoolBabyData> babies) {
    if (babies != null) {
      this.babies.clear();
      this.babies.addAll(babies);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return babies.size();
  }

  public SchoolBabyData getBabyAt(int position) {
    // There is no bounds check, so an invalid position throws IndexOutOfBoundsException from
    // LinkedList.get.
    return babies.get(position);
  }

  @Override
  public Object getItem(int position) {
    return getBabyAt(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AttentionViewHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_feed_attention_age, parent, false);
      holder = new AttentionViewHolder();
      holder.circlePhoto = (ImageView) convertView.findViewById(R.id.circle_photo);
      holder.circleName = (TextView) convertView.findViewById(R.id.tv_circle_name);
      holder.circleDescription = (TextView) convertView.findViewById(R.id.tv_circle_description);
      holder.attentionButton = (TextView) convertView.findViewById(R.id.tv_attention);

      holder.attentionButton2 = (TextView) convertView.findViewById(R.id.tv_attention_2);

      // Only the second button is used; the first is hidden once, when the row is inflated.
      holder.attentionButton.setVisibility(View.GONE);
      holder.attentionButton2.setVisibility(View.VISIBLE);

      convertView.setTag(holder);
    } else {
      holder = (AttentionViewHolder) convertView.getTag();
    }
    SchoolBabyData babyData = getBabyAt(position);
    holder.circleName.setText(babyData.name);
    if (userType == 1) {
      String realname = TextUtils.isEmpty(babyData.realname) ? "" : babyData.realname;
      holder.circleDescription.setText("家长 " + realname);
      ImageLoader.getInstance().displayImage(babyData.avartar, holder.circlePhoto,
          ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
    } else {
      holder.circleDescription.setText(babyData.getSchooldata().name);
      ImageLoader.getInstance().displayImage(babyData.getCircledata().circle_photo,
          holder.circlePhoto, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
    }
    // The button style follows isattention only, while the click logic reads the circle's
    // ext_is_attented.
    if (babyData.isattention == 1) {
      holder.attentionButton2.setBackgroundResource(R.drawable.btn_main_bg_selector);
      holder.attentionButton2.setTextColor(Color.parseColor("#FFFFFF"));
    } else {
      holder.attentionButton2.setBackgroundResource(R.drawable.btn_blue_conner_stroke_selector);
      holder.attentionButton2.setTextColor(Color.parseColor("#0082C8"));
    }
    // The tag and listener are set on every bind because a reused row may show a different
    // position.
    holder.attentionButton2.setTag(position);
    holder.attentionButton2.setOnClickListener(this);
    return convertView;
  }

  private class AttentionViewHolder {

    public ImageView circlePhoto; // 圈子头像
    public TextView circleName; // 圈子名字
    public TextView circleDescription; // 圈子描述
    public TextView attentionButton;
    public TextView attentionButton2;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_attention_2:
        onAttentionClick((Integer) v.getTag());
        break;
      default:
        break;
    }
  }

  private void onAttentionClick(int position) {
    if (position <= babies.size()) {
      SchoolBabyData data = babies.get(position);
      final long baobaoUid = data.baobaouid;
      final long circleId = data.getCircledata().circle_id;
      final boolean attented = data.getCircledata().ext_is_attented;
      // A circle id of 0 stops the action with a toast.
      if (data.getCircledata().circle_id == 0) {
        XLTToast.makeText(context, "该宝宝没有创建圈子，不能关注或取消").show();
      } else if (attented) {
        // 取消关注操作进行提示对话框处理
        final CommonAlertDialog dialog = new CommonAlertDialog(context);
        dialog.setTitle(R.string.main_prompt);
        dialog.setCancelable(false);
        dialog.setNegativeButton(context.getString(R.string.main_cancel), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
        // Unfollowing needs confirmation; confirm sends the request with attend = false.
        dialog.setPositiveButton(context.getString(R.string.main_confirm), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            requestAttention(baobaoUid, circleId, !attented);
          }
        });
        dialog.setMessage(R.string.circle_prompt_attention);
        dialog.show();
      } else { // 先判断关注的状态
        // An ext_attent_status of 0 is treated as a follow already waiting for approval and only
        // shows a toast. Any other value sends attend = true.
        if (data.getCircledata().ext_attent_status == 0) {
          XLTToast.makeText(context, "该宝宝圈已经关注过，正在等待对方审批！").show();
        } else {
          requestAttention(baobaoUid, circleId, !attented);
        }
      }
    }
  }

  /** 关注或者取消关注请求，更新数据 */
  private void requestAttention(final long baobaoUid, final long circleId, final boolean attend) {
    // The progress dialog is shown only when the context is a BaseCompatActivity, and the callback
    // hides it the same way.
    if (context != null && context instanceof BaseCompatActivity) {
      ((BaseCompatActivity) context).showProgress(R.string.main_processing, true);
    }
    CircleApi.attentionCircle(circleId, 0L, userType, attend, new ResponseCallback() {
      @Override
      public void onResponse(Object response, ApiError error) {
        // The response is cast to ObjectCode before the error is checked.
        handleResponse((ObjectCode) response, error);
      }

      public void handleResponse(final ObjectCode response, final ApiError error) {
        if (context != null && context instanceof BaseCompatActivity) {
          ((BaseCompatActivity) context).dismissProgress();
        }
        if (error == null) {
          if (babies != null) {
            // Only the first baby with the same baobaouid is updated. Following sets
            // ext_attent_status to 0, so the next tap shows the waiting toast; unfollowing clears
            // isattention and ext_is_attented.
            for (SchoolBabyData data : babies) {
              if (data.baobaouid == baobaoUid) {
                if (attend) {
                  // A follow waits for the keeper's approval.
                  data.getCircledata().ext_attent_status = 0;
                } else {
                  data.isattention = 0;
                  data.getCircledata().ext_is_attented = false;
                }
                notifyDataSetChanged();
                EventBus.getDefault().post(new BooleanEvent(true));
                break;
              }
            }
          }
          int resId = attend ? R.string.circle_prompt_attention_success_wait : R.string.circle_prompt_cancel_attention;
          XLTToast.makeText(context, resId).show();
        } else {
          // The server's error message is shown when present; otherwise a generic failure string
          // is used.
          if (TextUtils.isEmpty(error.getErrorMessage())) {
            XLTToast.makeText(context, R.string.main_request_fail).show();
          } else {
            XLTToast.makeText(context, error.getErrorMessage()).show();
          }
        }
      }
    });
  }
}
