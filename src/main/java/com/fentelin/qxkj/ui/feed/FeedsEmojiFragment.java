package com.fentelin.qxkj.ui.feed;

import com.rockerhieu.emojicon.EmojiconsFragment;

/**
 * The emoji keyboard of the post and comment screens: the library's pages of emoji grids with a
 * backspace key. Its host takes the emoji clicks (EmojiconGridFragment.OnEmojiconClickedListener)
 * and the backspace (OnReplyListener) and types them with input / backspace.
 */
public class FeedsEmojiFragment extends EmojiconsFragment {

    public interface OnReplyListener extends EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    }
}
