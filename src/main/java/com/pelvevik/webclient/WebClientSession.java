/*
 * Runs one native request at a time. start3 spawns a thread that builds a hex-encoded argument
 * string, calls WebClient.start and stores the returned handle. Native status and text messages
 * arrive on this session's Handler, which parses them and passes them to the listener, stopping
 * the request when it reports playing or stopped. The send methods and stop act only while a
 * handle is held, and they share the session lock with the request thread.
 */
package com.pelvevik.webclient;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebClientSession {

    private long handle = 0;
    
    private WebClientListener listener = null;
    
    private Thread thread = null;
    
    public final static int MSG_STATUS = 2;
    public final static int MSG_DATA = 1;
    public final static int MSG_RESERVED_3 = 3;
    public final static int MSG_RESERVED_4 = 4;
    
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the session, and listener callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String[] tokens;
            switch(msg.what) {
            case MSG_DATA:
            	int time = 0;
                try {
                    String data = (String)msg.obj;
                    // The text must split on colons into exactly two parts. R:3 gives
                    // onResolutionChanged(3), T:42 gives onTimeUpdate(42), E:0 gives
                    // onEnded(false), and any other E number gives onEnded(true). Other shapes, an
                    // empty first part or a non-numeric value are dropped by the empty catch.
                    tokens = data.split(":");
                    if (tokens.length == 2) {
                        if (tokens[0].charAt(0) == 'R') {

                            int playerValue = Integer.parseInt(tokens[1]);
                            
                            if (listener != null) {
                                listener.onResolutionChanged(playerValue);
                            }
                        }
                        
                        else if (tokens[0].charAt(0) == 'T') {
                            
                        	time = Integer.parseInt(tokens[1]);
                            
                            if (listener != null) {
                                listener.onTimeUpdate(time);
                            }
                        }
                        
                        else if (tokens[0].charAt(0) == 'E') {
                            
                        	time = Integer.parseInt(tokens[1]);
                            
                            if (listener != null) {
                            	if ( time != 0 ){
                            		listener.onEnded(true);
                            	}else {
                            		listener.onEnded(false);
								}
                            }
                        }
                    }
                } catch(Exception e) {
                }
                break;
                
            case MSG_STATUS:
            	int value = msg.arg2;

                if (listener != null) {
                	// Status 0 reports an error. Statuses 1 and 2 first call stop, which sets the
                	// handle to 0, so later sends do nothing until start3 runs again. Other values
                	// are ignored, and with no listener nothing happens, not even stop.
                	if ( value == 0){
                		listener.onError();
                	}	else if(value == 1){
                		stop();
                		listener.onPlaying();
                	} else if(value == 2){
                		stop();
                		listener.onStopped();
                	}
                	
                }       
                break;
            }
        }
    };

    private String toHex(byte[] arg) {
        if(arg == null) {
            return "";
        }
        
        int length = arg.length; 
        String result= new String(); 
        int j=0; 
        for(int i=0;i<length;i++){ 
            // Each byte becomes two lowercase hex digits. Negative bytes go through 256+j, so -1
            // becomes ff, and single digits are padded, so {10, -1} gives 0aff.
            result=result + ((j=arg[i]) < 0 ? Integer.toHexString(256+j): (Integer.toHexString(j).length() == 1 ? "0"+Integer.toHexString(j):Integer.toHexString(j))); 
        }        
        return result; 
    }
    
    /**
     * Holds the session lock during the whole native start, so stop and the send methods wait
     * until it returns.
     */
    private synchronized void runRequest(String cmd, int location, HashMap<String, String> query) {        
        WebClient.setHandler(handler);
        
        String args = "/";
        if(query != null && query.size() > 0) {
            args = "/arg?";
            Iterator<Map.Entry<String, String>> it = query.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String,String> e = it.next();

                try {
                    // Keys and values are turned into bytes with the platform default charset
                    // before hex encoding. An entry ab=c becomes /arg?6162=63, and entries are
                    // joined with @ in map iteration order.
                    String key = toHex(e.getKey().getBytes());
                    String value = toHex(e.getValue().getBytes());
                    
                    args += key + "=" + value;
                    if(it.hasNext()) {
                        args += "@";
                    }
                    
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        // Start request
        handle = WebClient.start("", cmd, args, location);
        
        // A zero handle posts status 0 to this session's Handler, which reports onError to the
        // listener.
        if (handle == 0){
        	Message msg = handler.obtainMessage(WebClientSession.MSG_STATUS);
            msg.arg2 = 0;
            msg.sendToTarget();
        }
        
        // Clearing thread lets start3 launch a new request once the handle is 0 again.
        thread = null;
    }
    
    public synchronized int start3(final String cmd, final int location, final HashMap<String, String> query) {
        // Starts nothing while a request thread is running or a handle is held; in every case it
        // returns 0.
        if (handle == 0 && thread == null) {
        	
        	thread = new Thread(new Runnable(){
				@Override
				public void run() {
					runRequest(cmd, location, query);
				}
        	});
        	thread.start();
        }        
        return 0;
    }
    
    public synchronized void sendSignal() {
        if (handle != 0) { 
            WebClient.write(handle, "");
        }
    }

    public synchronized void sendValue(int v) {
        if (handle != 0) { 
            WebClient.write(handle, ""+v);
        }
    }

	public void setListener(WebClientListener listener) {
		this.listener = listener;
	}
    /**
     * Calls the native stop only when a handle is live, then always clears the handle, so repeated
     * calls have no further effect.
     */
    public synchronized int stop() {
        if (handle != 0) {
            WebClient.stop(handle);
        }
        handle = 0;
        return 0;
    }
	public synchronized void sendAck() {
		 if (handle != 0) { 
	            WebClient.write(handle, "");
	        }
		
	}
}
