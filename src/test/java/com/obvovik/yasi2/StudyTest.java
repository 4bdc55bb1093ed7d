/*
 * Drives the Study activity under Robolectric and checks what it sends to its web page, read from
 * page, the list of loaded URLs and javascript: calls that the AppHost.Browser shadow collects.
 * Each test lays lesson files under root with store or install, may queue a server zip with put,
 * opens the activity with open or bare, and then acts as the page through the JsOPR object that
 * feiyi fetches. device runs before every test, so page and the server zips start empty. cmd,
 * click and the idle calls run the main looper so that work the activity posted has run before
 * each assertion.
 */
package com.obvovik.yasi2;

import static com.obvovik.Env.put;
import static com.obvovik.Env.remove;
import static com.obvovik.Env.until;
import static com.obvovik.Env.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvovik.AppHost;
import com.obvovik.Env;
import com.obvovik.index.cview.ScaleImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Browser.class)
public class StudyTest {
    /**
     * Two pages: s="1" titled One with one word element, and s="2" titled Two with one text
     * element. Page 1 is expected to give add_bti('One'), add1_word('hi','a.mp3','Hello world')
     * and addPageInfo(0,2); together with addPageInfo(1,2) for the second page, the first number
     * reads as the page index and 2 as the page count.
     */
    static final String LESSON = "<m><p s=\"1\" t=\"One\"><word a1=\"hi\" a2=\"a.mp3\">Hello world</word></p>"
            + "<p s=\"2\" t=\"Two\"><text a1=\"x\">Second</text></p></m>";
    /**
     * The same static list the shadow fills, shared by every test, which is why device must clear
     * it.
     */
    private final List<String> page = AppHost.Browser.loaded;
    private String root;
    private Study study;

    @Before
    public void device() throws Exception {
        Env.fresh();
        AppHost.device();
        page.clear();
        root = canshu.GetWriteSdCard(new sdcard().GetInitDir(), 0);
        // Both lessons' server zips are removed, so a test sees a server copy only when it puts
        // one; the network-error test and the check that no error dialog shows both need lesson
        // 1's zip to be absent.
        for (int uid = 1; uid <= 2; uid++) {
            remove("Feiyi/class/31/" + uid + ".zip");
        }
    }

    private void store(String path, String text) {
        canshu.writeStrToFile(text, root + "/" + path);
    }

    /** Module and lesson 1 stored as DirLoad and OssDownload leave them; lesson 2 is not free. */
    private void install() {
        // 31 is the Cid that the intents pass: mod holds the module's pages and a.mp3, and abb/1
        // holds lesson 1.
        store("31/mod/dir.p", DirLoadTest.DIR);
        store("31/mod/g1.htm", "<html/>");
        store("31/mod/g2.htm", "<html/>");
        store("31/mod/a.mp3", "mp3");
        store("31/abb/1/1.xml", LESSON);
    }

    private Study open(boolean ifReg) {
        // NowClass lists the course's lessons in order, and name picks lesson 1. The end-dialog
        // test expects ifReg true to open the next lesson in place, and false to finish with
        // nextPage 2.
        Intent intent = new Intent().putExtra("name", "1").putExtra("Cid", "31").putExtra("ifReg", ifReg)
                .putExtra("verInfo", "1.0").putStringArrayListExtra("NowClass", new ArrayList<>(Arrays.asList("1", "2", "none")));
        study = Robolectric.buildActivity(Study.class, intent).setup().get();
        loaded();
        return study;
    }

    /** Opens lesson 1 with the extras that DirLoad always gives, and no others. */
    private void bare() {
        // No wait here, so a test can catch a dialog that comes instead of a page, or call loaded
        // itself.
        study = Robolectric.buildActivity(Study.class, new Intent().putExtra("name", "1").putExtra("Cid", "31")).setup().get();
    }

    /** Waits for the page's calls: getmainswip() is the last one sent once a page is in. */
    private void loaded() {
        // page only grows, so a test that waits for a later page clears it first; otherwise the
        // earlier page's getmainswip() would end the wait at once.
        until(() -> page.contains("javascript:getmainswip()"));
    }

