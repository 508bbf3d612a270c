/*
 * Stand-in for the native side of LGMediaCodec: update() is where the native renderer takes each
 * frame the decoder has put on the surface; here it counts them.
 */
package standin;

import com.pelvevik.lgplayer.LGMediaCodec;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LGMediaCodec.class, isInAndroidSdk = false)
public class ShadowLGMediaCodec {
    public static final AtomicInteger FRAMES = new AtomicInteger();

    @Implementation
    protected void update() {
        FRAMES.incrementAndGet();
    }
}
