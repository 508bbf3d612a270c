/*
 * Records each SDK hook called on the screen by name, in call order, so tests can compare the
 * list. It sets a bare FrameLayout as content and hands that to the base class as the video
 * container.
 */
package com.pelvevik.device.sdk.devicesdk;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.pelvevik.device.sdk.CustomBaseDeviceControlActivity;

import java.util.ArrayList;
import java.util.List;

/** A host app's own control screen, as the host supplies it under <its package>.devicesdk. */
public class CustomDeviceControlActivity extends CustomBaseDeviceControlActivity {
    /**
     * Each hook appends its own name here; the tests assert on the whole list.
     */
    public final List<String> calls = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        // The same FrameLayout serves as both the content view and the video container given to
        // the base class.
        initVideoContainer(container);
    }

    @Override public void cameraOpened() { calls.add("cameraOpened"); }
    @Override public void audioOpened() { calls.add("audioOpened"); }
    @Override public void cameraClosed() { calls.add("cameraClosed"); }
    @Override public void audioClosed() { calls.add("audioClosed"); }
    @Override public void showAskOpenCameraOrAudioDialog(boolean cam, boolean audio) { calls.add("ask"); }
    /**
     * Returns false for every camera and audio pair.
     */
    @Override public boolean needShowAskOpenCameraOrAudioDialog(boolean cam, boolean audio) { return false; }
    @Override public void showConnectLoading() { calls.add("showConnectLoading"); }
    @Override public void hideConnectLoading() { calls.add("hideConnectLoading"); }
}
