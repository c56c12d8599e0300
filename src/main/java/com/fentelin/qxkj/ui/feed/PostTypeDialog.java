/*
 * Shows a non-cancelable dialog for choosing the kind of post to create for the PostToParam passed
 * through newInstance. onCreate unpacks that parameter, resets tid and guid, and dismisses at once
 * when none was given. onCreateDialog wires the buttons and shows the gallery option only for
 * circleType 0. Each choice writes a mediaType into the same postParam and launches the post or
 * picture-browser screen, after which the dialog dismisses itself.
 */
package com.fentelin.qxkj.ui.feed;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.feed.image.AllPicBrowserActivity;

public class PostTypeDialog extends DialogFragment implements View.OnClickListener {
    private PostToParam postParam;

    public static PostTypeDialog newInstance(PostToParam params) {
        PostTypeDialog dialog = new PostTypeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_post_params", params);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postParam = null;
        if ((getArguments() != null) && getArguments().containsKey("key_post_params")) {
            postParam = getArguments().getParcelable("key_post_params");
        }
        if(postParam == null) {
            dismiss();
            return;
        }
        // Reset on every creation, so whatever the caller put in tid and guid is not forwarded.
        postParam.tid = 0;
        postParam.guid = "";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity(), R.style.common_dialog);

        mDialog.setContentView(R.layout.dialog_main_post_type);
        // Cancelling is disabled on both the fragment and the Dialog, including outside touches,
        // so only the back or close button or a choice closes it.
        setCancelable(false);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.findViewById(R.id.back).setOnClickListener(this);
        mDialog.findViewById(R.id.main_feeds_photo).setOnClickListener(this);
        mDialog.findViewById(R.id.main_feeds_video).setOnClickListener(this);
        TextView albumPost = (TextView) mDialog.findViewById(R.id.main_feeds_gallery);
        // The gallery option is shown and clickable only when circleType is 0; any other type
        // hides it completely.
        if(postParam != null && postParam.circleType == 0) {
            albumPost.setOnClickListener(this);
            albumPost.setVisibility(View.VISIBLE);
        } else {
            albumPost.setVisibility(View.GONE);
        }
        mDialog.findViewById(R.id.main_feeds_text).setOnClickListener(this);
        ((ImageView) mDialog.findViewById(R.id.main_feeds_close)).setOnClickListener(this);

        // A fully transparent window background, so only the layout's own drawing shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        return mDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.main_feeds_close:
                dismiss();
                break;
            case R.id.main_feeds_photo:
                // The photo button sets mediaType 0, video 1, text 4 and gallery 3, changing the
                // shared postParam that the launched screen receives.
                postParam.mediaType = 0;
                FeedsPostActivity.launch(getActivity(), postParam);
                break;
            case R.id.main_feeds_video:
                postParam.mediaType = 1;
                FeedsPostActivity.launch(getActivity(), postParam);
                break;
            case R.id.main_feeds_text:
                postParam.mediaType = 4;
                FeedsPostActivity.launch(getActivity(), postParam);
                break;
            case R.id.main_feeds_gallery:
                postParam.mediaType = 3;
                AllPicBrowserActivity.startPost(getActivity(), postParam);
                break;
        }
        // Runs after every case, so the dialog closes once a post screen has been launched.
        dismiss();
    }
}
