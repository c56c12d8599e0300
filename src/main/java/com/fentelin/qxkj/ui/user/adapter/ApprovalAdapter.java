/*
 * Binds a list of MyApprovalData join requests to item_approval rows, showing avatar, name, time,
 * message and school, and lets the user accept or refuse each pending one. A click on accept or
 * refuse stores the row index in the shared position field and shows one reused TipsDialog. Its
 * confirm button calls sendApproval, which posts the decision through UserApi behind a progress
 * dialog. On success the item's flag is updated and the list redrawn, so updateButtons swaps the
 * two buttons for the result text.
 */
package com.fentelin.qxkj.ui.user.adapter;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CircleImageView;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.MyApprovalData;
import com.fentelin.qxkj.server.bean.user.ReqPostApproval;
import com.fentelin.qxkj.util.QiNiuUtil;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;
import com.fentelin.qxkj.widget.dialog.TipsDialog;

import java.util.List;

public class ApprovalAdapter extends LSGBaseAdapter<MyApprovalData> {
    /**
     * Taken from the hosting activity in the constructor and used to show the confirmation dialog.
     */
    private FragmentManager fragmentManager;
    private ProgressDialog progressDialog;
    private TipsDialog confirmDialog;
    /**
     * Index of the row whose accept or refuse button was clicked last. The click listeners write
     * it and sendApproval reads it when the confirm button fires, so the item posted is the one
     * from the most recent click.
     */
    private int position;

    /**
     * Caches a row's child views in the convertView tag so that rebinding a recycled row needs no
     * findViewById calls.
     */
    static class ApprovalHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView classInfo;
        public TextView apply;
        public TextView accept;
        public TextView refuse;
        public TextView result;
        public TextView time;
    }

    public ApprovalAdapter(BaseCompatActivity context, List<MyApprovalData> datas) {
        super(context, datas);
        fragmentManager = context.getSupportFragmentManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApprovalHolder holder = null;
        // Inflate and look up the children only for a new row; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_approval, parent, false);
            holder = new ApprovalHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.accept = (TextView) convertView.findViewById(R.id.tv_accept);
            holder.apply = (TextView) convertView.findViewById(R.id.tv_apply);
            holder.classInfo = (TextView) convertView.findViewById(R.id.tv_class_info);
            holder.refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
            holder.result = (TextView) convertView.findViewById(R.id.tv_result);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ApprovalHolder) convertView.getTag();
        }
        bind(holder, position);
        return convertView;
    }

    /**
     * Fills one row from the item at pos. Listeners are set again on every bind because a recycled
     * view may now show a different index, and that index is kept in each button's tag so a click
     * reads the row currently bound.
     */
    private void bind(ApprovalHolder holder, int pos) {
        MyApprovalData approvalData = getItem(pos);
        // Visibility is set from this item's flag on every bind, so a recycled row that last
        // showed a result is reset to match the current item.
        updateButtons(holder, approvalData.getFlag());
        ImageLoaderManager.getInstance().displayImage(
                QiNiuUtil.getThumbailUrl(approvalData.getAvartar(), holder.avatar), holder.avatar,
                ImageLoaderManager.DEFAULT_IMAGE_GRAY_LOADING_DISPLAYER, null, null);
        holder.accept.setTag(pos);
        holder.refuse.setTag(pos);
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Record the clicked row in the shared field before the dialog opens; sendApproval
                // reads it back when the user confirms.
                position = (int) v.getTag();
                showConfirmDialog("确定同意该学生加入学校?", new TipsDialog.OnClickRightBtnListener() {
                    @Override
                    public void onClick(View view) {
                        // Flag 1 is the accepted state, matching the flag == 1 branch in
                        // updateButtons.
                        sendApproval(v, 1);
                    }
                }).show(fragmentManager, "agree");
            }
        });
        holder.refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = (int) v.getTag();
                showConfirmDialog("确定拒绝该学生加入学校?", new TipsDialog.OnClickRightBtnListener() {
                    @Override
                    public void onClick(View view) {
                        // Any flag other than 0 or 1 renders as refused, so after a successful
                        // post with 2 the row shows the refused text.
                        sendApproval(v, 2);
                    }
                }).show(fragmentManager, "refuse");
            }
        });
        holder.name.setText(approvalData.getBaobaorealname());
        holder.time.setText(DateUtil.parseTime(context, approvalData.getDateline()));
        holder.classInfo.setText(approvalData.getMessage());
        holder.apply.setText(String.format(context.getString(R.string.mine_text_apply_join_school),
                approvalData.getSchoolname()));
    }

    /**
     * Posts the decision for the item at the shared position, sending its examine id. The item
     * reference is captured before the request, so the callback updates that same object. On
     * success the flag is written to the item and notifyDataSetChanged rebinds the row. On error a
     * toast shows the server message and the flag stays unchanged. The progress dialog is
     * dismissed in both cases.
     */
    private void sendApproval(View v, int flag) {
        AppLogger.d("position==" + position);
        final MyApprovalData approval = getItem(position);
        showProgress("正在提交数据中...");
        UserApi.postApproval(new ReqPostApproval(flag, approval.getExamineid()), new ResponseCallback<ObjectCode>() {

            @Override
            public void onResponse(ObjectCode objectCode, ApiError error) {
                if (error == null) {
                    approval.setFlag(flag);
                    notifyDataSetChanged();
                } else {
                    XLTToast.makeText(context, error.getErrorMessage(), 0).show();
                }
                dismissProgress();
            }
        });
    }

    /**
     * Maps the item flag to the row state. Flag 0 shows both buttons and hides the result, and 1
     * hides the buttons and shows the accepted text. Every other value shows the refused text.
     * INVISIBLE rather than GONE keeps the buttons' space in the layout.
     */
    private void updateButtons(ApprovalHolder holder, int flag) {
        if (flag == 0) {
            holder.accept.setVisibility(View.VISIBLE);
            holder.refuse.setVisibility(View.VISIBLE);
            holder.result.setVisibility(View.GONE);
        } else if (flag == 1) {
            holder.accept.setVisibility(View.INVISIBLE);
            holder.refuse.setVisibility(View.INVISIBLE);
            holder.result.setVisibility(View.VISIBLE);
            holder.result.setText(context.getString(R.string.mine_text_accepted));
        } else {
            holder.accept.setVisibility(View.INVISIBLE);
            holder.refuse.setVisibility(View.INVISIBLE);
            holder.result.setVisibility(View.VISIBLE);
            holder.result.setText(context.getString(R.string.mine_text_refused));
        }
    }

    /**
     * Returns the single TipsDialog created on first use, with the new listener and message
     * replacing the previous ones; the caller shows it.
     */
    private TipsDialog showConfirmDialog(String message, TipsDialog.OnClickRightBtnListener l) {
        if (confirmDialog == null) {
            confirmDialog = new TipsDialog();
        }
        confirmDialog.setOnClickRightBtnListener(l);
        confirmDialog.setMsg(message);
        return confirmDialog;
    }

    /**
     * The message and the non-cancelable setting are applied only when the dialog is first
     * created, so a later call with a different message still shows the first one. Because it
     * cannot be cancelled, it stays up until dismissProgress runs.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was ever created or the dialog is not showing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
