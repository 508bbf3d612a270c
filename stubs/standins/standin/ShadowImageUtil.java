/*
 * Stand-in for the native media decoder libraries behind ImageUtil: a handle is given for a file
 * that exists, frames come out blank at the size set (1x1 until one is set), and a GIF is a
 * blank one-frame image of that size written where asked. It decodes nothing.
 */
package standin;

import android.graphics.Bitmap;
import android.net.Uri;

import com.pelvevik.imgutil.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImageUtil.class, isInAndroidSdk = false)
public class ShadowImageUtil {
    private static final Map<Long, int[]> SIZES = new HashMap<>();
    private static long nextHandle = 1;

    @Implementation
    protected static synchronized long nativeLoadMediaUrl(String url) {
        String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        if (!new File(path).isFile()) {
            return 0;
        }
        long handle = nextHandle++;
        SIZES.put(handle, new int[] {1, 1});
        return handle;
    }

    @Implementation
    protected static synchronized void nativeRelease(long handle) {
        SIZES.remove(handle);
    }

    @Implementation
    protected static synchronized long nativeSetImageSize(long handle, int width, int height) {
        if (!SIZES.containsKey(handle)) {
            return -1;
        }
        SIZES.put(handle, new int[] {width, height});
        return 0;
    }

    @Implementation
    protected static synchronized Object nativeGetImage(Object bmpConfig, long handle, long time) {
        int[] size = SIZES.get(handle);
        return size == null ? null : Bitmap.createBitmap(size[0], size[1], (Bitmap.Config) bmpConfig);
    }

    @Implementation
    protected static synchronized void nativeGetGIF(String path, long handle, int duration, long time) {
        int[] size = SIZES.get(handle);
        if (size == null) {
            return;
        }
        // GIF89a, one colour, one blank frame of the set size
        byte[] gif = {'G', 'I', 'F', '8', '9', 'a', (byte) size[0], (byte) (size[0] >> 8), (byte) size[1],
                (byte) (size[1] >> 8), (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                ',', 0, 0, 0, 0, (byte) size[0], (byte) (size[0] >> 8), (byte) size[1], (byte) (size[1] >> 8),
                0, 2, 2, 0x44, 0x01, 0, ';'};
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(gif);
        } catch (IOException e) {
            new File(path).delete();
        }
    }
}
