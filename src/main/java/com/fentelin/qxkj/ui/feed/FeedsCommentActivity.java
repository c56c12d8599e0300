/*
 * Shows a comment input screen over a feed, opened through start with a PostToParam that carries
 * the post id, an optional reply target and a height value. onCreate reads that parameter back
 * from the intent and wires the emoji input panel. It also reports layout resizes as ItemEvent
 * offsets on the EventBus. Tapping the comment button sends a CommentInfo through CircleApi and
 * closes the screen at once; the response callback later posts a CommentEvent or shows the error.
 * Emoji clicks from the grid are routed into the same edit text that the submit step reads.
 */
package com.fentelin.qxkj.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.widget.ResizeRelativeLayout;
import com.fentelin.qxkj.event.CommentEvent;
import com.fentelin.qxkj.event.ItemEvent;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.CommentInfo;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.ui.feed.adapter.EmojiInputPanel;

import org.greenrobot.eventbus.EventBus;

public class FeedsCommentActivity extends BaseCompatActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, FeedsEmojiFragment.OnReplyListener {
    public static final String FEED_INFO_KEY = "key_feed_info";
    public static final String COMMENT_ID_KEY = "key_comment_id";
    public static final String USER_ID_KEY = "key_user_id";
    public static final String USER_NAME_KEY = "key_user_name";
    public static final String DTYPE_KEY = "key_dtype";
    public static final String HEIGHT_KEY = "key_height";
    private static final String TAG = FeedsCommentActivity.class.getSimpleName();
    private PostToParam postParam;
    /**
     * True only when the parameter carries a non-empty name, as set in onCreate; it decides
     * whether the comment addresses commentUID or passes 0L.
     */
    private boolean hasReplyTarget = false;
    private EmojiInputPanel inputHolder;

    /**
     * Nothing is launched when param is null or its tid is zero or negative, and the extra key
     * must match the one onCreate reads.
     */
    public static void start(Context context, PostToParam param) {
        if (param != null && param.tid > 0) {
            Intent intent = new Intent(context, FeedsCommentActivity.class);
            intent.putExtra("key_post_to", param);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds_comment);

        Intent intent = getIntent();
        if (intent != null) {
            postParam = intent.getParcelableExtra("key_post_to");
        }

        // Without the parameter there is no post to comment on, so the activity closes before the
        // view wiring below, which dereferences postParam.
        if (postParam == null) {
            finish();
            return;
        }

        View parent = findViewById(R.id.root);
        inputHolder = new EmojiInputPanel(parent);
        // When the panel reports the keyboard hidden, the screen closes with no transition
        // animation, the same way onBackPressed does.
        inputHolder.setPanelListener(new EmojiInputPanel.OnKeyboardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                FeedsCommentActivity.this.hideKeyboard(inputHolder.inputEditText);
                FeedsCommentActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });

        ResizeRelativeLayout resizeRelativeLayout = (ResizeRelativeLayout) parent.findViewById(R.id.chat_resize_panel);
        // Reports the new panel offset so the feed list can scroll the commented item into view
        resizeRelativeLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void OnResizeRelative(int l, int t, int r, int b) {
                // Only positive top offsets are reported, as a delta from the stored height: for
                // example, t of 900 with height 600 posts 300.
                if (t > 0) {
                    EventBus.getDefault().post(new ItemEvent(postParam.circleId, postParam.guid,
                            "", t - postParam.height));
                }
            }
        });
        findViewById(R.id.comment).setOnClickListener(this);
        hasReplyTarget = !TextUtils.isEmpty(postParam.name);
        // With a name, the hint is the reply prompt formatted with that name; otherwise it is the
        // plain comment hint.
        inputHolder.inputEditText.setHint(TextUtils.isEmpty(postParam.name) ?
                getResources().getString(R.string.comment) :
                getResources().getString(R.string.comment_comment_hint, postParam.name));
        inputHolder.inputEditText.setText("");
        inputHolder.inputEditText.requestFocus();
        parent.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(inputHolder.inputEditText);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comment) {
            String msg = inputHolder.inputEditText.getText().toString();
            // Whitespace-only text is ignored before any progress indicator or request: for
            // example, "   " trims to length 0.
            if (msg.trim().length() == 0) {
                return;
            }
            showProgress(R.string.commenting);
            final CommentInfo info = new CommentInfo(postParam.tid,
                    hasReplyTarget ? postParam.commentUID : 0L, msg);
            CircleApi.postComment(info, new ResponseCallback() {
                @Override
                public void onResponse(Object data, ApiError error) {
                    handleCommentResponse((CommentInfo) data, error);
                }

                public void handleCommentResponse(CommentInfo info, ApiError error) {
                    dismissProgress();
                    // A null error together with a null result shows nothing; only the error
                    // branch produces a toast.
                    if (error == null && info != null) {
                        EventBus.getDefault().post(new CommentEvent(info));
                    } else if (error != null) {
                        showShortToast(error.getErrorMessage());
                    }
                }
            });
            // The screen closes without waiting for the response. The callback dismisses the
            // progress indicator and hands the saved comment to the screens showing the feed, or
            // shows why it failed.
            onBackPressed();
        }
        // Taps on the root view dismiss the screen the same way the back key does.
        if (id == R.id.root) {
            onBackPressed();
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Emoji insertion and deletion go through the FeedsEmojiFragment helpers, so the edit text
        // read on submit contains them.
        FeedsEmojiFragment.input(inputHolder.inputEditText, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        FeedsEmojiFragment.backspace(inputHolder.inputEditText);
    }
}
