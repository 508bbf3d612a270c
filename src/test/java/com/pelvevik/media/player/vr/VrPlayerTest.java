/*
 * Robolectric tests that drive the VR player view through its public calls and through its static
 * event entry, then check two things: the text lines the renderer shadow records in
 * ShadowLGVR.TOLD, and the wrapped media player, which is read by reflection. Each test gets a
 * fresh activity and a cleared TOLD, registers media metadata with ShadowMediaPlayer, shows the
 * player with a decode type and then starts it. show must come before play, because play uses the
 * player that show creates. Progress is reported from a timer thread, so checks poll in real time
 * while idling the main looper.
 */
package com.pelvevik.media.player.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.pelvevik.media.player.AndroidMediaPlayer;
import com.pelvevik.media.player.IMediaPlayer;
import com.pelvevik.media.player.IjkMediaPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ShadowLGVR;

/** The VR panorama player on the platform's media player. */
@RunWith(RobolectricTestRunner.class)
public class VrPlayerTest {
    /**
     * Most tests register this URL as a deep-VR source; media() and the start argument must use
     * the identical string so the shadow player finds its MediaInfo.
     */
    private static final String URL = "file:///sdcard/pano.mp4";
    private Activity activity;
    private LGVRPlayer player;
    /**
     * Set by play and cleared by the stop test, so tearDown never stops a player twice and never
     * stops one that was only shown.
     */
    private boolean started;

    @Before
    public void setUp() {
        // TOLD is static and outlives a test, so lines left over from an earlier test could
        // otherwise satisfy expectTold here.
        ShadowLGVR.TOLD.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (started) {
            player.stop();
        }
    }

    private void idle(long millis) {
        // idleFor advances the main looper clock and runs every message due within millis; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void show(ILGVRPlayer.VideoDecodeType type) {
        player = new LGVRPlayer(activity);
        player.setCodecType(type);
        activity.setContentView(player);
        // Lets the attached view run its posted callbacks before the test goes on.
        idle(0);
    }

    private void play(ILGVRPlayer.VRArg arg) {
        player.start(arg);
        started = true;
        idle(0);
    }

    private MediaInfo media(String url, int durationMs) {
        // The second argument is the preparation delay, so 0 makes prepare finish at once;
        // durationMs becomes the reported length.
        MediaInfo info = new MediaInfo(durationMs, 0);
        // The info is keyed by data source, so the player must open exactly this url string to get
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        // Returned so a test can schedule events at playback offsets on it.
        return info;
    }

    private ILGVRPlayer.VRArg deep(String url) {
        ILGVRPlayer.VRArg arg = new ILGVRPlayer.VRArg();
        arg.setDeepVrArg(url);
        return arg;
    }

    private IMediaPlayer mediaPlayer() {
        // Read by reflection; the stop test expects it to be null after stop.
        return ReflectionHelpers.getField(player, "mMediaPlayer");
    }

