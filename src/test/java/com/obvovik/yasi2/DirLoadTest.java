/*
 * Robolectric tests for DirLoad, which loads a course module's dir.p, lists its lessons and opens
 * each one only if it is free or bought. open() builds the activity with the extras the home
 * sends: Cid, verInfo and NowClass. lessonsOf waits for rows, because the list fills only after
 * the module is fetched. Purchases are switched with Billing.setBoughtForTest and reset after
 * every test, so a purchase of course 21 cannot open paid lessons in another test.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.Env;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirLoadTest {
    /**
     * Two lessons: Unit 1 has free="1" and Unit 2 has free="0". Only free rows get the suffix in
     * their label.
     */
    static final String DIR = "<dir><lesson title=\"Unit 1\" free=\"1\"/><lesson title=\"Unit 2\" free=\"0\"/></dir>";

    @Before
    public void fresh() throws Exception {
        Env.fresh();
    }

    @After
    public void unpaid() {
        // Clears a purchase of course 21 that a test may have set.
        Billing.setBoughtForTest("21", false);
    }

    private DirLoad open(String cid) {
        Intent intent = new Intent().putExtra("Cid", cid).putExtra("verInfo", "1.0")
                .putStringArrayListExtra("NowClass", new ArrayList<>(Arrays.asList("1", "2", "none")));
        return Robolectric.buildActivity(DirLoad.class, intent).setup().get();
    }

    private LinearLayout lessonsOf(DirLoad dir) {
        LinearLayout list = dir.findViewById(R.id.dir_list);
        until(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void theModuleIsFetchedAndItsLessonsListedInOrder() throws Exception {
        put("Feiyi/class/21/mod.zip", zip("mod/dir.p", DIR));
        LinearLayout list = lessonsOf(open("21"));
        assertEquals(2, list.getChildCount());
        assertEquals("Unit 1  免费", ((TextView) list.getChildAt(0)).getText());
        assertEquals("Unit 2", ((TextView) list.getChildAt(1)).getText());
    }

    @Test
    public void aFreeLessonOpensStudyAndAPaidOneOnlyWhenBought() throws Exception {
        put("Feiyi/class/21/mod.zip", zip("mod/dir.p", DIR));
        DirLoad dir = open("21");
        LinearLayout list = lessonsOf(dir);
        // Without a purchase, the paid row starts nothing and shows the purchase toast instead.
        list.getChildAt(1).performClick();
        assertNull(shadowOf(dir).getNextStartedActivity());
        assertEquals("本课需要购买后才能学习", ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).performClick();
        Intent study = shadowOf(dir).getNextStartedActivity();
        assertEquals(Study.class.getName(), study.getComponent().getClassName());
        // Lesson names are one-based list positions. ifReg is false for a free lesson opened
        // without a purchase and true once the course is bought.
        assertEquals("1", study.getStringExtra("name"));
        assertEquals("21", study.getStringExtra("Cid"));
        assertEquals("1.0", study.getStringExtra("verInfo"));
        assertFalse(study.getBooleanExtra("ifReg", true));
        assertEquals(Arrays.asList("1", "2", "none"), study.getStringArrayListExtra("NowClass"));

        Billing.setBoughtForTest("21", true);
        list.getChildAt(1).performClick();
        Intent paid = shadowOf(dir).getNextStartedActivity();
        assertEquals("2", paid.getStringExtra("name"));
        assertTrue(paid.getBooleanExtra("ifReg", false));
    }

    @Test
    public void studyEndingOnAnUnboughtNextLessonShowsTheNotice() throws Exception {
        put("Feiyi/class/21/mod.zip", zip("mod/dir.p", DIR));
        DirLoad dir = open("21");
        lessonsOf(dir).getChildAt(0).performClick();
        Intent study = shadowOf(dir).getNextStartedActivity();
        // nextPage -1 means no following lesson, so no toast appears. nextPage 2 points at the
        // paid lesson, so the purchase toast appears and DirLoad stays open.
        shadowOf(dir).receiveResult(study, Activity.RESULT_OK, new Intent().putExtra("nextPage", -1));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(dir).receiveResult(study, Activity.RESULT_OK, new Intent().putExtra("nextPage", 2));
        assertEquals("本课需要购买后才能学习", ShadowToast.getTextOfLatestToast());
        assertFalse(dir.isFinishing());
    }

    @Test
    public void aMissingModuleWithNothingStoredShowsANetworkErrorThatGoesBack() throws Exception {
        remove("Feiyi/class/22/mod.zip");
        DirLoad dir = open("22");
        // The dialog appears only after the fetch fails and nothing is found stored. Its positive
        // button finishes DirLoad.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络故障", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(dir::isFinishing);
    }
}
