/*
 * Base for control sets drawn into one shared RelativeLayout: a subclass builds its views in
 * layoutButtons and places each one at absolute pixel offsets through addPositionedView.
 */
package com.pelvevik.control;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class ControlBase implements View.OnClickListener, View.OnTouchListener {
    protected RelativeLayout layout = null;

    public ControlBase(RelativeLayout l) {
        layout = l;
    }

    public Context getContext() {
        return layout.getContext();
    }

    public abstract void layoutButtons(int w, int h);

    protected void addPositionedView(View v, int x, int y, int w, int h) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        layout.addView(v, params);
    }

    /**
     * The body is empty, so the press and release calls that DirectionPad makes do nothing unless
     * a subclass overrides this method.
     */
    public void dispatchKey(boolean pressed, int scanCode, int keyCode, int modifiers, int flags) {
    }
}
