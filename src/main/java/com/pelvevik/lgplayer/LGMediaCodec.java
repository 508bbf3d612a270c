/*
 * Decodes a video stream with Android MediaCodec straight onto a Surface. init builds the format,
 * setExtra can add format entries, and start configures the decoder on a surface and launches a
 * render thread. write feeds encoded frames, setSurface reconfigures onto a new surface, and stop
 * ends the thread and releases the decoder. The render thread and the caller of write share
 * media_codec.
 */
package com.pelvevik.lgplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;

public class LGMediaCodec {
	private MediaFormat media_fmt = null;
	private MediaCodec media_codec = null;
	private Surface m_surface = null;
	private ByteBuffer[] inputVBuffers = null;
	private Context context;
	private Thread renderThread;
	private boolean quitVideoRenderer = false;
	private boolean bNeedReconfigDecoder;
	private boolean renderStart;
	private WindowManager windowMgr = null;
	/**
	 * Screen size in pixels read at construction, left at 0 if no window manager is available;
	 * init uses it to size decoder input.
	 */
	private int winX = 0;
	private int winY = 0;
	public LGMediaCodec(Context ctx)
	{
		context = ctx;
		renderThread = null;
		bNeedReconfigDecoder = false;
		renderStart = false;
		windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if(windowMgr!=null){
			DisplayMetrics dm = new DisplayMetrics();
			windowMgr.getDefaultDisplay().getMetrics(dm);
			winX = dm.widthPixels;
			winY = dm.heightPixels;
		}
	}
	/**
	 * True once configure and start succeeded. reconfig uses it to stop the codec first, because
	 * MediaCodec can only be configured while stopped.
	 */
	private boolean bConfigMediaCodec = false;
	
	private native void update();
	private void renderLoop(){
		long start = System.currentTimeMillis();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int status;
		while( !Thread.interrupted() && !quitVideoRenderer ) {
			try {
				// Waits up to 100000 microseconds, which is 0.1 s, for a decoded frame, so the
				// loop checks its quit flag about ten times a second while idle.
				status = media_codec.dequeueOutputBuffer(info, 100000);
				if( status >= 0 ) {
					int cached = status;
					// Drains every frame already waiting and releases all but the newest without
					// rendering. With three ready frames, the first two are dropped and only the
					// third is shown, so the display never falls behind.
					while (true) {
						cached = media_codec.dequeueOutputBuffer(info, 0);
						if (cached < 0) {
							break;
						} else {
							media_codec.releaseOutputBuffer(status, false);
							status = cached;
						}
					}
					media_codec.releaseOutputBuffer(status, true); //将最新的image数据显示在configure时的surface上面
					// Native update runs once per frame actually rendered.
					update();
				}else if(status==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
					LGUtil.L("output Format: "+media_codec.getOutputFormat());
				}
			}
			catch(Exception e) {
				// An error is logged only when more than 3 s passed since the previous error or
				// loop start. Because start is reset on every error, a steady burst of errors each
				// under 3 s apart stays silent.
				long now = System.currentTimeMillis();
				if(now - start > 3000){
					LGUtil.L("render err: "+e.toString());
				}
				start = now;
			}
		}
	}
	private int startRender() {
		// Any earlier render thread is stopped and joined first, so at most one render loop is
		// running.
		stopRender();
		if (renderThread == null) {
			quitVideoRenderer = false;
			renderThread = new Thread(new Runnable() {
				public void run() {
					renderLoop();
				}
			});
			LGUtil.L("==========startRender=========");
			renderThread.start();
			renderStart = true;
		}
		return 0;
	}
	private int stopRender() {
		quitVideoRenderer = true;
		if (renderThread != null) {
			if (renderThread.isAlive()) {
				renderThread.interrupt();
				try {
					renderThread.join();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			renderThread = null;
		}
		return 0;
	}
	
	public int init(String mime,int width,int height){
		media_fmt = MediaFormat.createVideoFormat(mime, width, height);
		String s;
		if( null==media_fmt )
			s ="create video mediaformat failed.";
		else
			s="create video mediaformat success ["+mime+"@"+Integer.toString(width)+"x"+Integer.toString(height)+"]";
		LGUtil.L(s);
		if( null!=media_fmt ){
			// Caps input buffer size at screen pixels, for example 1080 x 1920 gives 2073600
			// bytes; it is 0 when the screen size was not read.
			media_fmt.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, (winX*winY));
		}
		return (null!=media_fmt)?0:-1;
	}	
	public int reconfig(Surface surface) {
		if( null==media_fmt )
			return -1;

		if( null==media_codec ) {
			try {
				// The decoder is created once and reused by later reconfig calls until stop sets
				// it back to null.
				media_codec = MediaCodec.createDecoderByType(media_fmt.getString(MediaFormat.KEY_MIME));
			}
			catch(Exception e) {
				LGUtil.L("create video decoder err:"+e.toString());
				e.printStackTrace();
			}
			if( null==media_codec ) {
				LGUtil.L("video decoder created failed!!!");
				return -1;
			}
		}
		if(bConfigMediaCodec)
		{
			media_codec.stop();
		}

		try{
			media_codec.configure(media_fmt, surface, null, 0);
		} catch (Exception e) {
			LGUtil.L("vdecoder.configure: " + e.toString());
			return -1;
		}
		media_codec.start();
		// write indexes this array with the index from dequeueInputBuffer, so it is refreshed
		// after each configure.
		inputVBuffers = media_codec.getInputBuffers();
		bConfigMediaCodec = true;
		LGUtil.L("video decoder start:"+inputVBuffers+":"+surface);
		return 0;
	}
	public int setExtra(String k, byte[] data, int size)
	{
		// Changes only take effect at the next reconfig. ByteBuffer.wrap shares the caller's array
		// rather than copying it.
		if( media_fmt!=null ) {
			ByteBuffer buff = ByteBuffer.wrap(data, 0, size);
			media_fmt.setByteBuffer(k, buff);
			LGUtil.L("setExtra: name="+k+"; size="+Integer.toString(size));
		}
		return 0;
	}
	public int setSurface(Surface surface)
	{
		LGUtil.L("==========setSurface=========");
		m_surface = surface;
		return reconfig(surface);
	}
	public int start(Surface surface)
	{	
		if( media_fmt==null )
			return -1;
		m_surface = surface;
		if(-1==reconfig(surface))
		{
			return -1;
		}
		return startRender();
	}
	public int stop()
	{
		LGUtil.L("==========stopRender=========");
		// The render thread is stopped before the codec so it is not dequeuing from a codec being
		// torn down. Codec exceptions are ignored, and the reset fields make the next reconfig
		// create a fresh decoder.
		stopRender();
		try{
			media_codec.stop();
		} catch (Exception e) {}
		try{
			media_codec.release();
		} catch (Exception e) {}
		media_codec = null;
		bConfigMediaCodec = false;
		LGUtil.L("==========stopRender end=========");
		return 0;
	}
	public int write(byte[] data, int len,long timeUs,boolean is_rtp_marker,int is_key_frame) {
		int status =0;
		try {
			
			// Waits up to 1 s for a free input buffer; if none frees up, the frame is skipped. The
			// method returns 0 in every case, including errors.
			status = media_codec.dequeueInputBuffer(1000000);
			if( status >= 0 ) {
	            ByteBuffer buf = inputVBuffers[status];
	            buf.clear();
	            buf.put(data);
	            media_codec.queueInputBuffer(status, 0, len, 0, 0);
			}
		}
		catch(Exception e) {
			LGUtil.L("write err:"+e.toString()+";"+len+";"+status);
			e.printStackTrace();
		}
		return 0;
	}
}
