/*
 * Turns touches on a view laid over a remote player's picture into pointer, multi-touch and
 * command calls on an ILGPlayer. Each touch is checked against panelRect, a centred rectangle set
 * by setPanelSize. It is then converted to panel-relative coordinates, rotated in portrait, and
 * sent with the panel size, whose width and height are swapped in portrait. setViewDimension calls
 * rebuildViews, which recreates the children for the current InputMode: a sensor-driven
 * MotionController in VRMode, or in MouseMode a transparent KeyboardView, a cursor image, a
 * toolbar and a settings button. A repeating Timer hides the cursor after inactivity, and release
 * stops the sensors and cancels that timer.
 */
package com.pelvevik.control;

import android.content.Context;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvevik.device.sdk.DeviceSdkInstance;
import com.pelvevik.device.sdk.R;
import com.pelvevik.device.sdk.tools.FileLogger;
import com.pelvevik.lgplayer.ILGPlayer;
import com.pelvevik.utils.ImageLoaderInit;

import java.util.Timer;
import java.util.TimerTask;

public final class ControlView extends RelativeLayout implements View.OnTouchListener {
	public interface ViewEventListener{
		public void onTouchBlocked();
		public void onViewSized(int w,int h);
		public boolean isTouchBlocked();
	}

    public static enum InputMode{
        MouseMode,
        KeyBoardMode,
        VRMode
    }
	private static final String LOG_TAG = "com.pelvevik.control.a";
	private AudioManager audioManager = null;
	private Context context = null;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private ImageView cursorView = null;
	private KeyboardView keyboardView = null;
	private boolean cursorVisible = false;
	private ILGPlayer player = null;
	private boolean keyboardVisible = false;

    private MotionController motionController = null;


	private Timer hideCursorTimer = null;
    private long lastActivityTime = 0;
	private ImageButton settingsButton = null;
	private LinearLayout toolBar = null;
	private boolean multiTouchEnabled = false;
	private long lastTouchTime = 0;
	private boolean landscape = true;
	private boolean inputPaused = false;
	private ViewEventListener viewListener = null;
	private Handler handler = new Handler();
	private InputMode inputMode = InputMode.MouseMode;
	// Hides the cursor after 5 seconds without mouse activity
	private TimerTask hideCursorTask = new TimerTask(){
		@Override
		public void run() {
			long current = System.currentTimeMillis();
			if(current-lastActivityTime>5000L){
				lastActivityTime = current;
				// Timer threads must not touch views, so the hide is posted to handler, which
				// belongs to the thread that constructed this view.
				handler.post(hideCursorRunnable);
			}
		}
	 };
	 Runnable hideCursorRunnable= new Runnable() {
			@Override
			public void run() {
				try{
				  if(cursorView!=null&&cursorView.getVisibility()==View.VISIBLE){
					  cursorView.setVisibility(View.INVISIBLE);
				  }
				}catch (Exception e) {
					ImageLoaderInit.logInfo("hide cursor err:"+e.toString());
				}
			}
		};

