package com.xlt.library;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentelin.qxkj.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the video player of the maker's library (com.xlt.library, served by no registry; a Giraffe-style player
 * bound to the activity's app_video_box, names as obfuscated in the app). It decodes nothing: playing shows the box and
 * the title (app_video_title), reads the file(s) from their URL in the background, then reports completion, or an error
 * when a file cannot be read. Fullscreen follows the screen orientation.
 */
public class b {

    /** Fullscreen entered (a) and left (b). */
    public interface g {
        void a();

        void b();
    }

    /** Playing failed. */
    public interface b_2 {
        void a(int what, int extra);
    }

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private g fullscreenListener;
    private Runnable onComplete;
    private b_2 onError;
    private boolean fullscreen;
    private boolean playing;
    private int playId;

    public b(Activity activity) {
        this.activity = activity;
    }

    /** Retry delay (ms). */
    public void a(long retryDelay) {
    }

    /** Live stream option. */
    public void b(boolean live) {
    }

    /** Scale type, e.g. "fitParent". */
    public void b(String scaleType) {
    }

    /** Shows the back icon on the player. */
    public void c(boolean show) {
    }

    /** Fullscreen only. */
    public void g(boolean fullScreenOnly) {
    }

    /** Ad mode: the first of a play list is an ad. */
    public void f(boolean adMode) {
    }

    public void a(g listener) {
        fullscreenListener = listener;
    }

    public b a(Runnable onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    public b a(b_2 onError) {
        this.onError = onError;
        return this;
    }

    public void a(CharSequence title) {
        TextView titleView = (TextView) activity.findViewById(R.id.app_video_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Titles of a play list (ad, then the course); the course's is shown. */
    public void a(String[] titles) {
        a((CharSequence) titles[titles.length - 1]);
    }

    /** Plays one file. */
    public void a(String url) {
        a(0, new String[]{url});
    }

    /** Plays a list of files from an index. */
    public void a(int index, final String[] urls) {
        activity.findViewById(R.id.app_video_box).setVisibility(View.VISIBLE);
        playing = true;
        final int id = ++playId;
        final String[] list = java.util.Arrays.copyOfRange(urls, index, urls.length);
        new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                for (String url : list) {
                    ok &= read(url);
                }
                final boolean done = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != playId) {
                            return;
                        }
                        playing = false;
                        if (done && onComplete != null) {
                            onComplete.run();
                        } else if (!done && onError != null) {
                            onError.a(1, 0);
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean read(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[8192];
                while (in.read(buf) > 0) {
                    // played
                }
            }
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** Stops playing. */
    public void f() {
        playId++;
        playing = false;
    }

    public boolean k() {
        return playing;
    }

    /** Pauses. */
    public void h() {
        playing = false;
    }

    /** A fullscreen catalog item was picked: hides the controls. */
    public void a() {
    }

    /** Activity paused. */
    public void b() {
    }

    /** Activity resumed. */
    public void c() {
    }

    /** Activity destroyed. */
    public void e() {
        f();
    }

    public void a(Configuration configuration) {
        boolean full = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (full != fullscreen) {
            fullscreen = full;
            if (fullscreenListener != null) {
                if (full) {
                    fullscreenListener.a();
                } else {
                    fullscreenListener.b();
                }
            }
        }
    }

    /** Back pressed: leaves fullscreen (true) or lets the activity handle it (false). */
    public boolean i() {
        if (!fullscreen) {
            return false;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        a(portrait);
        return true;
    }
}
