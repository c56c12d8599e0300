/*
 * Plays the media path given in the intent inside the app_video_box view, using a player object
 * from an external library. onCreate makes the box visible, configures the player, and only then
 * passes it the path. Pause, resume, destroy, configuration changes and back presses are forwarded
 * to the player, a Runnable handed to it finishes the activity, and another listener shows the
 * player error tip as a toast.
 */
package com.fentelin.qxkj.ui.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.AppLogger;

/**
 * @ 播放器
 */
public class PlayerActivity extends BaseCompatActivity {

    /**
     * path is the only extra; it is logged and passed to the player unchanged.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    /**
     * Created in initPlayer; the lifecycle methods check for null before using it.
     */
    private com.xlt.library.b player;

    public static final String EXTRA_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        findViewById(R.id.app_video_box).setVisibility(View.VISIBLE);
        initPlayer();
        playFromIntent();
    }

    private void playFromIntent() {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // Writes the received path to the debug log before playback starts.
        AppLogger.d("path==>" + path);
        player.a(path);
    }

    private void initPlayer() {
        player = new com.xlt.library.b(this);
        player.a(5000L);
        player.b(false);
        player.b("fitParent");
        player.c(true);
        player.g(true);
        // Both callbacks of this listener are left empty.
        player.a(new com.xlt.library.b.g() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }
        });

        // The setter returns an object on which the next listener is set, so the two calls are
        // chained.
        player.a(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }).a(new com.xlt.library.b.b_2() {

            @Override
            public void a(int what, int what2) {
                showShortToast(getString(R.string.player_text_error_tips));
            }
        });

    }

    /**
     * Forwarded to the player after the platform pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null)
            player.b();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null)
            player.c();
    }

    @Override
    protected void onDestroy() {
        // Forwarded to the player before the activity itself is destroyed.
        if (player != null)
            player.e();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null)
            player.a(newConfig);
    }

    @Override
    public void onBackPressed() {
        // When player.i() returns true the back press is consumed and the activity stays open.
        if (player != null && player.i())
            return;
        super.onBackPressed();
    }
}
