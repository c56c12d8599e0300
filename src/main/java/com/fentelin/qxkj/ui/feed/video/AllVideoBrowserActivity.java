/*
 * Reads every video in external MediaStore into MediaBeans, newest modification first, and lists
 * their file names. The videos and titles lists are filled in step, so one list position indexes
 * both. On a tap, the chosen video gets a cover JPEG made from a mini thumbnail and is returned
 * alone under FeedsPostActivity.EXTRA_SELECTED_PATH.
 */
package com.fentelin.qxkj.ui.feed.video;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.ui.feed.FeedsPostActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The device's videos, newest first; the one tapped goes back with a cover picture made from it.
 */
public class AllVideoBrowserActivity extends BaseCompatActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<MediaBean> videos = new ArrayList<MediaBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_browser);
        ArrayList<String> titles = new ArrayList<String>();
        // A null projection asks for all columns. A null cursor leaves both lists empty, so the
        // list shows nothing.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaBean bean = new MediaBean(MediaBean.TYPE_VIDEO);
                bean.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                bean.setSize(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                // Duration arrives in milliseconds and is stored in whole seconds: 65432 ms
                // becomes 65.
                bean.setVideoTime(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000);
                bean.setModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
                videos.add(bean);
                // The row title is only the last part of the path.
                titles.add(new File(bean.getPath()).getName());
            }
            cursor.close();
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    protected int getTitleRes() {
        return R.string.post_type_video;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaBean video = videos.get(position);
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        // If no thumbnail can be made, or writing the file fails, the video is still returned,
        // just without a cover.
        if (thumb != null) {
            File cover = new File(FileUtil.getExternalPath(this, "cover"), FileUtil.genUploadFileName(".jpg"));
            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(cover)) {
                thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Reached only when the file opened and compress returned without an exception.
                video.setCover(cover.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ArrayList<MediaBean> selected = new ArrayList<MediaBean>();
        selected.add(video);
        // The result is a list holding exactly one video.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FeedsPostActivity.EXTRA_SELECTED_PATH, selected));
        finish();
    }
}