    /**
     * Sends a command as the page would, then drains the main looper.
     * pagesTurnByCommandAndByAFling calls jsCMD without the drain to check that nothing is sent
     * before the looper runs.
     */
    private void cmd(String url) {
        feiyi().jsCMD(url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Study.JsOPR feiyi() {
        // The object the activity registered under the JavaScript name "feiyi" on webView1; tests
        // call its methods in place of the page's script.
        return (Study.JsOPR) ((ShadowWebView) shadowOf((android.webkit.WebView) study.findViewById(R.id.webView1))).getJavascriptInterface("feiyi");
    }

    private String last() {
        return page.get(page.size() - 1);
    }

    /**
     * The dialog can be posted by background work, so this waits for any dialog before checking
     * the latest one's title.
     */
    private AlertDialog dialog(String title) {
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts the activity is finishing and returns its result's nextPage extra, or 0 if it has
     * none. Tests expect -1 for going back and 2 for the next lesson.
     */
    private int nextPage() {
        assertTrue(study.isFinishing());
        return shadowOf(study).getResultIntent().getIntExtra("nextPage", 0);
    }

    @Test
    public void aMissingLessonDownloadsWithProgressThenLoads() throws Exception {
        install();
        // Lesson 1's xml is removed and its zip is put on the server, so the activity must
        // download it before any page loads.
        new File(root, "31/abb/1/1.xml").delete();
        put("Feiyi/class/31/1.zip", zip("1/1.xml", LESSON));
        bare();
        loaded();
        // Once loading ends, the loading screen is expected to show 0xfff4f4f4 and the progress
        // bar to read 100 with matching text before it hides.
        assertEquals(0xfff4f4f4, ((ColorDrawable) study.findViewById(R.id.LoadImage).getBackground()).getColor());
        assertEquals(100, ((android.widget.ProgressBar) study.findViewById(R.id.Bar_Jindu)).getProgress());
        assertEquals("正在加载课程：100%", ((android.widget.TextView) study.findViewById(R.id.Text_Jindu)).getText());
        assertEquals(View.GONE, study.findViewById(R.id.Bar_Jindu).getVisibility());
        assertTrue(page.contains("javascript:addPageInfo(0,2)"));
    }

    @Test
    public void aStoredLessonThatTheServerUpdatesLoadsOnce() throws Exception {
        install();
        put("Feiyi/class/31/1.zip", zip("1/1.xml", LESSON));
        open(false);
        // Waits for two file: loads, then checks that the calls after the last add_bti('One') go
        // straight on to addPageInfo(0,2).
        until(() -> page.stream().filter(u -> u.startsWith("file:")).count() == 2);
        loaded();
        assertEquals("javascript:addPageInfo(0,2)", page.get(page.lastIndexOf("javascript:add_bti('One')") + 1));
    }

    @Test
    public void aMissingLessonWithNothingStoredShowsTheNetworkErrorThatGoesBack() {
        // Nothing is stored and the server has no zip, so the lesson cannot load and "网络故障" is
        // expected; its positive button goes back with nextPage -1.
        bare();
        click(dialog("网络故障"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, nextPage());
    }

    @Test
    public void noWritableStorageShowsNoSpace() {
        // Each init dir is deleted and a plain file is written in its place, so no folder can be
        // made there and "空间不足" is expected.
        for (String r : new sdcard().GetInitDir()) {
            canshu.deleteFolderFile(r, true);
            canshu.writeStrToFile("not a folder", r);
        }
        bare();
        click(dialog("空间不足"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, nextPage());
    }

    @Test
    public void eachLoadedPageIsSentItsCallsAndTheStoredScore() throws Exception {
        install();
        open(false);
        // The exact calls for page 1, in order: the page file, the unit name and id, the title,
        // addPageInfo, one add1_word per word element, then Init1, getBackImg and getmainswip.
        assertEquals(Arrays.asList("file://" + root + "/31/mod/g1.htm", "javascript:add_unitName(\"Unit 1\")",
                "javascript:add_unitid(1,31)", "javascript:add_bti('One')", "javascript:addPageInfo(0,2)",
                "javascript:add1_word('hi','a.mp3','Hello world');", "javascript:Init1()", "javascript:getBackImg()",
                "javascript:getmainswip()"), page);
        // Gives the background update of the stored lesson time to fail, since the server has no
        // zip; the idle then runs whatever it posted, and no dialog may show.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a stored lesson whose update fails shows no error", ShadowAlertDialog.getLatestAlertDialog());

        // jsCanshu holds "88@good", and _cj_ stores it, answered by AddFenOK(). On the next page
        // load the string is expected back whole in GetCanshu, and split at @ into
        // pushInitfen(88,'good').
        feiyi().jsCanshu("88@good");
        cmd("http://_cj_");
        assertEquals("javascript:AddFenOK()", last());
        page.clear();
        cmd("http://_next_");
        loaded();
        assertTrue(page.contains("javascript:GetCanshu('88@good')"));
        assertTrue(page.contains("javascript:pushInitfen(88,'good')"));
    }

    @Test
    public void pagesTurnByCommandAndByAFling() {
        install();
        open(false);
        cmd("http://_next_");
        assertTrue(page.contains("javascript:addPageInfo(1,2)"));
        cmd("http://_last_");
        // After addPageInfo, page 1 sends add1_word, Init1, getBackImg and getmainswip, so
        // addPageInfo is fifth from the end. The same count is expected for page 2's single text
        // element.
        assertEquals("javascript:addPageInfo(0,2)", page.get(page.size() - 5));
        cmd("http://_jump_1");
        assertEquals("javascript:addPageInfo(1,2)", page.get(page.size() - 5));
        page.clear();
        // Before the looper runs, no call may have been sent; loaded then waits for the page that
        // follows.
        feiyi().jsCMD("http://_rd_");
        assertTrue(page.isEmpty());
        loaded();
        page.clear();
        cmd("http://_last2_");
        assertFalse(page.stream().anyMatch(u -> u.startsWith("javascript:pushInitfen")));

        feiyi().mainswip(1, 0, 0, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A leftward swipe from x 250 to x 50 at y 100 within 20 ms, sent through the activity, is
        // expected to show page index 1. The assertion's message is the last call sent.
        study.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        study.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
        study.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last(), page.get(page.size() - 5).equals("javascript:addPageInfo(1,2)"));
    }

    @Test
    public void theEndDialogGoesBackRestartsOrOpensTheNextLessonIfFreeOrBought() {
        install();
        open(false);
        cmd("http://_jump_1");
        cmd("http://_next_");
        // _next_ on the last page, index 1, is expected to bring up this dialog instead of turning
        // the page.
        AlertDialog end = dialog("完成本课学习");
        page.clear();
        // Negative restarts the lesson at page index 0 in the same activity.
        click(end, AlertDialog.BUTTON_NEGATIVE);
        loaded();
        assertTrue(page.contains("javascript:addPageInfo(0,2)"));

        cmd("http://_jump_1");
        cmd("http://_next_");
        click(dialog("完成本课学习"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, nextPage());

        open(true);
        // Lesson 2 is stored with a changed title so its page can be told from lesson 1's. With
        // ifReg true, neutral must load it in place under "Unit 2".
        store("31/abb/2/2.xml", LESSON.replace("One", "Lesson two"));
        cmd("http://_jump_1");
        cmd("http://_next_");
        page.clear();
        click(dialog("完成本课学习"), AlertDialog.BUTTON_NEUTRAL);
        loaded();
        assertTrue(page.contains("javascript:add_bti('Lesson two')"));
        assertTrue(page.contains("javascript:add_unitName(\"Unit 2\")"));

        open(false);
        cmd("http://_jump_1");
        cmd("http://_next_");
        click(dialog("完成本课学习"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(-1, nextPage());
    }

    @Test
    public void theBackgroundAndTheInputBoxFollowThePage() throws Exception {
        install();
        open(false);
        feiyi().BgImage("", 10, 20, 30);
        shadowOf(Looper.getMainLooper()).idle();
        // The three numbers become an opaque color: 10, 20, 30 are 0x0a, 0x14, 0x1e, giving
        // 0xff0a141e, and 0, 128, 0 give 0xff008000.
        assertEquals(0xff0a141e, ((ColorDrawable) study.findViewById(R.id.MainFace).getBackground()).getColor());
        String top = "images/index/viewpager_topImg/1.png";
        feiyi().BgImage(top, 0, 128, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff008000, ((ColorDrawable) study.findViewById(R.id.MainFace).getBackground()).getColor());
        // With no file at root plus top, an image 40 wide is expected. Once the avatar.png
        // resource is copied there, its width of 20 is expected instead.
        assertEquals(40, ((ImageView) study.findViewById(R.id.BgImage)).getDrawable().getIntrinsicWidth());
        File stored = new File(root, top);
        stored.getParentFile().mkdirs();
        Files.copy(getClass().getResourceAsStream("/images/avatar.png"), stored.toPath());
        feiyi().BgImage(top, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, ((ImageView) study.findViewById(R.id.BgImage)).getDrawable().getIntrinsicWidth());

        // The text is set before _input_. OK then sends what the EditText holds as sysOutputText
        // and hides the box; cancel hides it and sends nothing new.
        feiyi().jsCanshu("typed");
        cmd("http://_input_");
        View box = study.findViewById(R.id.inputbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        ((EditText) study.findViewById(R.id.input)).setText("answer");
        study.findViewById(R.id.btn_inputok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:sysOutputText(\"answer\")", last());
        assertEquals(View.GONE, box.getVisibility());
        cmd("http://_input_");
        study.findViewById(R.id.btn_inputcancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals("javascript:sysOutputText(\"answer\")", last());
    }

    @Test
    public void longAndShortRecordingsPlayAndReportTheirTime() {
        install();
        open(false);
        // Command paths are relative to the course folder, here root/31/mod/a.mp3. Opening the
        // file is expected to report NowPlayTime(0.0,0.0,1.0) before anything plays.
        cmd("http://_mp3_mod/a.mp3");
        assertEquals("javascript:NowPlayTime(0.0,0.0,1.0)", last());
        feiyi().jsCanshu("");
        cmd("http://_mp3jump_0.5/");
        cmd("http://_mp3play_");
        until(() -> last().equals("javascript:NowPlayTime(0.5,0.5,1.0)"));
        cmd("http://_mp3pause_");
        page.clear();
        // Two seconds of looper time pass while paused, and no report may come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isEmpty());
        cmd("http://_mp3play_");
        cmd("http://_pl_mod/a.mp3");
        cmd("http://_mp3_mod/a.mp3");
        page.clear();
        cmd("http://_mp3play_");
        until(() -> page.contains("javascript:NowPlayTime(0.0,0.0,1.0)"));

        // _pl_ plays the file to its end, with Unsel1() expected last; _plstop_ sent right after
        // _pl_ leaves nothing sent.
        cmd("http://_pl_mod/a.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("javascript:Unsel1()", last());
        page.clear();
        cmd("http://_pl_mod/a.mp3");
        cmd("http://_plstop_");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isEmpty());
    }

    @Test
    public void aScoredRecordingComesBackAsFdRecallAndItsPcmReplays() throws Exception {
        install();
        open(false);
        // The fields are split at @: the path, 8 and the text, whose %20 becomes a space. The
        // SpeechEvaluator stub scores every word 0, so each word comes back in an fne2 span
        // followed by recjiao 0.
        feiyi().jsCanshu("mod/a.mp3@8@Hello%20world");
        cmd("http://_fd_01");
        cmd("http://_fds_");
        cmd("http://_fde_");
        assertEquals("javascript:Fd_recall(\"<span class=fne2>Hello</span><span class=recjiao>0</span> "
                + "<span class=fne2>world</span><span class=recjiao>0</span>\",0)", page.get(page.size() - 1));
        // The stub strips the hyphen and returns wellknown, which does not match well-known, so
        // that word is expected back as plain text after Hi's spans.
        feiyi().jsCanshu("mod/a.mp3@8@Hi%20well-known");
        cmd("http://_fd_01");
        cmd("http://_fds_");
        cmd("http://_fde_");
        assertTrue(last().endsWith("recjiao>0</span> well-known\",0)"));

        // _replay_ plays four zero bytes stored at root/feiyi.pcm, and Unsel1() marks its end.
        canshu.writeStrToFile("\0\0\0\0", root + "/feiyi.pcm");
        page.clear();
        cmd("http://_replay_");
        until(() -> page.contains("javascript:Unsel1()"));
    }

    @Test
    public void pagesSaveAndReadFilesInTheirUnitFolderOnly() {
        install();
        open(false);
        // Saved files go to the unit folder root/31/abb/1. APP_SaveOK(1) reports success and
        // APP_SaveOK(0) a refused name.
        cmd("http://_jsSave_notes.txt@hello");
        assertEquals("javascript:APP_SaveOK(1)", last());
        assertEquals("hello", canshu.getStrFromFile(new sdcard().GetInitDir(), "/31/abb/1/notes.txt"));
        cmd("http://_jsGet_notes.txt@");
        assertEquals("javascript:APP_Retdate(1,\"notes.txt\",\"hello\")", last());
        cmd("http://_jsSave_../../x.txt@evil");
        assertEquals("javascript:APP_SaveOK(0)", last());
        assertFalse(new File(root, "31/x.txt").exists());
        store("31/abb/2/notes.txt", "other unit");
        // Reading another unit's file is refused too: APP_Retdate gets 0, the name with its
        // slashes escaped as \/, and empty text.
        cmd("http://_jsGet_../2/notes.txt@");
        assertEquals("javascript:APP_Retdate(0,\"..\\/2\\/notes.txt\",\"\")", last());
    }

    @Test
    public void recordingsOfAPageAreListedReplayedAndRemoved() {
        install();
        open(false);
        cmd("http://_newfds_r1@");
        cmd("http://_newfde_");
        // _newfds_ starts and _newfde_ ends a recording named r1. It is expected under recoder/0
        // in the unit folder, with its path returned by APP_BackRecordURL.
        String r1 = root + "/31/abb/1/recoder/0/r1.3gp";
        assertTrue(last().startsWith("javascript:APP_BackRecordURL('" + r1 + "','"));
        store("31/abb/1/recoder/0/r1.3gp", "rec");
        store("31/abb/1/recoder/0/r2.3gp", "rec");
        store("31/abb/1/recoder/1/r2.3gp", "rec");
        cmd("http://_allTape_");
        // _allTape_ is expected to list the recordings as a JSON array whose first entry lies
        // under recoder/0.
        assertTrue(last(), last().startsWith("javascript:APP_GetRecording('[[\"" + root + "/31/abb/1/recoder/0/r"));
        page.clear();
        cmd("http://_newreplay_" + r1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("javascript:Unsel1()", last());

        cmd("http://_newfds_../../../x@");
        // A name that climbs out with .. must not create a file above the unit folder.
        assertFalse(new File(root, "31/abb/x.3gp").exists());
        cmd("http://_removeURL_r1@0");
        assertFalse(new File(r1).exists());
        cmd("http://_removeURL_r2,none@1");
        // Names are separated by commas. After this command, r2.3gp is expected to be gone from
        // both recoder/0 and recoder/1.
        assertFalse(new File(root, "31/abb/1/recoder/0/r2.3gp").exists());
        assertFalse(new File(root, "31/abb/1/recoder/1/r2.3gp").exists());
    }

    @Test
    public void aTappedImageOpensTheZoomOverlayAndATapClosesIt() throws Exception {
        install();
        open(false);
        new File(root, "31/abb/1/1").mkdirs();
        // The command's name p.png is looked up in root/31/abb/1/1.
        Files.copy(getClass().getResourceAsStream("/images/avatar.png"), new File(root, "31/abb/1/1/p.png").toPath());
        cmd("http://_imageClick_0@p.png");
        RelativeLayout face = study.findViewById(R.id.MainFace);
        // The overlay is expected as MainFace's last child, with the image as its second child; a
        // click on the image removes the overlay.
        ScaleImageView overlay = (ScaleImageView) face.getChildAt(face.getChildCount() - 1);
        ImageView image = (ImageView) overlay.getChildAt(1);
        assertEquals(20, image.getDrawable().getIntrinsicWidth());
        image.performClick();
        assertFalse(face.getChildAt(face.getChildCount() - 1) instanceof ScaleImageView);
    }

    @Test
    public void backIsLockedWhileThePageAsksAndBackOrTheBackCommandReturn() {
        install();
        open(false);
        cmd("http://_backLock_1@");
        // While the page holds the lock, back only sends APP_Backlock() and the activity stays
        // open; _backLock_0@ releases the lock, and back then finishes with nextPage -1.
        study.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:APP_Backlock()", last());
        assertFalse(study.isFinishing());
        cmd("http://_backLock_0@");
        study.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(-1, nextPage());

        open(false);
        cmd("http://_back_");
        assertEquals(-1, nextPage());
        // _back_ also finishes with -1, and its result intent names DirLoad as the component.
        assertEquals(DirLoad.class.getName(), shadowOf(study).getResultIntent().getComponent().getClassName());
    }

    @Test
    public void myThreadPlaysPcmAndReports36EvenWhenInterrupted() throws Exception {
        Env.Whats handler = new Env.Whats();
        // run is called, not start, so the work happens on the test thread, and the message 36
        // reaches the handler once the main looper idles. The PCM is 6400 zero bytes.
        new MyThread(new byte[6400], handler).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(36), handler.whats);
        // With the interrupt flag set beforehand, 36 must still be reported. Thread.interrupted()
        // checks that the flag stayed set and also clears it, so it does not carry into later
        // tests.
        Thread.currentThread().interrupt();
        new MyThread(new byte[6400], handler).run();
        assertTrue(Thread.interrupted());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(36, 36), handler.whats);
    }
}
