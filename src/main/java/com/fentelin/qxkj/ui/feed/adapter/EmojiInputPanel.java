/*
 * Switches a chat input area between the soft keyboard and an emoji panel by watching the height
 * of a ResizeRelativeLayout. OnResizeRelative works out from each height change whether the
 * keyboard appeared or went away. It records the first shrunken height as keyboardHeight and sizes
 * emojiTopContainer to match. A tap on the emoji button while the keyboard is up sets
 * emojiRequested and hides the keyboard, so the next resize opens the emoji panel instead of
 * reporting a hidden keyboard to the listener. View changes are posted to a Handler as Runnables
 * rather than made inside the resize callback.
 */
package com.fentelin.qxkj.ui.feed.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.widget.ResizeRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class EmojiInputPanel implements View.OnClickListener, ResizeRelativeLayout.OnResizeRelativeListener {
	// 表情/键盘切换按钮
	private Button emojiButton;  
	
	// 表情容器顶部
	private View emojiTopContainer;
	// 输入框
	public EmojiconEditText inputEditText;
	// 聊天输入容器
	private View inputPanel;
	// 聊天表情容器
	private View emojiPanel;
	// 输入容器
	private ResizeRelativeLayout inputContainer;

	private View emojiContainer;  
	
	// 是否请求显示表情框(用于区分，是由表情框弹出还是键盘弹出)
	private boolean emojiRequested = false;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * panel.
     */
    private Handler handler = new Handler();
    /** 键盘弹出时输入容器的高度 */
    public int keyboardHeight = 0;
    /**
     * This is the height that emojiTopContainer is capped at when the emoji panel opens. It is
     * computed once, on the first resize treated as a hidden keyboard, as that height minus the
     * height_250 dimension.
     */
    private int panelHeight;
    /**
     * Recomputed on every resize; onClick reads it to decide whether the emoji button hides or
     * shows the keyboard.
     */
    boolean keyboardShown = false;
    private InputMethodManager inputMethodManager;
    /**    
     * 显示表情容器  
     */  
    private Runnable showEmojiContainerTask = new Runnable() {    
        @Override    
        public void run() {    
        	emojiContainer.setVisibility(View.VISIBLE);
        	emojiContainer.requestLayout();
        	// The emoji panel is made invisible rather than gone, so it still takes up its layout
        	// space.
        	emojiPanel.setVisibility(View.INVISIBLE);
        }    
    };
    
    /**  
     * 显示表情面板  
     */  
    private Runnable showEmojiPanelTask = new Runnable() {    
        @Override    
        public void run() {    
        	// The request is cleared here as well as after posting, so a panel shown by this task
        	// never leaves a pending request.
        	emojiRequested = false;
        	emojiPanel.setVisibility(View.VISIBLE);
        	emojiContainer.requestLayout();
        }    
    }; 

    private Runnable hideEmojiPanelTask = new Runnable() {    
        @Override    
        public void run() {    
        	emojiPanel.setVisibility(View.GONE);
        	emojiContainer.setVisibility(View.VISIBLE);
        }    
    }; 
    
    private Runnable showKeyboardTask = new Runnable() {    
        @Override    
        public void run() {
        	// The emoji panel is hidden before focusing the input and asking for the keyboard,
        	// which arrives after showSoftInput2's delay.
        	emojiPanel.setVisibility(View.GONE);
        	emojiContainer.setVisibility(View.VISIBLE);
        	inputEditText.requestFocus();
        	showSoftInput2(inputEditText);
        }    
    };
    
	public EmojiInputPanel(View root) {
		inputEditText = (EmojiconEditText) root.findViewById(R.id.et_content);
		inputMethodManager = (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		emojiButton = (Button) root.findViewById(R.id.ib_emoji);
		emojiButton.setOnClickListener(this);
		emojiPanel = (View) root.findViewById(R.id.chat_emoji_panel);
		emojiPanel.setOnClickListener(this);
		inputPanel = root.findViewById(R.id.chat_input_panel);
		inputPanel.setOnClickListener(this);
		inputContainer = (ResizeRelativeLayout) root.findViewById(R.id.input_container);
		emojiContainer = (View) root.findViewById(R.id.emoji_container);
		inputContainer.setOnResizeRelativeListener(this);
		emojiTopContainer = root.findViewById(R.id.emoji_top_container);
	}
	
	public void postHideEmojiPanel(){
    	handler.post(hideEmojiPanelTask);
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		handler.post(showKeyboardTask);
	}
    
	
    public boolean isEmojiPanelShowing() {
    	return emojiPanel.getVisibility() == View.VISIBLE;
    }
	private OnKeyboardHiddenListener panelListener;
	
	public void setPanelListener(OnKeyboardHiddenListener panelListener) {
		this.panelListener = panelListener;
	}
	
	public interface OnKeyboardHiddenListener {
		void onKeyboardHidden();
	}

	@Override
	public void OnResizeRelative(int w, int h, int oldw, int oldh) {
		// Each call starts from "hidden" and the chain below decides. A shrinking height always
		// counts as shown, and the first shrink from a known old height is stored as
		// keyboardHeight. For example, a change from 1200 to 700 stores 700 and counts as shown. A
		// later change back to 1200 is above 700, so it counts as hidden, while a non-shrinking
		// change that ends at or below 700 counts as shown.
		keyboardShown = false;
		if (h < oldh && oldh > 0 && keyboardHeight == 0) {
			keyboardHeight = h;
		}
		if (h < oldh) {
			keyboardShown = true;
		} else if (oldh == 0) {
			return;
		} else if (h > keyboardHeight || keyboardHeight == 0) {
			// 隐藏虚拟键盘(虚拟键盘一般是等于键盘高度)
		} else {
			keyboardShown = true;
		}
		if (keyboardShown) {		
			ViewGroup.LayoutParams layoutParams = emojiTopContainer.getLayoutParams();
			// The layout update and container task run only when the height differs or the
			// container is not visible.
			if (layoutParams.height != h || emojiContainer.getVisibility() != View.VISIBLE) {
				layoutParams.height = h;
				emojiTopContainer.setLayoutParams(layoutParams);
				handler.post(showEmojiContainerTask);
			}
			emojiButton.setBackgroundResource(R.drawable.post_type_emoji);
		} else {
			if (panelHeight == 0) {
				panelHeight = h - emojiContainer.getResources().getDimensionPixelSize(R.dimen.height_250);
			}
			// Without a pending emoji request, a hidden keyboard is just reported to the listener,
			// if one is set, and the emoji panel is left alone.
			if (!emojiRequested) {
				if (panelListener != null) {
					panelListener.onKeyboardHidden();
				}
				return;
			}
			
			emojiButton.setBackgroundResource(R.drawable.post_type_keyboard);
			ViewGroup.LayoutParams layoutParams = emojiTopContainer.getLayoutParams();
			// The top container is only lowered to panelHeight and is never raised here.
			if (layoutParams.height > panelHeight) {
				layoutParams.height = panelHeight;
				emojiTopContainer.setLayoutParams(layoutParams);
			}
			handler.post(showEmojiPanelTask);
			emojiRequested = false;
		}
	}
	
    protected void showSoftInput2(final EditText et) {    
    	// A one-shot Timer waits 100 ms, cancels itself and asks for the keyboard on the Timer's
    	// own thread, not through the Handler.
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask() {    
            public void run() {    
                timer.cancel();
                InputMethodManager imm = (InputMethodManager)et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
                imm.showSoftInput(et, 0);   
            }    
        },100);    
    }
    
    protected void hideSoftInput(View et) { 
    	inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0); 
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_emoji) {
			// While the keyboard is up, the tap records an emoji request before hiding it, so the
			// resize that follows opens the emoji panel; otherwise the keyboard is requested.
			if (keyboardShown) {
				emojiRequested = true;
				hideSoftInput(inputEditText);
			} else {
				showSoftInput2(inputEditText);
			}
			if( !inputEditText.hasFocus()){
				inputEditText.requestFocus();
			}
		}
	}

	/**
	 * emojiRequested is not set here, so a resize caused by hiding the keyboard reports a hidden
	 * keyboard to the listener.
	 */
	public void closeEmojiContainer() {
		emojiContainer.setVisibility(View.GONE);
		hideSoftInput(inputEditText);
	}
}
