/*
 * Shows the photo file named by the "path" extra and closes with RESULT_OK whichever button is
 * pressed. Both choices return the same path and only the "action" extra differs, so the caller
 * has to read that extra rather than the result code.
 */
package com.fentelin.qxkj.ui.feed.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;

/**
 * Shows a photo just taken ("path"): use it (result "action" 1 with its "path") or take another.
 */
public class PicturePreviewActivity extends BaseCompatActivity implements View.OnClickListener {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        path = getIntent().getStringExtra("path");
        // The image loader works with URIs, so the plain file path is given a file scheme prefix.
        ImageLoader.getInstance().displayImage("file://" + path, (ImageView) findViewById(R.id.image),
                ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
        findViewById(R.id.use).setOnClickListener(this);
        findViewById(R.id.retake).setOnClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.pic_preview;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Any click other than the use button, so retake too, gives action 0.
        data.putExtra("action", v.getId() == R.id.use ? 1 : 0);
        data.putExtra("path", path);
        setResult(RESULT_OK, data);
        finish();
    }
}
