/*
 * Serves as the input-method target for the remote player. onCreateInputConnection gives the soft
 * keyboard a KeyboardInputConnection. That connection forwards committed text with sendText and
 * turns enter and delete into command 258 through sendKeyCode. showSoftKeyboard opens or closes
 * the keyboard for this view. After detaching, the player is null, so sendKeyCode only logs and
 * commitText forwards nothing.
 */
package com.pelvevik.control;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.pelvevik.device.sdk.tools.FileLogger;
import com.pelvevik.lgplayer.ILGPlayer;

public class KeyboardView extends ImageView{
	private final String logTag = "b";
	private ILGPlayer player;
	private InputMethodManager inputMethodManager = null;
	public KeyboardView(ILGPlayer player ,Context context) {
		super(context);
		this.player=player;
		initInput();
	}
	
	private void initInput (){
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The view takes focus at construction so that the input method attaches to it when shown.
		requestFocus();
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	class KeyboardInputConnection extends BaseInputConnection{
        String composition = "";
        SpannableStringBuilder spannableText = null;
        public KeyboardInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
		}
        public boolean commitText(CharSequence inText, int newCursorPosition) {
            if (player !=null){
               // Each commit is sent whole as a string. The base class then handles the same text
               // as well.
               player.sendText(inText.toString());
            }
			return super.commitText(inText, newCursorPosition);
        }

        @Override
		public boolean deleteSurroundingText(int leftLength, int rightLength) {
			FileLogger.logError(logTag, "beforeLength="+leftLength+",afterLength="+rightLength);
			// Input methods that delete by surrounding text rather than by key event still send
			// remote key 1.
			sendKeyCode(1);
			return super.deleteSurroundingText(leftLength, rightLength);
				
		}
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if(event.getAction()==KeyEvent.ACTION_DOWN){
				FileLogger.logError(logTag, "keyCode="+event.getKeyCode());
				// Remote key codes: 2 for enter, 1 for delete
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_ENTER:{
					sendKeyCode(2);
					break;
				}
				case KeyEvent.KEYCODE_DEL:{
					// Delete falls through into default, which only breaks, so nothing extra runs.
					sendKeyCode(1);
				}
				default:
					break;
				}
			}
			return super.sendKeyEvent(event);
		}
    };
	private void sendKeyCode(int keyCode){
		FileLogger.logError(logTag, "send keycode="+keyCode);
		if(player!=null){
			player.sendCmd(258, keyCode);
		}else{
			FileLogger.logError(logTag, "mPlayer is null");
		}
	}
	/**
	 * 显示或者隐藏输入法
	 */
	public void showSoftKeyboard(boolean show) {
			FileLogger.logError(logTag, "show="+show);
			if(inputMethodManager==null){
				inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			if(show) {
				// showSoftInput needs this view to hold focus, which initInput requested.
				inputMethodManager.showSoftInput(this, 0);// 显示
			}else{
				inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);// 隐藏
			}
	}
    
    /**
     * 判断系统软件盘是否已经弹出...
     * @return true：已经弹出软键盘
     */
    protected boolean isKeyboardHidden() {
        Rect r = new Rect();
        boolean keyboardVisible = getGlobalVisibleRect(r);
        if(keyboardVisible) {
				FileLogger.logError(logTag, "rect.width()="+r.width()+","+r.height());
				FileLogger.logError(logTag, "rect.width()="+this.getMeasuredWidth()+","+this.getMeasuredHeight());
            // Returns false only when the on-screen visible rect covers the full measured size. A
            // partly covered or off-screen view reports true.
            if(r.width() >= this.getMeasuredWidth() && r.height() >= this.getMeasuredHeight()) {
                return !keyboardVisible;
            }
        }
        return true;
    }
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType |= InputType.TYPE_CLASS_TEXT;
        // No extract UI stops the keyboard from taking over the whole screen in landscape.
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;

        outAttrs.actionLabel = null;
        outAttrs.hintText = "Insert text";
        outAttrs.initialCapsMode = 0;

        // -1 tells the input method that no selection position is known.
        outAttrs.initialSelStart = -1;
        outAttrs.initialSelEnd = -1;
        outAttrs.label = "hello";
        return new KeyboardInputConnection(this, true);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		inputMethodManager = null;
		player = null;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldh) {
		super.onSizeChanged(w, h, oldW, oldh);
		FileLogger.logError(logTag, "w----"+w+"\nh-----"+h+"\noldW-----"+oldW+"\noldh----"+oldh);
		if(oldW!=0&&oldh!=0){
			 // A shrinking height is taken as the soft keyboard opening, but the result is only
			 // logged.
			 boolean mShowKeyboard = h<oldh;
			 FileLogger.logError(logTag, "mShowKeyboard-----      "+mShowKeyboard);
		}
	}

}
