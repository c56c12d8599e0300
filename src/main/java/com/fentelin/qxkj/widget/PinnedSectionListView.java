package com.fentelin.qxkj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of sections and their rows (the course catalogue). No adapter here marks a view type as a
 * pinned section, so it lists its rows as a plain ListView does.
 */
public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
