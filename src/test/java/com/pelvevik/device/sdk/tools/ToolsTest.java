/*
 * Exercises the SDK's utility classes through their static calls on a Robolectric activity built
 * in setUp. The device qualifiers are fixed at 360×640 dp and xhdpi so pixel results are
 * predictable. Each test stands alone: files go under the TemporaryFolder rule through file(), and
 * ZipUtils' static cancel flag is set back in a finally. The tests cover dialogs, zipping and
 * unzipping, file hashes, time formatting, screen sizing, preferences with AppSettings, lenient
 * JSON readers and the file logger.
 */
package com.pelvevik.device.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.settings.AppSettings;

import com.pelvevik.device.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The SDK's utility calls as a host app makes them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolsTest {
    /**
     * Each test gets a fresh root directory, which is deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads a dialog child's text by id; the cast assumes that view is a TextView.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private File file(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Parent folders are created first, so names such as "photos/a.txt" work. The content is
        // written as UTF-8.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    // --- dialogs

    @Test
    public void dialogsShowTheirTextsAndCallTheirListeners() {
        List<String> calls = new ArrayList<>();
        AlertDialog single = DialogUtils.showSingleButtonDialog(activity, "Title", "Message",
                (v, d) -> calls.add("single"));
        assertEquals("Title", text(single, R.id.dlg_title));
        assertEquals("Message", text(single, R.id.dlg_msg));
        // Each click runs its listener; the final assertion on calls checks their order.
        single.findViewById(R.id.dlg_confirm).performClick();

        DialogUtils.TwoButtonListener two = new DialogUtils.TwoButtonListener() {
            @Override public void onConfirmClick(View v, AlertDialog d) { calls.add("confirm"); }
            @Override public void onCancelClick(View v, AlertDialog d) { calls.add("cancel"); }
        };
        AlertDialog withClose = DialogUtils.showTwoButtonDialog(activity, "T", "M", "No", "Yes", two, true);
        assertEquals("No", text(withClose, R.id.dlg_cancel));
        assertEquals("Yes", text(withClose, R.id.dlg_confirm));
        // With the last argument true the close button shows; the resource-id overload below
        // leaves it INVISIBLE.
        assertEquals(View.VISIBLE, withClose.findViewById(R.id.dlg_close).getVisibility());
        withClose.findViewById(R.id.dlg_cancel).performClick();
        withClose.findViewById(R.id.dlg_confirm).performClick();
        // Close adds nothing to calls but dismisses the dialog.
        withClose.findViewById(R.id.dlg_close).performClick();
        assertFalse(withClose.isShowing());
        AlertDialog noClose = DialogUtils.showTwoButtonDialog(activity, R.string.notice, R.string.exit_control, two);
        assertEquals(activity.getString(R.string.exit_control), text(noClose, R.id.dlg_msg));
        assertEquals(View.INVISIBLE, noClose.findViewById(R.id.dlg_close).getVisibility());

        AlertDialog twoMsg = DialogUtils.showTwoButtonDialog2(activity, "First", "Second", two);
        assertEquals("Second", text(twoMsg, R.id.dlg_msg2));
        twoMsg.findViewById(R.id.dlg_confirm).performClick();

        AlertDialog input = DialogUtils.showInputDialog(activity, "Name", "  box 7  ", new DialogUtils.InputDialogListener() {
            @Override public void onConfirmClick(View v, AlertDialog d, String text) { calls.add("input:" + text); }
            @Override public void onCancelClick(View v, AlertDialog d) { calls.add("input cancel"); }
        });
        // The input text reaches the listener trimmed: "  box 7  " arrives as "box 7".
        input.findViewById(R.id.dlg_confirm).performClick();

        AlertDialog progress = DialogUtils.showProgressDialog(activity, "Loading");
        assertEquals("Loading", text(progress, R.id.text));
        assertTrue(progress.isShowing());
        DialogUtils.dismissDialog(progress);
        assertFalse(progress.isShowing());

        // The order is single, then withClose's cancel and confirm, then twoMsg's confirm, then
        // the input. Close and noClose add nothing.
        assertEquals(Arrays.asList("single", "cancel", "confirm", "confirm", "input:box 7"), calls);
        // A null context gives no dialog rather than an exception.
        assertNull(DialogUtils.showProgressDialog(null, "x"));
    }

    // --- zip

    @Test
    public void zipWithCommentUnzipAndCopy() throws Exception {
        File dir = new File(tmp.getRoot(), "photos");
        file("photos/a.txt", "alpha");
        file("photos/b.txt", "beta");
        File zip = new File(tmp.getRoot(), "out.zip");
        List<Integer> progress = new ArrayList<>();
        // The directory expands to its files, so there are three entries: a.txt, b.txt and
        // app.apk.
        ZipUtils.zipFilesWithComment(Arrays.asList(dir, file("app.apk", "apk")), zip, "backup", progress::add);
        // Progress after each of the three files is the whole-number percent done: 33, 66 and 100.
        assertEquals(Arrays.asList(33, 66, 100), progress);
        try (ZipFile zf = new ZipFile(zip)) {
            assertEquals("backup", zf.getComment());
        }
        // Entry names keep the directory's own name, as in "photos/a.txt". The list is sorted
        // first because entry order is not what is checked.
        List<String> names = ZipUtils.getEntryNames(zip);
        names.sort(null);
        assertEquals(Arrays.asList("app.apk", "photos/a.txt", "photos/b.txt"), names);

        File out = new File(tmp.getRoot(), "filtered");
        // The filter "a.txt" keeps only photos/a.txt, which is extracted under out with its folder
        // path.
        List<File> unzipped = ZipUtils.unzipFiltered(zip, out.getPath(), "a.txt");
        assertEquals(1, unzipped.size());
        assertEquals("alpha", new String(Files.readAllBytes(new File(out, "photos/a.txt").toPath())));

        // unzipApk returns the path of the extracted .apk entry under the target directory.
        String apk = ZipUtils.unzipApk(zip, new File(tmp.getRoot(), "apk").getPath());
        assertEquals(new File(tmp.getRoot(), "apk/app.apk").getPath(), apk);

        ZipUtils.copyFileOrDir(dir, new File(tmp.getRoot(), "copy").getPath());
        assertEquals("beta", new String(Files.readAllBytes(new File(tmp.getRoot(), "copy/photos/b.txt").toPath())));
        // As checked here, deleteRecursively removes the files but leaves the directories in
        // place.
        ZipUtils.deleteRecursively(new File(tmp.getRoot(), "copy"));
        assertTrue(new File(tmp.getRoot(), "copy/photos").isDirectory());
        assertFalse(new File(tmp.getRoot(), "copy/photos/b.txt").exists());
    }

    @Test
    public void namesOutsideLatin1AndDirectoryEntriesSurviveUnzipping() throws Exception {
        // Uses names outside Latin-1 and checks them through zipping, listing and unzipping.
        File dir = new File(tmp.getRoot(), "\u76f8\u518c");
        file("\u76f8\u518c/\u65e5.txt", "sun");
        File zip = new File(tmp.getRoot(), "names.zip");
        assertTrue(ZipUtils.zipFiles(Arrays.asList(dir), zip, null));
        assertEquals(Arrays.asList("\u76f8\u518c/\u65e5.txt"), ZipUtils.getEntryNames(zip));
        File out = new File(tmp.getRoot(), "names");
        // An empty filter keeps every entry.
        assertEquals(Arrays.asList(new File(out, "\u76f8\u518c/\u65e5.txt")), ZipUtils.unzipFiltered(zip, out.getPath(), ""));
        // A missing input file makes zipFiles return false.
        assertFalse(ZipUtils.zipFiles(Arrays.asList(new File(tmp.getRoot(), "missing.txt")), zip, null));

        File withDirs = new File(tmp.getRoot(), "dirs.zip");
        try (ZipOutputStream o = new ZipOutputStream(new FileOutputStream(withDirs))) {
            // The archive is written by hand so it holds an explicit directory entry.
            // unzipFiltered creates that folder but does not list it among the returned files.
            o.putNextEntry(new ZipEntry("docs/"));
            o.closeEntry();
            o.putNextEntry(new ZipEntry("docs/a.txt"));
            o.write("alpha".getBytes(StandardCharsets.UTF_8));
            o.closeEntry();
        }
        File target = new File(tmp.getRoot(), "dirs");
        assertEquals(Arrays.asList(new File(target, "docs/a.txt")), ZipUtils.unzipFiltered(withDirs, target.getPath(), ""));
        String apkDir = new File(tmp.getRoot(), "apkdirs").getPath();
        // With no .apk entry, unzipApk returns an empty string.
        assertEquals("", ZipUtils.unzipApk(withDirs, apkDir));
        // the second run finds the directory already made
        assertEquals("", ZipUtils.unzipApk(withDirs, apkDir));
        // An entry without a comment decodes to null.
        assertNull(ZipUtils.decodeComment(new ZipEntry("docs/")));
    }

    @Test
    public void cancelledZipWritesNoEntry() throws Exception {
        File zip = new File(tmp.getRoot(), "cancelled.zip");
        ZipUtils.setCancelled(true);
        try {
            // The cancel flag is static, so it is reset in finally; otherwise a failure here would
            // leave later zips cancelled. The archive is still written, just with no entries.
            ZipUtils.zipFiles(Arrays.asList(file("a.txt", "alpha")), zip, p -> { });
        } finally {
            ZipUtils.setCancelled(false);
        }
        try (ZipFile zf = new ZipFile(zip)) {
            assertEquals(0, zf.size());
        }
    }

    @Test
    public void unzipRefusesEntriesLeavingTheTarget() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../evil.txt" would resolve to the temporary root, outside target.
            for (String name : new String[] {"../evil.txt", "good.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File target = new File(tmp.getRoot(), "target");
        List<File> files = ZipUtils.unzipFiltered(zip, target.getPath(), "");
        // Only the entry inside target is extracted and returned; the escaping entry is skipped,
        // while the rest of the archive is still unpacked.
        assertEquals(Arrays.asList(new File(target, "good.txt")), files);
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // A missing archive gives null, and so does listing a file that is not a zip.
        assertNull(ZipUtils.unzipFiltered(new File(tmp.getRoot(), "missing.zip"), target.getPath(), ""));
        assertNull(ZipUtils.getEntryNames(file("notes.txt", "not a zip")));
    }

    // --- hashes

    @Test
    public void fileHashes() throws Exception {
        String path = file("abc.txt", "abc").getPath();
        // The expected digests of "abc" are lower-case hex; sha512 is checked by its prefix only.
        // A missing file gives null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5(path));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.sha1(path));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HashUtils.sha256(path));
        assertTrue(HashUtils.sha512(path).startsWith("ddaf35a193617aba"));
        assertNull(HashUtils.md5(new File(tmp.getRoot(), "missing").getPath()));
    }

    // --- time

    @Test
    public void timeFormatting() {
        // 90061000 ms is 90061 s: 86400 s make one day, 3600 s one hour, 60 s one minute, and 1 s
        // is left. Every unit ends with a space, the last one included.
        assertEquals("1 days 1 hours 1 minutes 1 seconds ", TimeUtils.formatDuration(90061000L));
        // 3725 s is 62 minutes and 5 seconds, because minutes are not wrapped into hours. 9999 ms
        // truncates to 9 s, which is zero-padded.
        assertEquals("62:05", TimeUtils.formatMinutesSeconds(3725000L));
        assertEquals("00:09", TimeUtils.formatMinutesSeconds(9999L));
        // These helpers take seconds. 90000 s is 25 hours in total, which is 1 whole day plus 1
        // hour into the next; 3725 s is 2 minutes into its hour.
        assertEquals("25", TimeUtils.getHours(90000));
        assertEquals("1", TimeUtils.getHoursOfDay(90000));
        assertEquals("1", TimeUtils.getDays(90000));
        assertEquals("2", TimeUtils.getMinutesOfHour(3725));
        // Under one hour, or a negative value, gives an empty string instead of "0".
        assertEquals("", TimeUtils.getHours(3599));
        assertEquals("", TimeUtils.getDays(-5));
    }

    // --- screen sizing

    @Test
    public void screenSizing() {
        // xhdpi means density 2, so 360 dp is 720 px. dp2px and px2dp scale by the same factor.
        assertEquals(720, ScreenUtils.getScreenSize(activity)[0]);
        assertEquals(20, ScreenUtils.dp2px(activity, 10));
        assertEquals(10, ScreenUtils.px2dp(activity, 20));
        // 50 px designed for a 360-wide layout scales by 720/360 to 100.
        assertEquals(100, ScreenUtils.scaleWidth(activity, 50, 360));
        // the smaller of the two ratios keeps the aspect: 720/1440 against 1280/1280
        assertEquals(Arrays.asList(50, 100), Arrays.asList(ScreenUtils.fitSize(activity, 100, 200, 1440, 1280)[0],
                ScreenUtils.fitSize(activity, 100, 200, 1440, 1280)[1]));
        // setFullScreen(true) sets SYSTEM_UI_FLAG_FULLSCREEN on the decor view.
        ScreenUtils.setFullScreen(activity, true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // --- preferences and app settings

    @Test
    public void preferencesKeepEachTypeInTheirFile() {
        Context app = activity.getApplicationContext();
        // Each put stores the value under its own type, and each get reads by the type of its
        // default.
        assertTrue(PreferenceUtils.put(app, "f", "s", "text"));
        PreferenceUtils.put(app, "f", "i", 5);
        PreferenceUtils.put(app, "f", "b", true);
        PreferenceUtils.put(app, "f", "l", 7L);
        PreferenceUtils.put(app, "f", "x", 1.5f);
        assertEquals("text", PreferenceUtils.get(app, "f", "s", ""));
        assertEquals(5, PreferenceUtils.get(app, "f", "i", 0));
        assertEquals(true, PreferenceUtils.get(app, "f", "b", false));
        assertEquals(7L, PreferenceUtils.get(app, "f", "l", 0L));
        assertEquals(1.5f, PreferenceUtils.get(app, "f", "x", 0f));
        // Keys are kept per file: "s" in "f" is not in "other".
        assertFalse(PreferenceUtils.containsInFile(app, "other", "s"));
        assertTrue(PreferenceUtils.removeInFile(app, "f", "s"));
        // Five keys were put and one removed, so four are left.
        assertEquals(4, PreferenceUtils.getAllFromFile(app, "f").size());
        PreferenceUtils.clearFile(app, "f");
        assertFalse(PreferenceUtils.containsInFile(app, "f", "i"));

        // The ...2 calls work on one default file. "f" was a file name above, not a key in that
        // file, so contains2 finds nothing.
        PreferenceUtils.putString2(app, "k", "v");
        assertEquals("v", PreferenceUtils.getString2(app, "k", null));
        assertFalse(PreferenceUtils.contains2(app, "f"));

        // With nothing stored, video quality reads -1, device mode reads 1 and the decode switch
        // reads true.
        assertEquals(-1, AppSettings.getVideoQuality(app));
        AppSettings.setVideoQuality(app, 2);
        assertEquals(2, AppSettings.getVideoQuality(app));
        assertEquals(1, AppSettings.getDeviceMode(app));
        assertTrue(AppSettings.getDecodeSwitch(app));
        // AppSettings reads the "setting_save_file" file, so a value put there shows through.
        PreferenceUtils.put(app, "setting_save_file", "setting_decode_switch", false);
        assertFalse(AppSettings.getDecodeSwitch(app));
        // the default file does not reach the named settings file
        PreferenceUtils.putBoolean2(app, "setting_softinput_switch", true);
        assertFalse(AppSettings.getSoftinputSwitch(app));
    }

    // --- lenient JSON

    @Test
    public void jsonReadersFallBackOnMissingOrWrongTypes() throws Exception {
        // Several values carry other JSON types than the readers ask for: "n" is a string, "d" a
        // fraction and "s" a number.
        JSONObject json = new JSONObject("{\"n\":\"5\",\"d\":5.9,\"s\":3,\"b\":true,\"o\":{\"k\":1},\"a\":[1],\"bad\":\"x\"}");
        // Values are converted: "5" parses to 5, 5.9 truncates to 5, and 3 reads as "3".
        assertEquals(5, JsonUtils.optInt("n", json));
        assertEquals(5, JsonUtils.optInt("d", json));
        assertEquals("3", JsonUtils.optString("s", json));
        assertTrue(JsonUtils.optBoolean("b", json));
        assertEquals(1, JsonUtils.optJSONObject("o", json).getInt("k"));
        assertEquals(1, JsonUtils.optJSONArray("a", json).length());
        // An unparsable or missing value falls back to -1, or to the default passed in.
        assertEquals(-1, JsonUtils.optInt("bad", json));
        assertEquals(9L, JsonUtils.optLong("bad", json, 9L));
        assertEquals(-1.0, JsonUtils.optDouble("missing", json), 0);
        // A value of the wrong container type gives null, a null object gives the given default,
        // and a null key gives false.
        assertNull(JsonUtils.optJSONArray("o", json));
        assertEquals("dflt", JsonUtils.optString("s", null, "dflt"));
        assertFalse(JsonUtils.optBoolean(null, json));
    }

    // --- the SDK's file log is silent in a release build

    @Test
    public void fileLoggerStaysSilentInRelease() {
        // Neither the error nor the verbose call reaches the Android log under this tag, so the
        // assertion finds no entries.
        FileLogger.logError("sdk-tag", "message");
        FileLogger.logVerbose("sdk-tag", "message");
        assertTrue(ShadowLog.getLogsForTag("sdk-tag").isEmpty());
    }
}
