/*
 * Robolectric tests for OSSRequestTool's entry points: text, zip and image downloads, strings that
 * fall back from a packaged asset to the server to the store, and image execute. Every callback is
 * appended to one synchronized list, because callbacks can arrive off the test thread. Tests wait
 * on that list's size or contents, then assert the exact sequence. Server objects are provided per
 * key with Env.put or removed with Env.remove. Stored copies are read back through the canshu
 * helpers over the storage roots.
 */
package com.obvovik.global.tools;

import static com.obvovik.Env.put;
import static com.obvovik.Env.remove;
import static com.obvovik.Env.until;
import static com.obvovik.Env.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obvovik.Env;
import com.obvovik.index.activity.HomePagesActivity;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.sdcard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OSSRequestToolTest {
    /**
     * Keeps callbacks in arrival order. Successes are stored as delivered, progress as "progress
     * N", and failures and empties as fixed markers, so one equality check covers both kind and
     * order.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<>());
    private final OSSRequestTool.OssCenterCallBack callback = new OSSRequestTool.OssCenterCallBack() {
        public void successCallback(Object result) { results.add(result); }
        public void progressCallback(int currentsize) { results.add("progress " + currentsize); }
        public void failureCallback(String error) { results.add("failure"); }
        public void emptyCallback(String str) { results.add("empty"); }
    };
    private final List<String> roots = new sdcard().GetInitDir();
    private OSSRequestTool tool;

    @Before
    public void fresh() throws Exception {
        Env.fresh();
        // The tool is fetched again after Env.fresh in every test.
        tool = OSSRequestTool.getInstance();
    }

    private void await(int count) {
        // Waits for at least count callbacks. Extra ones may still follow, and the exact-list
        // asserts then catch them.
        until(() -> results.size() >= count);
    }

    @Test
    public void textIsFetchedAndStoredThenFoundUnchanged() throws Exception {
        put("Feiyi/t/a.txt", "hello");
        // The first fetch delivers the text and stores it as /a.txt. A second fetch of the
        // unchanged object delivers the Integer 1 instead of the text.
        tool.Ossdownload("Feiyi/t/a.txt", "a.txt", "txt", callback);
        await(1);
        assertEquals(Arrays.asList("hello"), results);
        assertEquals("hello", canshu.getStrFromFile(roots, "/a.txt"));

        results.clear();
        tool.Ossdownload("Feiyi/t/a.txt", "a.txt", "txt", callback);
        await(1);
        assertEquals(Arrays.asList(1), results);
    }

    @Test
    public void aZipIsUnpackedIntoTheRootWithProgress() throws Exception {
        put("Feiyi/t/b.zip", zip("b/x.txt", "x"));
        tool.Ossdownload("Feiyi/t/b.zip", "b.zip", "zip", callback);
        // The zip path reports "progress 100" then the success "0". Entries are unpacked relative
        // to the root, so b/x.txt lands at /b/x.txt, and the downloaded /b.zip is removed.
        until(() -> results.contains("0"));
        assertEquals(Arrays.asList("progress 100", "0"), results);
        assertEquals("x", canshu.getStrFromFile(roots, "/b/x.txt"));
        assertEquals("", canshu.CheckFilePath("/b.zip", roots));
    }

    @Test
    public void anImageIsStoredWithItsMarker() throws Exception {
        put("Feiyi/t/c.png", "png bytes");
        tool.Ossdownload("Feiyi/t/c.png", "c.png", "image", callback);
        // No callback is awaited here; the .temp marker next to the image shows the image has been
        // stored.
        until(() -> canshu.CheckFilePath("/c.png.temp", roots) != "");
        assertEquals("png bytes", canshu.getStrFromFile(roots, "/c.png"));
    }

    @Test
    public void aMissingKeyOrAFailedWriteFails() throws Exception {
        // Five failure cases: a missing key through Ossdownload and through downloadFileZip, then
        // image, zip and txt writes to targets under no/. Each must give exactly one "failure",
        // and nothing may appear under /no.
        remove("Feiyi/t/none.txt");
        tool.Ossdownload("Feiyi/t/none.txt", "none.txt", "txt", callback);
        await(1);
        tool.downloadFileZip("Feiyi/t/none.txt", "none.zip", callback);
        await(2);
        put("Feiyi/t/c.png", "png bytes");
        put("Feiyi/t/b.zip", zip("b/x.txt", "x"));
        tool.Ossdownload("Feiyi/t/c.png", "no/c.png", "image", callback);
        tool.Ossdownload("Feiyi/t/b.zip", "no/b.zip", "zip", callback);
        tool.Ossdownload("Feiyi/t/c.png", "no/c.txt", "txt", callback);
        await(5);
        assertEquals(Collections.nCopies(5, "failure"), results);
        assertEquals("", canshu.CheckFilePath("/no", roots));
    }

    @Test
    public void aStringComesFromTheAssetThenTheServerThenTheStore() throws Exception {
        put(HomePagesActivity.HOME_KEY, "{\"fresh\":1}");
        // With the object on the server, the first call delivers the packaged asset copy and then
        // the server copy. A repeat call delivers the stored copy and then "empty", because the
        // server object is unchanged.
        tool.getOssString(HomePagesActivity.HOME_KEY, HomePagesActivity.HOME_FILE, callback);
        await(2);
        assertTrue(((String) results.get(0)).contains("雅思学习"));
        assertEquals("{\"fresh\":1}", results.get(1));

        results.clear();
        tool.getOssString(HomePagesActivity.HOME_KEY, HomePagesActivity.HOME_FILE, callback);
        await(2);
        assertEquals(Arrays.asList("{\"fresh\":1}", "empty"), results);
    }

    @Test
    public void aStringWithNoCopyAnywhereIsEmpty() throws Exception {
        remove("Feiyi/t/none.txt");
        // With no asset, no server object and no stored copy, the order is "empty" then "failure".
        tool.getOssString("Feiyi/t/none.txt", "/none.txt", callback);
        await(2);
        assertEquals(Arrays.asList("empty", "failure"), results);
    }

    @Test
    public void executeShowsThePackageImageThenFetchesTheNewOne() throws Exception {
        put("Feiyi/t/1.png", "new image");
        // The packaged image arrives first, 24 px wide, and a different bitmap follows from the
        // fetched file. The sleep and the poll wait for the temp marker and at least two bitmaps.
        tool.execute("Feiyi/t/1.png", "1.png", "1", callback);
        tool.execute("Feiyi/t/1.png", "1.png", "1", callback);
        Thread.sleep(500);
        until(() -> canshu.CheckFilePath("/1.png.temp", roots) != "" && results.stream().filter(Bitmap.class::isInstance).count() > 1);
        // Progress and other string callbacks are dropped, so the bitmaps can be compared by
        // index.
        results.removeIf(String.class::isInstance);
        assertEquals(24, ((Bitmap) results.get(0)).getWidth());
        assertNotSame(results.get(0), results.get(1));
        assertEquals("new image", canshu.getStrFromFile(roots, "/1.png"));
    }
}
