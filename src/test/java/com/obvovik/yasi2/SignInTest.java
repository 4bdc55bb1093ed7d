/*
 * Robolectric tests for signing in and out from the home, and for syncing the signed-in user's
 * chengji records. Each test opens HomePagesActivity on a fresh environment. run() then drives
 * whichever Login or setting screen the home started for a result and hands that result back, so
 * the home's result handling updates the avatar. ChengjiManager reports through a callback that
 * appends to a synchronized list. Tests poll that list's size because uploads and downloads
 * complete later.
 */
package com.obvovik.yasi2;

import static com.obvovik.Env.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovik.Env;
import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.global.tools.ChengjiManager;
import com.obvovik.index.activity.HomePagesActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final List<String> roots = new sdcard().GetInitDir();
    /**
     * The list is synchronized because callbacks may be appended from other threads.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final ChengjiManager.scoreCallBack callback = new ChengjiManager.scoreCallBack() {
        public void successCallback(String success) { results.add("success " + success); }
        public void failureCallback(String failure) { results.add("failure"); }
    };
    private HomePagesActivity home;

    @Before
    public void openHome() throws Exception {
        Env.fresh();
        home = Robolectric.buildActivity(HomePagesActivity.class).setup().get();
    }

    /** Runs the activity that the home started and hands its result back. */
    private Activity run(String name) {
        // Takes the intent the home started for a result; receiveResult needs this same intent to
        // route the reply to the home.
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        // A name means a Login screen to fill and confirm. null means the setting screen, whose
        // logout button is clicked.
        Class<? extends Activity> type = name != null ? Login.class : setting.class;
        Activity screen = Robolectric.buildActivity(type, next.intent).setup().get();
        if (name != null) {
            ((EditText) screen.findViewById(R.id.login_name)).setText(name);
            screen.findViewById(R.id.login_ok).performClick();
        } else {
            screen.findViewById(R.id.setting_logout).performClick();
        }
        // Both screens must finish after their button. Their result code and intent are then
        // passed to the home.
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private ImageView avatar() {
        return home.findViewById(R.id.main_login);
    }

    @Test
    public void anEmptyNameIsRefusedAndBackLeavesTheHomeSignedOut() {
        avatar().performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        // An empty name keeps Login open and shows a toast. Back then returns RESULT_CANCELED, and
        // no user id is set.
        login.findViewById(R.id.login_ok).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertSame("", ProjectInfo.getUserId());
    }

    @Test
    public void aNameSignsInAndTheSettingsSignOut() throws Exception {
        // Copies a test image to im_err under the first root. Sign-in must show it as a bitmap
        // avatar, and sign-out must delete it.
        File face = new File(roots.get(0), "im_err");
        Files.copy(getClass().getResourceAsStream("/images/avatar.png"), face.toPath());
        avatar().performClick();
        Activity login = run("anna");
        // Login returns loginST 1, sets the user id to the name and writes the name to tu_err.
        assertEquals(1, shadowOf(login).getResultIntent().getIntExtra("loginST", -1));
        assertEquals("anna", ProjectInfo.getUserId());
        assertEquals("anna", canshu.getStrFromFile(roots, "/tu_err"));
        assertTrue(avatar().getDrawable() instanceof BitmapDrawable);

        home.findViewById(R.id.setting).performClick();
        // Peeking leaves the intent queued, so run() can still take it as the result target.
        Intent settings = shadowOf(home).peekNextStartedActivity();
        assertEquals("anna", settings.getStringExtra("user"));
        assertEquals("anna", settings.getStringExtra("userid"));
        // Signing out returns RESULT_OK, clears the user id, deletes im_err and tu_err, and sets
        // the avatar back to level 1.
        Activity screen = run(null);
        assertEquals("当前用户：anna", ((TextView) screen.findViewById(R.id.setting_user)).getText());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertSame("", ProjectInfo.getUserId());
        assertFalse(face.exists());
        assertEquals("", canshu.CheckFilePath("/tu_err", roots));
        assertEquals(1, avatar().getDrawable().getLevel());
    }

    @Test
    public void scoresGoUpAndComeBackForTheSignedInUserOnly() throws Exception {
        // With no user id, both calls report failure before the first assert, with no waiting.
        ChengjiManager.postChengji(callback);
        ChengjiManager.getChengji(callback);
        assertEquals(List.of("failure", "failure"), results);

        ProjectInfo.setUserId("bo");
        ChengjiManager.postChengji(callback);
        until(() -> results.size() == 3);
        // Records value 90@ok under 3, 2. The next upload must write a 3_2=90@ok line to the
        // user's object under Env.BUCKET.
        new chengji(roots).addCJ(3, 2, "90@ok");
        ChengjiManager.postChengji(callback);
        until(() -> results.size() == 4);
        assertTrue(results.get(2).startsWith("success"));
        String uploaded = new String(Files.readAllBytes(new File(Env.BUCKET, "Feiyi/chengji/bo.txt").toPath()), "UTF-8");
        assertTrue(uploaded.contains("3_2=90@ok"));

        // With the local file deleted, getChengji must restore the record from the uploaded copy.
        // The part before @ comes back as value "90".
        new File(canshu.CheckFilePath(chengji.FILE, roots)).delete();
        ChengjiManager.getChengji(callback);
        until(() -> results.size() == 5);
        assertTrue(results.get(4).startsWith("success"));
        assertEquals("90", new chengji(roots).getCJ(3, 2).value);
    }

    @Test
    public void createTempChengjiFileMakesAnEmptyScoreFileOnce() {
        // The first call creates chengji.FILE empty. The second call leaves the existing record in
        // place, and a record stored without @ has an empty info.
        ChengjiManager.createTempChengjiFile();
        assertEquals("", canshu.getStrFromFile(roots, chengji.FILE));
        new chengji(roots).addCJ(1, 1, "5");
        ChengjiManager.createTempChengjiFile();
        assertEquals("5", new chengji(roots).getCJ(1, 1).value);
        assertEquals("", new chengji(roots).getCJ(1, 1).info);
    }
}
