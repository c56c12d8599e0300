/*
 * Previews a generated e-album in a web view. start() passes a GenerateEBookData as the "ebook"
 * extra, and onCreate binds the views before loadEbook reads that extra. showContent then either
 * loads the album page for its circle or, when the album has no topics, shows an empty layout.
 * That layout's button opens a picture browser to post photos. The share menu item builds a share
 * link for the same circle.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fentelin.qxkj.BaseWebViewActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.AppConfig;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.server.bean.user.GenerateEBookData;
import com.fentelin.qxkj.ui.feed.SocialActivity;
import com.fentelin.qxkj.ui.feed.image.AllPicBrowserActivity;

import java.io.Serializable;

/**
 * 生成电子相册的预览
 */

public class PreviewEBookWebActivity extends BaseWebViewActivity implements
        View.OnClickListener {

    // 电子相册地址
    private static final String ebookUrlFormat = "h5.php?mod=show_ebook&cmdcode=134&circle_id=%d";

    // 控件
    private View loadingView;
    private LinearLayout noPictureLayout;
    private Button okButton;

    // 数据
    private GenerateEBookData ebookData = null;

    /**
     * When data is null, nothing is launched, so callers get no screen rather than an empty
     * preview.
     */
    public static void start(Context context, GenerateEBookData data) {
        if (data != null) {
            Intent intent = new Intent(context, PreviewEBookWebActivity.class);
            intent.putExtra("ebook", data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_ebook_web);
        initViews();
        loadEbook();
    }

    private void initViews() {
        loadingView = findViewById(R.id.wb_loading);
        noPictureLayout = (LinearLayout) findViewById(R.id.layout_no_picture);
        okButton = (Button) findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
        // The loading_container view stays hidden; loadingView is the indicator made visible while
        // the album page loads.
        findViewById(R.id.loading_container).setVisibility(View.GONE);
    }

    private void loadEbook() {
        Serializable serializable = getIntent().getSerializableExtra("ebook");
        if (serializable != null
                && serializable instanceof GenerateEBookData) {
            ebookData = (GenerateEBookData) serializable;
            showContent();
        } else {
            reload(0);
        }
    }

    private void reload(int bookId) {
    }

    private void showContent() {
        // topicscount decides between the web page and the empty state. For example, circleId 12
        // with 3 topics loads HOST_URL + "...circle_id=12", while 0 topics shows noPictureLayout
        // and the ok button and hides the web container.
        if (ebookData != null && ebookData.topicscount > 0) {
            loadingView.setVisibility(View.VISIBLE);
            noPictureLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
            String url = AppConfig.HOST_URL + String.format(ebookUrlFormat, ebookData.circleId);
            setupWebView(this, url);
            webView.loadUrl(url);
        } else {
            noPictureLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_ok:
            if (ebookData != null) {
                // Builds a post target for the album's circle and hands it to the picture browser
                // with mediaType 3 as given. This screen then finishes, so Back does not return to
                // the empty preview.
                PostToParam post = new PostToParam();
                post.circleId = ebookData.circleId;
                post.circleType = ebookData.circleType;
                post.name = ebookData.circleName;
                post.mediaType = 3;
                AllPicBrowserActivity.startPost(PreviewEBookWebActivity.this,
                        post);
                finish();
            }
            break;
        case R.id.empty_action:
        case R.id.btn_reload:
            reload(0);
            break;
        default:
            break;
        }
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_book_share;
    }

    @Override
    protected void shareEbook(MenuItem item) {
        if (ebookData != null && ebookData.topicscount > 0) {
            // A circleId of 0 is treated as bad data, and only a toast is shown.
            if (ebookData.circleId == 0) {
                XLTToast.makeText(PreviewEBookWebActivity.this, "数据错误").show();
            } else {
                // Same page as ebookUrlFormat plus sign=1, passed to the share screen as a
                // relative path without HOST_URL.
                String url = String.format(
                        "h5.php?mod=show_ebook&cmdcode=134&circle_id=%d&sign=1",
                        ebookData.circleId);
                SocialActivity.startShare(this, ebookData.sharetitle,
                        ebookData.sharecontent, url, -1);
            }
        } else {
            XLTToast.makeText(this, "没有上传照片，不能分享").show();
        }
    }
}