	private View.OnClickListener toolBarClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The settings button only toggles the toolbar. The back, home and menu buttons each
			// send command 257 with arguments 4, 5 and 6, and the keyboard button opens the soft
			// keyboard.
			if(v==settingsButton){
				toggleToolBar();
			}else if(v.getId()==R.id.btn_back){
				player.sendCmd(257,4);
			}else if(v.getId()==R.id.btn_home){
				player.sendCmd(257,5);
			}else if(v.getId()==R.id.btn_menu){
				player.sendCmd(257,6);
			}else if(v.getId()==R.id.btn_keyboard){
				showKeyboard(true);
			}
		}
	};

	private float touchDownX = 0,touchDownY = 0;
	private RectF panelRect = new RectF();
	
	public long getLastTouchTime(){
		return lastTouchTime;
	}
	public ControlView(Context context, ILGPlayer player) {
		super(context);
		this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.context = context;
		this.player = player;
	    this.landscape = true;
	}

	protected void moveCursor(int x, int y) {
		// Only the placement is limited to the panel. A visible cursor is shown even when the
		// point lies outside the panel and its position is left unchanged.
		if(cursorView==null||!cursorVisible){
			return;
		}
		cursorView.setVisibility(VISIBLE);
		if (panelRect.contains(x,y)) {
		      setViewLayout(cursorView,x,y,20,32);
		}
	}

	public void setLastTouchTime(long time){
		this.lastTouchTime = time;
	}

	/**
	 * Replaces the layout params rather than editing them. RelativeLayout margins are what place
	 * the child at (l, t).
	 */
	protected void setViewLayout(View v,int l,int t,int w,int h){
		LayoutParams pCur = new LayoutParams(w,h);
		pCur.leftMargin = l;
		pCur.topMargin = t;
		v.setLayoutParams(pCur);
	}
	public void setInputMode(InputMode mode){
		this.inputMode = mode;
	}
	public void setViewListener(ViewEventListener listener){
		this.viewListener = listener;
	}
	public void setKeyboardVisible(boolean visible){
		this.keyboardVisible = visible;
	}
	
	private float toPanelX(float x,float y){
		// Landscape subtracts the panel's top-left corner. Portrait swaps the axes: the view's y
		// becomes the panel x.
		return landscape?(x - panelRect.left):(y - panelRect.top);
	}
	// In portrait the coordinates are rotated relative to the panel
	private float toPanelY(float x,float y){
		// With viewWidth 1080 and panelRect.left 0, a portrait touch at x=100 gives panel y
		// 1080-100-0 = 980.
		return landscape?(y - panelRect.top):(viewWidth -x -panelRect.left);
	}
	public void sendMouseKey(boolean down,int touchID, float x, float y) {
		 // Points outside the panel are dropped, and so is every point while the panel is empty,
		 // as it is after onSizeChanged until setPanelSize runs.
		 if(!panelRect.contains(x, y) || panelRect.width() <= 0 || panelRect.height() <= 0) {
		            return;
		 }
		 // Restarts the inactivity clock, so the cursor-hiding timer does not fire while input is
		 // flowing.
		 markActivity();
		 if(landscape){
			 player.mouseKey(down, touchID, toPanelX(x,y), toPanelY(x,y), panelRect.width(), panelRect.height());
		 }else{
			 // Portrait passes the height as the panel width, because toPanelX/toPanelY have
			 // already rotated the point into that frame.
			 player.mouseKey(down, touchID, toPanelX(x,y), toPanelY(x,y), panelRect.height(), panelRect.width());
		 }
	}

	public void noopMouseEvent(boolean keyDown, int touchID,int x, int y, int state){
		
	}

	boolean onTextInput(CharSequence text, int newCursorPosition){
		if(text.length()>0){
			ImageLoaderInit.logInfo("text:"+text.toString());
		}
		return true;
	}

	private void toggleToolBar(){
		// Anything other than VISIBLE, including the INVISIBLE state the toolbar is built with,
		// becomes VISIBLE on the first press.
		toolBar.setVisibility(toolBar.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
	}
	public void setInputPaused(boolean pause){
		this.inputPaused = pause;
	}
    private void markActivity(){
        lastActivityTime = System.currentTimeMillis();
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the player reference once the view leaves the window.
		player = null;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The old panel is discarded on every resize. If zoom is not allowed, the panel stays
		// empty until the listener or another caller sets a size.
		panelRect = new RectF();
		viewWidth = getWidth();
		viewHeight = getHeight();
        if(DeviceSdkInstance.allowZoom()){
        	// With zoom allowed, the panel is the whole view, since setPanelSize centres a
        	// rectangle of the view's own size at offset (0, 0).
        	setPanelSize(getWidth(),getHeight());
        }else if(viewListener!=null){
        	viewListener.onViewSized(getWidth(), getHeight());
        }

        FileLogger.logError(LOG_TAG, "onSizeChanged width * height="+getWidth()+" *"+getHeight());
	}
	public int getViewHeight(){
		return viewHeight;
	}
	public int getViewWidth(){
		return viewWidth;
	}
	public void sendMouseMotion(float rx,float ry){
		FileLogger.logError("ControlView","sendMouseMotion: rx="+rx+" , ry="+ry+" , "+panelRect.width()+", "+panelRect.height());
		if(!panelRect.contains(rx, ry) || panelRect.width() <= 0 || panelRect.height() <= 0) {
	                return;
		}
		markActivity();
		if(landscape){
			player.mouseMotion(toPanelX(rx,ry), toPanelY(rx,ry), panelRect.width(), panelRect.height());
	    }else{
	    	player.mouseMotion(toPanelX(rx,ry), toPanelY(rx,ry), panelRect.height(), panelRect.width());
	    }
	 }

	public void setPanelSize(int w, int h) {
		FileLogger.logError("ControlView","setPanelSize: w="+w+" , h="+h);
	    // Centres the panel in the current view size, so viewWidth/viewHeight must already be set.
	    // For a 1920x1080 view and a 1600x900 panel, x=160 and y=90, giving the rect (160, 90,
	    // 1760, 990).
	    int x = (viewWidth - w) / 2;
	    int y = (viewHeight - h) / 2;
	    panelRect.set(x, y, x+ w, y +h);
	}
	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
		FileLogger.logError(LOG_TAG, "setSupportMultiTouch isLandScape="+landscape);
	}
	public void setViewDimension(int w, int h) {
		// Overrides the sizes taken in onSizeChanged, then rebuilds the children for these
		// dimensions.
		this.viewWidth = w;
		this.viewHeight = h;
		FileLogger.logError(LOG_TAG, String.format("setViewDimension: view dimension = %dx%d",w,viewHeight));
		rebuildViews(w,h);
	}
	public void setCursorVisible(boolean visible){
		this.cursorVisible = visible;
		if(cursorView==null){
			return;
		}
		cursorView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}
	public void release(){
		if(motionController!=null){
			motionController.stopSensors();
			motionController = null;
		}
        try{
        	// The catch makes a second release, with hideCursorTimer already null, do nothing.
        	// Nulling the timer lets the next rebuildViews start a fresh one.
        	hideCursorTimer.cancel();
			hideCursorTimer = null;
        }catch (Exception e) {
		}
		
	}

	public void setMultiTouchEnabled(boolean multiTouch) {
		this.multiTouchEnabled = multiTouch;
		FileLogger.logError(LOG_TAG, "setSupportMultiTouch isSupportMultiTouch="+multiTouch);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastTouchTime = System.currentTimeMillis();
		// While the listener reports a block, the touch is reported back to it and never reaches
		// the player.
		if(viewListener!=null&&viewListener.isTouchBlocked()){
			viewListener.onTouchBlocked();
			return false;
		}
		if (multiTouchEnabled){
			// Multi-touch is forwarded only for events arriving from keyboardView. Events from
			// other views are left unhandled.
			if(v!=keyboardView){
				FileLogger.logError("ControlView","onTouch ： return"+event.getX() +" ,"+event.getY());
				return false;
			}
			int count = event.getPointerCount();
			// getAction keeps the pointer-index bits, so the player receives the raw combined
			// value. The single-touch path uses getActionMasked instead.
			int action = event.getAction();
			int x[] = new int[count];
			int y[] = new int[count];
			int k = 0;
			for (int i = 0; i < count; i++) {			
				event.getPointerId(i);
				float x0 = event.getX(i);
				float y0 = event.getY(i);
				
				// Only pointers inside a non-empty panel fill their slot in x/y. k counts them
				// against count.
				if ((panelRect.contains(x0, y0)) && panelRect.width() > 0 && panelRect.height() > 0){
					x[i] = (int)toPanelX(x0,y0);
					y[i] = (int)toPanelY(x0,y0);
					k++;
				}
			}
			// Only send when every pointer lies inside the panel
			if(k==count){
				FileLogger.logError(LOG_TAG, "send miltiTouch");
				if(landscape){
					player.pointsEvent(action, count, x, y, panelRect.width(), panelRect.height());
				}else{
					player.pointsEvent(action, count, x, y, panelRect.height(), panelRect.width());
				}
			}
			return true;
		}
		int count = event.getPointerCount();
		int action = event.getActionMasked();
		float x0 = event.getX();
		float y0 = event.getY();
		// With an empty panel this test is false, so the event goes on and
		// sendMouseKey/sendMouseMotion then drop it themselves.
		if ((!panelRect.contains(x0, y0)) && panelRect.width() > 0 && panelRect.height() >0 ){
			return false;
		}
		if(v==keyboardView){
			switch (action) {
				case MotionEvent.ACTION_DOWN:{
					FileLogger.logError(LOG_TAG,"x"+x0+",y="+y0);
					// Pointer id 1 is used for every single-touch press, move and release.
					sendMouseKey(true,1, x0, y0);
					break;
				}
				case MotionEvent.ACTION_MOVE:{
					if (count == 1){
						final int dx = (int)((double)35 * ImageLoaderInit.getDensity()); 
						if(Math.abs(x0 - touchDownX) > dx || Math.abs(y0 - touchDownY) > dx) {
	                     }
	                     sendMouseMotion(x0,y0);
					}
					break;
				}
				case MotionEvent.ACTION_UP:{
					sendMouseKey(false,1,x0,y0);
					break;
				}
			}
		    return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastTouchTime = System.currentTimeMillis();
		if(viewListener!=null&&viewListener.isTouchBlocked()){
			FileLogger.logError(LOG_TAG, "浮动窗在显示，禁止发送事件");
			viewListener.onTouchBlocked();
			return false;
		}
		if (multiTouchEnabled){
			int count = event.getPointerCount();
			// Unlike onTouch, this path accepts the event without checking which view it came
			// from.
			int action = event.getAction();
			int x[] = new int[count];
			int y[] = new int[count];
			int k = 0;
			for (int i = 0; i < count; i++) {			
				event.getPointerId(i);
				float x0 = event.getX(i);
				float y0 = event.getY(i);
				
				if ((panelRect.contains(x0, y0)) && panelRect.width() > 0 && panelRect.height() >0 ){
					x[i] = (int)toPanelX(x0,y0);
					y[i] = (int)toPanelY(x0,y0);
					k++;
				}
			}
			if(k==count){
				FileLogger.logError(LOG_TAG, String.format("send miltiTouch: %d*%d",viewWidth,viewHeight));
				if(landscape){
					player.pointsEvent(action, count, x, y, panelRect.width(), panelRect.height());
				}else{
					player.pointsEvent(action, count, x, y, panelRect.height(), panelRect.width());
				}
			}
			// The event is consumed even when some pointer fell outside the panel and nothing was
			// sent.
			return true;
	    }
		int count = event.getPointerCount();
		int action = event.getActionMasked();
		float x0 = event.getX();
		float y0 = event.getY();
		if ((!panelRect.contains(x0, y0)) && panelRect.width() > 0 && panelRect.height() > 0) {
			return false;
		}
	    switch (action) {
			case MotionEvent.ACTION_DOWN:{
				FileLogger.logError(LOG_TAG,"x"+x0+",y="+y0);

				sendMouseKey(true,1, x0, y0);
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				if (count == 1){
					final int dx = (int)((double)35 * ImageLoaderInit.getDensity());
					if(Math.abs(x0 - touchDownX) > dx || Math.abs(y0 - touchDownY) > dx) {
	                 }
					sendMouseMotion(x0,y0);
				}
				break;
		    }
			// A cancelled gesture is treated as a release, so the remote button does not stay
			// pressed.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:{
                sendMouseKey(false,1,x0,y0);
                break;
			}
		}
	    return true;
	}

	/**
	 * Clears all children; toolBar and settingsButton are built only when null and are added back
	 * on every rebuild, keeping their state.
	 */
	public void rebuildViews(int w, int h){
		// The old motion controller is stopped before the mode is checked, so switching away from
		// VRMode does not leave sensors running.
		removeAllViews();
		if(motionController!=null){
			motionController.stopSensors();
			motionController = null;
		}
		if(inputMode==InputMode.VRMode){
			motionController = new MotionController(player,getContext());
			motionController.startSensors();
		}else if(inputMode==InputMode.MouseMode){
				FileLogger.logError(LOG_TAG, "onDimensionChange");
                keyboardView = new KeyboardView(player,getContext());

                try {
                    // Fully transparent, yet still laid out over the whole view, so it keeps
                    // receiving touches and input focus.
                    keyboardView.setAlpha(0);
                } catch (Exception e) {
                }

                addViewAt(keyboardView, 0, 0, w, h);

				cursorView = new ImageView(getContext());	        
				cursorView.setImageResource(R.drawable.mouse32);
				// The cursor starts at the view centre at 20x32, the same size moveCursor uses
				// when placing it.
				addViewAt(cursorView,w/2,h/2,20,32);
				if(cursorVisible){
					cursorView.setVisibility(View.VISIBLE);
				}else{
					cursorView.setVisibility(View.INVISIBLE);
				}
				
				try{
					  // A TimerTask may be scheduled only once, so each new timer after a release
					  // gets a fresh task that runs hideCursorTask.
					  if(hideCursorTimer == null){
						  hideCursorTimer = new Timer();
						  hideCursorTimer.schedule(new TimerTask() {
							  @Override
							  public void run() {
								  hideCursorTask.run();
							  }
						  }, 1000L, 1000L);
					  }
				  }catch (Exception e) {
				}
				if(toolBar==null){
					toolBar = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_tool_bar, null);
					toolBar.setVisibility(GONE);
					toolBar.findViewById(R.id.btn_back).setOnClickListener(toolBarClickListener);
					toolBar.findViewById(R.id.btn_home).setOnClickListener(toolBarClickListener);
					toolBar.findViewById(R.id.btn_menu).setOnClickListener(toolBarClickListener);
					toolBar.findViewById(R.id.btn_keyboard).setOnClickListener(toolBarClickListener);
					toolBar.setVisibility(INVISIBLE);
				}
				// The toolbar is 45dp high across the full width. At density 2 that is w by 90 px.
				addViewAt(toolBar, 0, 0, w,(int)(45*ImageLoaderInit.getDensity()));
				if(settingsButton==null){
                    settingsButton = new ImageButton(getContext());
                    settingsButton.setBackgroundResource(R.drawable.drawable_btn_set);
					settingsButton.setOnClickListener(toolBarClickListener);
					settingsButton.setVisibility(GONE);
				}
                // A 40dp button whose left/top edge sits 45dp in from the right and bottom,
                // leaving a 5dp margin. At density 2 it is 80x80 px at (w-90, h-90).
                addViewAt(settingsButton, w-(int)(45*ImageLoaderInit.getDensity()), h-(int)(45*ImageLoaderInit.getDensity())
                        , (int)(40*ImageLoaderInit.getDensity()), (int)(40*ImageLoaderInit.getDensity()));
		}
	}
	protected void addViewAt(View v,int l,int t,int w,int h){
		// Null views are skipped, so a missing child does not stop the rest of the rebuild.
		if(v==null){
			return;
		}
		LayoutParams pCur = new LayoutParams(w,h);
		pCur.leftMargin = l;
		pCur.topMargin = t;
		addView(v,pCur);
	}

    public void showKeyboard(boolean s){
    	FileLogger.logError(LOG_TAG, "show="+s);
        if(keyboardView!=null) {
            keyboardView.showSoftKeyboard(s);
        } else {
        	FileLogger.logError(LOG_TAG, "panel is null");
        }
    }
}