    /** Waits (real time: progress runs on a timer thread) until the renderer has been told line. */
    private void expectTold(String line) throws InterruptedException {
        // Gives up after 3 s of wall time; each round idles the main looper and then sleeps 20 ms
        // so the timer thread can post its lines.
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
            idle(0);
            // TOLD is copied before the search because the timer thread may append to it during
            // the read.
            if (new ArrayList<>(ShadowLGVR.TOLD).contains(line)) {
                return;
            }
            Thread.sleep(20);
        }
        // The failure message lists every line that was recorded, to show what came instead.
        fail("renderer never told \"" + line + "\", only " + ShadowLGVR.TOLD);
    }

    /** What the VR renderer asks of the player, through the player's own event entry. */
    private void rendererSends(int what, int arg1, String text) {
        // postEvent is static and receives the player as a WeakReference passed as Object, then
        // what, arg1, arg2 and text; arg2 is always 0 here, and idle(0) runs the message it posts.
        ReflectionHelpers.callStaticMethod(LGVRPlayer.class, "postEvent",
                ClassParameter.from(Object.class, new WeakReference<>(player)),
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, text));
        idle(0);
    }

    @Test
    public void deepUrlPlaysReportsProgressInSecondsAndCompletes() throws Exception {
        media(URL, 5000);
        show(ILGVRPlayer.VideoDecodeType.Decode_HardWare);
        player.setUserAgent("viewer/2");
        play(deep(URL));
        // A deep url starts the renderer with 0, the url and null for the picture, unlike the hot
        // case in the next test, which uses 1 and the jpg.
        expectTold("init 0 " + URL + " null");
        assertTrue(mediaPlayer() instanceof IjkMediaPlayer);
        assertTrue(mediaPlayer().isPlaying());
        Map<String, Object> options = ReflectionHelpers.getField(mediaPlayer(), "options");
        // A user agent set before start ends up in the Ijk option map under the key
        // "1:user-agent".
        assertEquals("viewer/2", options.get("1:user-agent"));

        idle(3000);
        // After 3000 ms of a 5000 ms clip the progress line reads whole seconds: position 3 of
        // duration 5.
        expectTold("info 3 3 5");
        idle(2000);
        // Another 2000 ms reaches the end, and the test expects the completion line.
        expectTold("info 2 0 0");
        // the renderer asks for the finished video again: the whole url is opened once more
        rendererSends(LGVRPlayer.DP_MSG_PLAYSTATE, 1, null);
        idle(100);
        // Asking for the finished video again must not yield the error line that
        // badSourceReportsAnError expects.
        assertFalse(ShadowLGVR.TOLD.contains("info 1 0 0"));
    }

    @Test
    public void hotUrlPlaysItsMp4() throws Exception {
        // Only the mp4 url is registered, while the start argument gives the jpg; the expected
        // init line shows the player opening the mp4 of the same name.
        media("file:///sdcard/clip.mp4", 5000);
        show(ILGVRPlayer.VideoDecodeType.Decode_Android);
        ILGVRPlayer.VRArg arg = new ILGVRPlayer.VRArg();
        arg.setHotVrArg("file:///sdcard/clip.jpg");
        play(arg);
        expectTold("init 1 file:///sdcard/clip.mp4 file:///sdcard/clip.jpg");
        // Decode_Android selects the platform-backed player, not the Ijk one.
        assertTrue(mediaPlayer() instanceof AndroidMediaPlayer);
        assertFalse(mediaPlayer() instanceof IjkMediaPlayer);
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void pauseAndResumeTellTheRendererWhichResumesPlayback() throws Exception {
        media(URL, 60000);
        show(ILGVRPlayer.VideoDecodeType.Decode_SoftWare);
        play(deep(URL));
        Map<String, Object> options = ReflectionHelpers.getField(mediaPlayer(), "options");
        // Software decoding is expected to turn the Ijk "4:mediacodec" option off as 0L.
        assertEquals(0L, options.get("4:mediacodec"));
        player.pause();
        assertFalse(mediaPlayer().isPlaying());
        expectTold("info 6 0 0");
        player.resume();
        expectTold("info 7 0 0");
        // After resume, the renderer's play-state message with arg1 1 is what gets the media
        // player playing again.
        rendererSends(LGVRPlayer.DP_MSG_PLAYSTATE, 1, null);
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void earlyStopIsAnInterruptionThatResumesThereUnlessWithinFiveSecondsOfTheEnd() throws Exception {
        // the stream breaks off at 100 s of 200 s and the platform player completes there;
        // another one stops at 195 s of 200 s
        media(URL, 200000).scheduleEventAtOffset(100000, (mp, smp) -> {
            // The player stops and fires completion at 100 s of 200 s; the test expects the
            // interruption line for this, not the completion line.
            smp.doStop();
            smp.invokeCompletionListener();
        });
        // This source fires only the completion listener, at 195 s of 200 s, which falls within
        // the five seconds the test name allows and so counts as a real completion.
        media("file:///sdcard/other.mp4", 200000).scheduleEventAtOffset(195000, (mp, smp) -> smp.getOnCompletionListener().onCompletion(mp));
        show(ILGVRPlayer.VideoDecodeType.Decode_Android);
        play(deep(URL));
        idle(100000);
        expectTold("info 5 0 0");
        assertFalse(ShadowLGVR.TOLD.contains("info 2 0 0"));
        rendererSends(LGVRPlayer.DP_MSG_PLAYSTATE, 1, null);
        // Play-state 1 resumes the broken-off stream; 1000 ms later the progress reads 101 of 200
        // s, so it picked up near the 100 s break.
        assertTrue(mediaPlayer().isPlaying());
        idle(1000);
        expectTold("info 3 101 200");

        // STARTPLAY carries the next url in its text argument.
        rendererSends(LGVRPlayer.DP_MSG_STARTPLAY, 0, "file:///sdcard/other.mp4");
        idle(195000);
        expectTold("info 2 0 0");
    }

    @Test
    public void badSourceReportsAnError() throws Exception {
        // Makes opening URL throw an IOException, which the test expects to come out as the error
        // line.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new IOException("unreadable"));
        show(ILGVRPlayer.VideoDecodeType.Decode_Android);
        play(deep(URL));
        expectTold("info 1 0 0");
    }

    @Test
    public void stopAfterPauseTearsDownPlaybackAndRenderer() throws Exception {
        // Baseline count of timer threads; stop must end the progress timer so the count returns
        // to it.
        long timers = timerThreads();
        media(URL, 45000);
        show(ILGVRPlayer.VideoDecodeType.Decode_Android);
        // a host starts, resumes in onResume, pauses in onPause and stops in onDestroy
        play(deep(URL));
        // Mirrors a host's onResume while already playing, before the pause and stop of onPause
        // and onDestroy.
        player.resume();
        idle(9000);
        // 9000 ms of a 45000 ms clip gives position 9 of 45 s.
        expectTold("info 3 9 45");
        player.pause();
        player.stop();
        assertNull(mediaPlayer());
        expectTold("uninit");
        expectTold("stop");
        started = false;
        ShadowLGVR.TOLD.clear();
        Thread.sleep(700);
        // With TOLD cleared, 700 ms of wall time without a new progress line shows the timer no
        // longer reports.
        assertFalse(ShadowLGVR.TOLD.contains("info 3 9 45"));
        // The wake lock taken for playback must be released by stop.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(timers, timerThreads());
    }

    private static long timerThreads() {
        // Counts live threads whose names start with "Timer-", the default naming of
        // java.util.Timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void headTrackingTurnsTheRendererView() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The rotation sensor is registered before show, so the player can find it when the view
        // attaches.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        show(ILGVRPlayer.VideoDecodeType.Decode_Android);
        for (float z : new float[] {0f, 0.1f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] {0f, 0f, z}).build());
        }
        // Two readings, z of 0 and then 0.1, are expected to yield exactly one rotate line.
        assertEquals(1, ShadowLGVR.TOLD.stream().filter(line -> line.startsWith("rotate ")).count());
    }

    @Test
    public void withoutRotationSensorsTheCompassTurnsTheView() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accel);
        shadowOf(sensors).addSensor(compass);
        show(ILGVRPlayer.VideoDecodeType.Decode_Android);
        // lying flat, facing north, then turned a quarter round
        float[][] readings = {{0f, 0f, 9.81f}, {0f, 30f, -30f}, {30f, 0f, -30f}};
        // The first reading is gravity, the other two are compass readings, and each row of
        // readings goes to the sensor at the same index.
        Sensor[] from = {accel, compass, compass};
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(from[i]).setValues(readings[i]).build());
        }
        // Takes the last rotate line; "none" leaves too few fields, so the parse below fails when
        // no line was sent.
        String[] last = ShadowLGVR.TOLD.stream().filter(line -> line.startsWith("rotate ")).reduce((a, b) -> b).orElse("none").split(" ");
        // The quarter turn must come out as a third field of 90 degrees, either sign, within 1
        // degree.
        assertEquals(90f, Math.abs(Float.parseFloat(last[2])), 1f);
    }

    @Test
    public void aNewDisplayTextureGivesOneSurface() {
        show(ILGVRPlayer.VideoDecodeType.Decode_Android);
        LGVR vr = LGVR.getInstance();
        // the renderer hands out a new texture, as for the first surface
        ReflectionHelpers.setField(vr, "mTexture", -1);
        vr.setDisplay(player.getHolder());
        assertSame(vr.getShowSurface(), vr.getShowSurface());
    }

    @Test
    public void vrToastIsDrawnIntoThePopup() throws Exception {
        show(ILGVRPlayer.VideoDecodeType.Decode_Android);
        player.createVrToastOnUiThread("Buffering");
        idle(0);
        String popup = ShadowLGVR.TOLD.stream().filter(line -> line.startsWith("popup ")).findFirst().orElse("none");
        // The popup line must carry two positive integers and end in 7.0.
        assertTrue(popup, popup.matches("popup [1-9]\\d* [1-9]\\d* 7\\.0"));
    }
}
