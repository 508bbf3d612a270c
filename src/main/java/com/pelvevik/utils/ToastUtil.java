/*
 * Shows short toasts through one shared Toast, so a new message replaces the current text instead
 * of queuing another toast.
 */
package com.pelvevik.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;
    private static Handler handler = new Handler();
    private static Runnable cancelToast = new Runnable() {
        @Override
        public void run() {
           toast.cancel();
           toast = null;
        }
        
    };
    
    public static void showToast(Context context,String text)
    {
      if(toast == null){
        // The application context is stored, so the static Toast does not keep a reference to the
        // caller's activity.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
       }else{
        toast.setText(text);
        toast.setDuration(Toast.LENGTH_SHORT);
      }
        toast.show();
    }
}
