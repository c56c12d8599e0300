/*
 * Edits a circle's description and logo: the launch extras supply the current values, and onCreate
 * displays them. Tapping the logo opens CaptureAndPickActivity, and a good result is read from
 * FileUtil.getUploadFile() and recorded in imageChanged. Saving uploads that file through a Qiniu
 * handler when imageChanged is set, turns the returned key into a full URL and passes it to
 * updateCircle; with no new image, updateCircle gets an empty string. updateCircle validates the
 * description, sends it to CircleApi and, on success, posts a CircleModifiedEvent and closes the
 * screen.
 */
package com.fentelin.qxkj.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.QiniuUploadHandler;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.event.CircleModifiedEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.server.bean.feed.QNPicInfo;
import com.fentelin.qxkj.ui.user.CaptureAndPickActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ModifyCircleActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_PICK_IMAGE = 0x12d;
    ImageView  logoView;
    TextView descriptionView;
    long       circleId;
    String     description;
    String     photoUrl;
    /**
     * Set only after a picked file decodes to a bitmap; it decides whether saving uploads an
     * image.
     */
    private boolean imageChanged = false;

    /**
     * The extra keys "circleId", "des" and "photo" must match the ones onCreate reads.
     */
    public static void start(Context context, long circleId, String description, String photoUrl) {
        Intent intent = new Intent(context, ModifyCircleActivity.class);
        intent.putExtra("circleId", circleId);
        intent.putExtra("des", description);
        intent.putExtra("photo", photoUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_circle);
        Intent intent = getIntent();
        circleId = intent.getLongExtra("circleId", 0);
        description = intent.getStringExtra("des");
        photoUrl = intent.getStringExtra("photo");
        logoView = (ImageView) findViewById(R.id.user_logo);
        descriptionView = (TextView) findViewById(R.id.description);
        logoView.setOnClickListener(this);
        findViewById(R.id.save_ok).setOnClickListener(this);
        ImageLoader.getInstance().displayImage(photoUrl, logoView, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        descriptionView.setText(description);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // save_ok starts the save flow, which uploads an image if one was picked and then
            // updates the circle.
            case R.id.save_ok:
                getProgressDialog();
                break;
            case R.id.user_logo:
                Intent intent = new Intent(this, CaptureAndPickActivity.class);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // The image is read from the shared upload file, not from the returned Intent,
                // which only has to be non-null. A missing or empty file gives a toast, while a
                // file that fails to decode leaves the old logo and imageChanged unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    File file = FileUtil.getUploadFile();
                    if (file.exists() && file.isFile() && file.length() > 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            imageChanged = true;
                            logoView.setImageBitmap(bitmap);
                        }
                    } else {
                        showShortToast("图片加载失败，请重新尝试。");
                    }
                }
                break;
        }
    }

    private void getProgressDialog() {
        File file = FileUtil.getUploadFile();
        // Both the flag and the file are checked, so if the file has since gone or been emptied,
        // the save falls back to an update with an empty image URL.
        if (imageChanged && file.exists() && file.isFile() && file.length() > 0) {
            showProgress(R.string.main_processing);
            CircleApi.uploadImage(file.getAbsolutePath(), new QiniuUploadHandler(new QiniuUploadHandler.UploadCallback() {
                @Override
                public void onError(int i, ResponseInfo responseInfo) {
                    dismissProgress();
                    // 异常处理
                    XLTToast.makeText(LsgApplication.getContext(), responseInfo.error).show();

                }

                @Override
                public void onSuccess(String key, final ResponseInfo info, JSONObject response) {
                    dismissProgress();
                    // The Qiniu JSON response is mapped onto QNPicInfo and only its key is used,
                    // expanded by MediaBean.genQNFullUrl into the URL that is displayed and sent.
                    QNPicInfo picInfo = GsonManager.getInstance().getGson().fromJson(response.toString(), QNPicInfo.class);
                    String url = MediaBean.genQNFullUrl(picInfo.key);
                    updateCircle(url);
                }
            }));
        } else {
            showProgress(R.string.main_processing);
            // With no new image an empty string is passed; updateCircle skips redisplaying it and
            // sends it unchanged to CircleApi and in the event.
            updateCircle("");
        }
    }

    private void updateCircle(final String imageUrl) {
        // Cleared first, so any later save takes the no-upload branch unless a new image is
        // picked.
        imageChanged = false;
        if(!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, logoView, ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        }
        final String des = descriptionView.getText().toString().trim();
        // Validation runs after any upload. A description that is empty after trimming, or longer
        // than 20 chars (e.g. 21 chars once surrounding spaces are removed), stops here with the
        // progress dismissed.
        if (TextUtils.isEmpty(des)) {
            dismissProgress();
            XLTToast.makeText(this, "圈子描述不能为空").show();
            return;
        } else if (des.length() > 20) {
            dismissProgress();
            XLTToast.makeText(this, "圈子描述不能超过20个字符").show();
            return;
        }
        CircleApi.updateCircleInfo(circleId, des, imageUrl, null,new ResponseCallback() {
            @Override
            public void onResponse(Object data, ApiError error) {
                handleUpdateResult((ObjectCode) data, error);
            }

            public void handleUpdateResult(ObjectCode objectCode, ApiError error) {
                dismissProgress();
                // A null error with a null objectCode only dismisses the progress and keeps the
                // screen open; success posts the new values and finishes.
                if (error != null) {
                    XLTToast.makeText(LsgApplication.getContext(), "修改圈子信息失败，请重试").show();
                } else if (objectCode != null) {
                    EventBus.getDefault().post(new CircleModifiedEvent(circleId, des, imageUrl, null));
                    finish();
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.circle_modify_info;
    }
}
