/*
 * Builds two on-screen pads of four buttons each, one labelled A, D, W, S and the other with arrow
 * labels, and turns touches on them into key presses and releases. layoutButtons creates the
 * buttons, maps each one to a KeyBinding that holds its scan and key codes, and places both pads
 * in the bottom half of the layout. onTouch looks the touched view up in that map. A press starts
 * a repeat loop on the Handler, and a lift or cancel sends one release; both go through
 * ControlBase.dispatchKey.
 */
package com.pelvevik.control;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.HashMap;

public class DirectionPad extends ControlBase {
    private KeyBinding[] keyButtons = new KeyBinding[4];
    private KeyBinding[] arrowButtons = new KeyBinding[4];
    private HashMap<Button, KeyBinding> bindings = new HashMap<Button, KeyBinding>();
    private int repeatDelay = 80; // ms
    /**
     * new Handler() binds to the Looper of the thread that constructs the pad and throws if that
     * thread has none; the repeat runnables run on that thread.
     */
    private Handler handler = new Handler();

    public DirectionPad(RelativeLayout layout) {
        super(layout);
    }

    /**
     * Divides the w by h box at (x, y) into a 3 by 3 grid and fills only the four edge-middle
     * cells, leaving the corners and centre empty. Integer division drops remainders: with w = h =
     * 400, each cell is 133 pixels and the grid is 399 pixels wide.
     */
    private void layoutPad(KeyBinding[] v, int x, int y, int w, int h) {
        int bh = h / 3; // button height
        int bw = w / 3; // button width
        int top = y + bh; // buttons in middle row
        int mid = x + bw; // buttons in middle column
        int btm = y + bh * 2; // buttons in last row
        int right = x + bw * 2; // buttons in last column
        if (v.length == 4) {
            addPositionedView(v[0].button, x, top, bw, bh); // left
            addPositionedView(v[1].button, right, top, bw, bh); // right
            addPositionedView(v[2].button, mid, y, bw, bh); // up
            addPositionedView(v[3].button, mid, btm, bw, bh); // down
        }
    }

    @Override
    public void layoutButtons(int w, int h) {

        String[] kNames = {"A", "D", "W", "S"};
        String[] vNames = {"Left", "Right", "Up", "Down"};
        int[] kScanCodes = {ControlConstants.ScanCodes.SCAN_CODE_A, ControlConstants.ScanCodes.SCAN_CODE_D, ControlConstants.ScanCodes.SCAN_CODE_W, ControlConstants.ScanCodes.SCAN_CODE_S};
        int[] kKeyCodes = {ControlConstants.KeyCodes.KEY_CODE_A, ControlConstants.KeyCodes.KEY_CODE_D, ControlConstants.KeyCodes.KEY_CODE_W, ControlConstants.KeyCodes.KEY_CODE_S};
        // Each value is FLAG_HIGH_BIT OR'd with the scan code at the same index in vScanCodes. For
        // example, 1073741904 = 0x40000000 | 80.
        int[] vKeyCodes = {ControlConstants.KeyCodes.KEY_CODE_LEFT, ControlConstants.KeyCodes.KEY_CODE_RIGHT, ControlConstants.KeyCodes.KEY_CODE_UP, ControlConstants.KeyCodes.KEY_CODE_DOWN};
        int[] vScanCodes = {ControlConstants.ScanCodes.SCAN_CODE_LEFT, ControlConstants.ScanCodes.SCAN_CODE_RIGHT, ControlConstants.ScanCodes.SCAN_CODE_UP, ControlConstants.ScanCodes.SCAN_CODE_DOWN};

        for (int i = 0; i < 4; i++) {
            keyButtons[i] = new KeyBinding();
            keyButtons[i].button = new Button(getContext());
            keyButtons[i].label = kNames[i];
            keyButtons[i].scanCode = kScanCodes[i];
            keyButtons[i].keyCode = kKeyCodes[i];
            keyButtons[i].button.setText(kNames[i]);
            keyButtons[i].button.setTextSize(12);
            keyButtons[i].button.setAlpha(0.8f);
            arrowButtons[i] = new KeyBinding();
            arrowButtons[i].button = new Button(getContext());
            arrowButtons[i].label = vNames[i];
            arrowButtons[i].keyCode = vKeyCodes[i];
            arrowButtons[i].scanCode = vScanCodes[i];
            arrowButtons[i].button.setText(vNames[i]);
            arrowButtons[i].button.setTextSize(12);
            arrowButtons[i].button.setAlpha(0.8f);
            keyButtons[i].button.setOnClickListener(this);
            arrowButtons[i].button.setOnClickListener(this);
            arrowButtons[i].button.setOnTouchListener(this);
            keyButtons[i].button.setOnTouchListener(this);
            bindings.put(keyButtons[i].button, keyButtons[i]);
            bindings.put(arrowButtons[i].button, arrowButtons[i]);
        }
        // With w = 1200 and h = 800, the letter pad is a 400 by 400 box at (10, 400) and the arrow
        // pad a 400 by 400 box at (790, 400). Both fill the bottom half, and each is inset 10
        // pixels from its side.
        layoutPad(keyButtons, 10, h / 2, w / 3, h / 2);
        layoutPad(arrowButtons, w * 2 / 3 - 10, h / 2, w / 3, h / 2);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Views that layoutButtons never registered map to null and are ignored.
        final KeyBinding binding = bindings.get(v);
        if (binding != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // repeat the key press while the button stays pressed
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loop stops once the Button no longer reports itself pressed; nothing
                        // else removes the posted runnable.
                        if (binding.button.isPressed()) {
                            dispatchKey(true, binding.scanCode, binding.keyCode, 0, 0);
                            // With repeatDelay at 80, a hold of 250 ms yields about three or four
                            // presses, followed by one release.
                            handler.postDelayed(this, repeatDelay);
                        }
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The release goes out, with the same codes as the press, however the touch ends.
                dispatchKey(false, binding.scanCode, binding.keyCode, 0, 0);
            }
        }
        // Returning false leaves the event to the Button itself, so its own click handling still
        // reaches the empty onClick.
        return false;
    }

    /**
     * Per-button record whose scanCode and keyCode go out unchanged on both press and release,
     * with modifiers and flags fixed at 0.
     */
    private class KeyBinding {
        public String label = null;
        public Button button = null;
        public int keyCode = 0;
        public int scanCode = 0;
    }
}
