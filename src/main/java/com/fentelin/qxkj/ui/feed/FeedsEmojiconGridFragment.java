/*
 * Wraps the library emoji grid so each tapped emoji is also saved to an EmojiconRecents store
 * handed in at creation. newInstance puts the emoji array and system-defaults flag into the
 * arguments Bundle but keeps the recents store only in a field, so it is gone whenever the
 * fragment is rebuilt from its arguments alone.
 */
package com.fentelin.qxkj.ui.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * 表情列表
 */
public class FeedsEmojiconGridFragment extends EmojiconGridFragment {

	private static final String ARG_EMOJICONS = "emojicons";
	private static final String ARG_USE_SYSTEM_DEFAULTS = "useSystemDefaults";

	private EmojiconRecents				recents;

	/**
	 * Public no-argument constructor, which Android needs to re-create the fragment; only
	 * newInstance also sets the recents store.
	 */
	public FeedsEmojiconGridFragment() {
	}

	public static FeedsEmojiconGridFragment newInstance(Emojicon[] emojicons,
			EmojiconRecents recents) {
		// Uses false for useSystemDefaults.
		return newInstance(emojicons, recents, false);
	}

	public static FeedsEmojiconGridFragment newInstance(Emojicon[] emojicons,
			EmojiconRecents recents, boolean useSystemDefaults) {
		FeedsEmojiconGridFragment instance = new FeedsEmojiconGridFragment();
		Bundle b = new Bundle();
		b.putSerializable(ARG_EMOJICONS, emojicons);
		b.putBoolean(ARG_USE_SYSTEM_DEFAULTS, useSystemDefaults);
		// Only the array and the flag go into the arguments; recents is set straight on the
		// instance and is not saved with them.
		instance.setArguments(b);
		instance.setRecents(recents);
		return instance;
	}

	private void setRecents(EmojiconRecents recents) {
		this.recents = recents;
	}

	/**
	 * The base grid keeps its own recents, which newInstance here cannot set, so the tapped emoji
	 * is recorded in this one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// recents is null when the fragment was made without newInstance, and then the click is
		// only passed to the base grid.
		if (recents != null) {
			recents.addRecentEmoji(view.getContext(), (Emojicon) parent.getItemAtPosition(position));
		}
	}

}
