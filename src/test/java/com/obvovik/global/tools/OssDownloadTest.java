/*
 * Robolectric tests for the OssDownload task, which fetches and unpacks zips for a class, a unit,
 * the home or a package, or writes the pay XML. It reports progress to a Handler as message codes.
 * Env.Whats collects those codes, and download() clears it, runs the task and waits for one of 21,
 * 22, 23 or -11. This lets earlier codes such as 1100 be checked as well. Written files are read
 * back over the storage roots.
 */
package com.obvovik.global.tools;

import static com.obvovik.Env.put;
import static com.obvovik.Env.remove;
import static com.obvovik.Env.until;
import static com.obvovik.Env.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvovik.Env;
import com.obvovik.yasi2.app;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.sdcard;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OssDownloadTest {
    private final List<String> roots = new sdcard().GetInitDir();
    private final Env.Whats handler = new Env.Whats();

    /**
     * Arguments map to the constructor's style, cid, uid and taoid. In these tests style 1 fetches
     * a zip and style 2 fetches the pay XML.
     */
    private void download(int style, int cid, int uid, String taoid) {
        handler.whats.clear();
        new OssDownload(app.mContext, roots, style, cid, uid, taoid, handler, "1.0").execute("");
        // Only the listed codes end the wait, so any other code alone leaves the poll running.
        until(() -> handler.has(21) || handler.has(22) || handler.has(23) || handler.has(-11));
    }

    private String stored(String path) {
        return canshu.getStrFromFile(roots, path);
    }

    @Test
    public void moduleIsFetchedUnzippedAndMarkedThenFoundCurrent() throws Exception {
        put("Feiyi/class/7/mod.zip", zip("mod/dir.p", "<dir/>"));
        download(1, 7, 0, "");
        assertTrue(handler.has(1100));
        assertEquals(21, (int) handler.whats.get(handler.whats.size() - 1));
        assertEquals("<dir/>", stored("/7/mod/dir.p"));
        // The marker /Osstemp/7_0_ is named from cid 7 and uid 0. The archive /7_0_.zip is gone
        // after unpacking.
        assertFalse(stored("/Osstemp/7_0_").isEmpty());
        assertEquals("", canshu.CheckFilePath("/7_0_.zip", roots));

        // The repeat run sends only 22 and fetches nothing.
        download(1, 7, 0, "");
        assertEquals(Arrays.asList(22), handler.whats);
    }

    @Test
    public void unitHomeAndPackageEachGoToTheirFolder() throws Exception {
        put("Feiyi/class/7/3.zip", zip("3/3.xml", "<m/>"));
        put(IndexUtils.getInstance().getHomeName(), zip("home/allURL/home.json", "{}"));
        put(IndexUtils.getInstance().getTaoCanName("5"), zip("image/a.txt", "a"));
        // uid 3 unpacks under /7/abb/3. cid 0 with an empty taoid unpacks at the root and writes
        // homeTmp. taoid "5" unpacks under /taocan/5.
        download(1, 7, 3, "");
        download(1, 0, 0, "");
        download(1, 0, 0, "5");
        assertEquals("<m/>", stored("/7/abb/3/3.xml"));
        assertEquals("{}", stored("/home/allURL/home.json"));
        assertEquals("a", stored("/taocan/5/image/a.txt"));
        assertFalse(stored("/Osstemp/homeTmp").isEmpty());
    }

    @Test
    public void aChangedObjectIsFetchedAgain() throws Exception {
        put("Feiyi/class/8/mod.zip", zip("mod/dir.p", "old"));
        download(1, 8, 0, "");
        put("Feiyi/class/8/mod.zip", zip("mod/dir.p", "newer"));
        // The object changed since the first run, so the second run fetches and unpacks it again
        // and sends 21.
        download(1, 8, 0, "");
        assertTrue(handler.has(21));
        assertEquals("newer", stored("/8/mod/dir.p"));
    }

    @Test
    public void aMissingKeyOrABrokenZipSendsMinus11() throws Exception {
        remove("Feiyi/class/9/mod.zip");
        download(1, 9, 0, "");
        // A missing key sends only -11 and creates no module folder.
        assertEquals(Arrays.asList(-11), handler.whats);
        assertEquals("", canshu.CheckFilePath("/9/mod", roots));
        // A body that is not a zip must never reach 21.
        put("Feiyi/class/9/mod.zip", "no zip");
        download(1, 9, 0, "");
        assertFalse(handler.has(21));
    }

    @Test
    public void productInfoIsWrittenAndSends23() throws Exception {
        put("Www/home/payxml", "<pay/>");
        download(2, 0, 0, "");
        assertEquals(23, (int) handler.whats.get(handler.whats.size() - 1));
        assertEquals("<pay/>", stored("/product.pay"));
    }

    @Test
    public void cancelTaskStopsTheDownload() throws Exception {
        put("Feiyi/class/6/mod.zip", zip("mod/dir.p", "x"));
        OssDownload task = new OssDownload(app.mContext, roots, 1, 6, 0, "", handler, "1.0");
        // doInBackground runs directly on the test thread, then the task's myFunction is
        // cancelled. No file from the archive may remain.
        task.doInBackground("");
        task.myFunction.cancelTask();
        until(() -> handler.has(-11) || handler.has(21));
        assertEquals("", canshu.CheckFilePath("/6/mod/dir.p", roots));
    }
}
