/*
 * Stand-in for the display: Robolectric's SurfaceView never gets a surface. This one hands out a
 * valid Surface and tells its holder's callbacks "created" and "changed" once the view is attached
 * to a window, and "destroyed" when it is detached.
 */
package standin;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowView {
    @RealObject private SurfaceView view;
    private final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
    /** As on the platform, never null: valid only while the view is attached. */
    private Surface surface = new Surface();

    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override public void addCallback(Callback callback) { if (!callbacks.contains(callback)) callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        // Both lockCanvas forms always give null in this stub, unlike Android, which gives a
        // Canvas while the surface is valid.
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) {}
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
        @Override public Surface getSurface() { return surface; }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        surface = new Surface(new SurfaceTexture(0));
        for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
            callback.surfaceDestroyed(holder);
        }
        surface.release();
    }
}
