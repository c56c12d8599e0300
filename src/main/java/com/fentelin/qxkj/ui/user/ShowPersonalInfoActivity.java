/*
 * Displays the name and avatar URL that start passes as intent extras; nothing is fetched from the
 * server.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;

/**
 * A person met in a circle: their picture and name.
 */
public class ShowPersonalInfoActivity extends BaseCompatActivity {

    public static void start(Context context, long uid, String name, String avatar) {
        Intent intent = new Intent(context, ShowPersonalInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_personal_info);
        ((TextView) findViewById(R.id.user_name)).setText(getIntent().getStringExtra("name"));
        // Universal Image Loader fetches the avatar asynchronously into user_logo and uses the
        // shared default user-image display options.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("avatar"),
                (ImageView) findViewById(R.id.user_logo), ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
    }
}
