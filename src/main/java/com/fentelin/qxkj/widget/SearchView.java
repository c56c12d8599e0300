/*
 * Inflates a search box with a search button, and both the button and the keyboard's search action
 * call search(). search() trims the text and stores a non-empty word as a SearchCacheBean through
 * ClassRepository. When a history adapter is set, it moves the word to the top of that list. Then
 * it passes the text to the callback. Text edits are forwarded unchanged to the OnTextChanged
 * listener.
 */
package com.fentelin.qxkj.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.dao.model.SearchCacheBean;
import com.fentelin.qxkj.server.ClassRepository;
import com.fentelin.qxkj.ui.school.adapter.SearchHistoryAdapter;

/**
 * Search box with a search button. A search (button or the keyboard's search key) saves the word in the search
 * history of its type, puts it on top of the history list, and hands it to the callback.
 */
public class SearchView extends LinearLayout {

    private EditText searchEdit;
    /**
     * This is stored with every saved word. It is 0 until setSearchType is called.
     */
    private int searchType;
    /**
     * This is optional. Without it the word is still saved, but no list on screen is updated.
     */
    private SearchHistoryAdapter historyAdapter;
    private OnSearchCallback onSearchCallback;
    private OnTextChanged onTextChanged;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_search_view, this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        // The search button and the keyboard's search action both go through search(), so they
        // save and report the same way.
        findViewById(R.id.tv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is read at each edit, so one set after construction still receives
                // edits.
                if (onTextChanged != null) {
                    onTextChanged.textChange(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void search() {
        // Surrounding spaces are trimmed, so "  java " is saved and reported as "java".
        String text = searchEdit.getText().toString().trim();
        // Blank input is not saved, but it still reaches the callback below as "".
        if (!text.isEmpty()) {
            SearchCacheBean history = new SearchCacheBean(text, System.currentTimeMillis(), searchType);
            // The current time is saved with the word, along with the type set through
            // setSearchType.
            ClassRepository.getInstance().saveSearchHistory(history);
            if (historyAdapter != null) {
                // Removing the equal entry first keeps a word that is searched again from showing
                // up twice, then it is inserted at position 0.
                historyAdapter.getDatas().remove(history);
                historyAdapter.add(0, history);
                historyAdapter.notifyDataSetChanged();
            }
        }
        // The callback is called for every search, empty or not.
        if (onSearchCallback != null) {
            onSearchCallback.searchCallback(text);
        }
    }

    public void setSearchText(String text) {
        searchEdit.setText(text);
        // The cursor moves to the end of the set text, ready for further typing.
        searchEdit.setSelection(searchEdit.length());
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setSearchHint(int hint) {
        searchEdit.setHint(hint);
    }

    /**
     * The adapter's list is changed directly by search(), so this should be the adapter of the
     * history list on screen.
     */
    public void setHistroyAdapter(SearchHistoryAdapter historyAdapter) {
        this.historyAdapter = historyAdapter;
    }

    public void setOnSearchCallback(OnSearchCallback onSearchCallback) {
        this.onSearchCallback = onSearchCallback;
    }

    public void setOnTextChanged(OnTextChanged onTextChanged) {
        this.onTextChanged = onTextChanged;
    }

    public interface OnSearchCallback {
        void searchCallback(String text);
    }

    public interface OnTextChanged {
        void textChange(CharSequence s, int start, int before, int count);
    }
}
