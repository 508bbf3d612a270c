/*
 * Robolectric tests on a 360x640dp xhdpi screen for a set of helpers: screen size and its
 * fallbacks, an auto-scrolling image pager, a vertical text view, an on-screen direction pad, a
 * hardware decoder wrapper, media thumbnails and a file logger. Each test builds its own activity;
 * the device SDK is released after every test because the carousel test initialises it. Timed
 * behaviour is checked by advancing the main looper clock, and work on other threads, such as
 * image loading and decoding, is polled in wall time.
 */
package com.pelvevik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.view.SelfScrollViewPager;
import com.custom.view.VerticalTextView3;
import com.pelvevik.control.DirectionPad;
import com.pelvevik.device.sdk.DeviceSdkInstance;
import com.pelvevik.device.sdk.R;
import com.pelvevik.imgutil.ImageUtil;
import com.pelvevik.lgplayer.LGMediaCodec;
import com.pelvevik.lgplayer.MediaCodecHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import standin.LicenceServerStandIn;
import standin.ShadowLGMediaCodec;

/** Screen helpers, views, decoder, thumbnails and logs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryTest {
    /**
     * Gives each test its own files, deleted after it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never initialised the SDK.
        DeviceSdkInstance.getInstance().releaseSdk();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // --- screen helpers

    @Test
    public void screenHelpersFollowTheDisplayAndFallBackWithoutDecoder() {
        ImageLoaderInit.init(activity);
        // At 360x640dp and xhdpi (density 2.0) the display is 720x1280 pixels.
        assertEquals(720, ImageLoaderInit.getScreenWidth());
        assertEquals(1280, ImageLoaderInit.getScreenHeight());
        assertEquals(2.0f, ImageLoaderInit.getDensity(), 0);
        ImageLoaderInit.setFallbackWidth(640);
        ImageLoaderInit.setFallbackHeight(360);
        // The assertion below still finds 640 after this, so a width of -1 is expected to leave
        // the fallback unchanged.
        ImageLoaderInit.setFallbackWidth(-1);
        ImageLoaderInit.setVideoLevel(12);
        ScreenSize size = new ScreenSize();
        // Without decoder support, ScreenSize takes the fallback sizes and the set level: 640, 360
        // and 12.
        assertEquals(Arrays.asList(640, 360, 12), Arrays.asList(size.width, size.height, size.level));
        ImageLoaderInit.setVideoDecoderSupported(true);
        size = new ScreenSize();
        // With decoder support it takes the real screen pixels, with level 25 instead of the 12
        // set above.
        assertEquals(Arrays.asList(720, 1280, 25), Arrays.asList(size.width, size.height, size.level));
        ImageLoaderInit.setVideoDecoderSupported(false);
        // A missing asset makes unpacking return false.
        assertFalse(ImageLoaderInit.unpackAsset(activity, "codec.bin", "missing.bin"));
    }

    // --- image carousel

    @Test
    public void carouselLoadsImagesScrollsByItselfAndStopsOnTouch() throws Exception {
        // The licence server is started before the SDK is initialised with a developer key;
        // tearDown releases the SDK again.
        LicenceServerStandIn.start();
        DeviceSdkInstance.getInstance().initSdk(activity.getApplication(), "developer-key");
        File image = tmp.newFile("slide.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SelfScrollViewPager pager = new SelfScrollViewPager(activity, null);
        activity.setContentView(pager);
        // Two readable images and one url that cannot load, with count 3; the adapter reports
        // Integer.MAX_VALUE pages, so the carousel loops.
        pager.setImageUrls(Arrays.asList("file://" + image.getPath(), "file://" + image.getPath(), "file://x"), 3);
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        idle(0);
        ImageView slide = pager.getChildAt(0).findViewById(R.id.viewpager_item_image);
        // Images load off the main thread, so the loop waits up to 5 s of wall time for the first
        // slide to hold the 4-pixel-wide bitmap.
        long deadline = System.currentTimeMillis() + 5000;
        while (!(slide.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) slide.getDrawable()).getBitmap().getWidth() == 4)) {
            if (System.currentTimeMillis() > deadline) {
                fail("the image never loaded");
            }
            idle(10);
            Thread.sleep(20);
        }

        pager.setLoopingViews(Arrays.asList(new View(activity), new View(activity)), 2);
        idle(0);
        pager.startAutoScroll(true);
        idle(5000);
        // Five seconds of auto scroll advance exactly one page.
        assertEquals(1, pager.getCurrentItem());
        idle(2500); // the two-second slide settles
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(10000);
        // A touch-down stops auto scroll: ten seconds later the pager is still on page 1.
        assertEquals(1, pager.getCurrentItem());
        // two views do not loop, so the last page goes back to the first; a cancel also restarts
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        idle(5000);
        assertEquals(0, pager.getCurrentItem());

        pager.setTouchEnabled(false);
        // With touch disabled, both touch handlers decline the event.
        assertTrue(!pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(!pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        pager.setViews(Arrays.asList(new View(activity), new View(activity)), 2, false);
        // With looping off, the adapter count equals the number of views.
        assertEquals(2, pager.getAdapter().getCount());
    }

    // --- vertical text

    @Test
    public void verticalTextIsMeasuredCrosswiseAndDrawnTurned() {
        VerticalTextView3 vertical = new VerticalTextView3(activity, null);
        TextView plain = new TextView(activity);
        for (TextView view : new TextView[] {vertical, plain}) {
            view.setText("Device name");
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int wide = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
        int narrow = View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.AT_MOST);
        vertical.measure(wide, narrow);
        // The vertical view gets the width and height specs swapped, so its measured sides must
        // match the plain view's sides crosswise.
        plain.measure(narrow, wide);
        assertEquals(plain.getMeasuredHeight(), vertical.getMeasuredWidth());
        assertEquals(plain.getMeasuredWidth(), vertical.getMeasuredHeight());

        // Default gravity turns the canvas by 90 degrees; bottom gravity turns it by -90.
        assertEquals(Arrays.asList(90f), turns(vertical));
        VerticalTextView3 fromBottom = new VerticalTextView3(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.gravity, "bottom").build());
        assertEquals(Arrays.asList(-90f), turns(fromBottom));
    }

    private static List<Float> turns(TextView view) {
        view.setText("abc");
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        List<Float> turns = new ArrayList<>();
        // This Canvas subclass records every rotate(float) made while the view draws, then passes
        // it on.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                turns.add(degrees);
                super.rotate(degrees);
            }
        });
        return turns;
    }

    // --- direction pad and key tables

    @Test
    public void directionPadLaysOutTwoPadsAndRepeatsAHeldKey() {
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        List<String> keys = new ArrayList<>();
        DirectionPad pad = new DirectionPad(layout) {
            @Override
            public void dispatchKey(boolean pressed, int scanCode, int keyCode, int modifiers, int flags) {
                keys.add((pressed ? "down " : "up ") + scanCode + " " + keyCode);
            }
        };
        pad.layoutButtons(900, 600);
        // Two pads of buttons, eight in all, are added straight to the layout.
        assertEquals(8, layout.getChildCount());
        Button left = (Button) layout.getChildAt(0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left.getLayoutParams();
        // The first child is the "A" button at left 10 and top 400, 100 by 100.
        assertEquals(Arrays.asList("A", 10, 400, 100, 100),
                Arrays.asList(left.getText().toString(), lp.leftMargin, lp.topMargin, lp.width, lp.height));
        RelativeLayout.LayoutParams right = (RelativeLayout.LayoutParams) layout.getChildAt(5).getLayoutParams();
        // Child 5 sits at left margin 790 of the 900-wide area.
        assertEquals(790, right.leftMargin);

        Button up = (Button) layout.getChildAt(2);
        assertEquals("W", up.getText().toString());
        long now = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding W for 200 ms is expected to send the press twice more before the release, as the
        // assertion below shows.
        idle(200);
        up.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
        // W: scan code 26, key code 119
        assertEquals(Arrays.asList("down 26 119", "down 26 119", "down 26 119", "up 26 119"), keys);
        // a gesture taken over by the parent ends in a cancel, which releases the key too
        keys.clear();
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(0);
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        idle(500);
        assertEquals(Arrays.asList("down 26 119", "up 26 119"), keys);
    }

    // --- hardware decoder

    @Test
    public void hardwareDecoderRendersWrittenFramesToTheSurface() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
        // Registers an AVC decoder that outputs to a surface, so findFirstDecoder returns it,
        // while HEVC has no decoder and gives null.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        MediaCodecInfo decoder = MediaCodecHelper.findFirstDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        assertEquals("test.avc.decoder", decoder.getName());
        assertEquals(null, MediaCodecHelper.findFirstDecoder(MediaFormat.MIMETYPE_VIDEO_HEVC));

        // FRAMES is a shared counter, so the test compares against the value it holds now.
        int frames = ShadowLGMediaCodec.FRAMES.get();
        LGMediaCodec codec = new LGMediaCodec(activity);
        assertEquals(0, codec.init(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480));
        assertEquals(0, codec.start(new Surface(new SurfaceTexture(0))));
        for (int i = 0; i < 3; i++) {
            // Writes three 100-byte buffers.
            codec.write(new byte[100], 100, 0, true, 1);
        }
        long deadline = System.currentTimeMillis() + 3000;
        // Decoding runs on another thread, so the loop polls up to 3 s for the frame count to
        // rise.
        while (ShadowLGMediaCodec.FRAMES.get() == frames && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(0, codec.stop());
        assertTrue(ShadowLGMediaCodec.FRAMES.get() > frames);
    }

    // --- thumbnails

    @Test
    public void mediaThumbnailsForAnExistingFile() throws Exception {
        File video = tmp.newFile("clip.mp4");
        // A missing file gives handle 0, while an existing one, even an empty one, gives a nonzero
        // handle.
        assertEquals(0, ImageUtil.loadMediaFile(new File(tmp.getRoot(), "missing.mp4").getPath()));
        long handle = ImageUtil.loadMediaFile(video.getPath());
        assertTrue(handle != 0);
        ImageUtil.setImageSize(handle, 160, 90);
        // The frame at 1000 ms comes back scaled to the 160x90 size set on the handle.
        Bitmap frame = ImageUtil.loadBmp(handle, 1000);
        assertEquals(Arrays.asList(160, 90), Arrays.asList(frame.getWidth(), frame.getHeight()));
        File gif = new File(tmp.getRoot(), "preview.gif");
        assertEquals(1, ImageUtil.loadGIF(handle, gif.getPath(), 0, 3000));
        // The written file must begin with the GIF89a signature.
        assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, "US-ASCII"));
        ImageUtil.releaseMedia(handle);
        // After releaseMedia the same handle no longer produces a GIF and returns 0.
        assertEquals(0, ImageUtil.loadGIF(handle, new File(tmp.getRoot(), "none.gif").getPath(), 0, 3000));
    }

    // --- file logs

    @Test
    public void loggerWritesItsLinesToTheLogFile() throws Exception {
        File dir = tmp.newFolder("log");
        // Closes any log file left open from an earlier test before the directory changes.
        Logger.close();
        // a log file that cannot be made is tried again on the next line
        Logger.setLogDir(tmp.newFile("blocker").getPath() + File.separator);
        Logger.error("tag", "lost");
        Logger.setLogDir(dir.getPath() + File.separator);
        // This helper's message goes into the same log as Logger's own lines.
        ImageLoaderInit.logInfo("decoder ready");
        Logger.error("tag", "decoder failed");
        // Closing before reading ensures both lines are in the file.
        Logger.close();
        File[] logs = dir.listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        List<String> lines = Files.readAllLines(logs[0].toPath());
        assertEquals(2, lines.size());
        // Each line is a bracketed "yyyy-MM-dd HH:mm:ss" timestamp, a space and the message.
        assertTrue(lines.get(0), lines.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] decoder ready"));
        assertTrue(lines.get(1).endsWith("] decoder failed"));
    }
}
