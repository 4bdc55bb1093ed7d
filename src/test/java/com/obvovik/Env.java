/*
 * Shared helpers for the tests: a local OSS server that serves files under BUCKET, object writes
 * into that folder, zips built in memory, and waits that pump the main looper while background
 * threads work. Every helper that touches objects calls serve first, so whichever one runs first
 * starts the server.
 */
package com.obvovik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvovik.global.tools.OSSRequestTool;
import com.obvovik.yasi2.R;
import com.obvovik.yasi2.app;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oss.OssServer;

/** What the tests share: the OSS stand-in on the endpoint's port, zips, waiting for the SDK's threads. */
public class Env {
    /**
     * Object keys are paths below this folder.
     */
    public static final File BUCKET = new File("target/test-bucket");

    /**
     * Starts the stand-in on the endpoint's port, serving BUCKET, once a JVM: each Robolectric
     * sandbox has its own copy of this class, so the server is kept in the system properties.
     */
    public static void serve() throws IOException {
        if (System.getProperties().get("yasi2.oss.standin") == null) {
            // The port comes from the oss_endpoint string resource, so requests the app sends to
            // its endpoint reach this server.
            int port = Uri.parse(app.mContext.getString(R.string.oss_endpoint)).getPort();
            System.getProperties().put("yasi2.oss.standin", new OssServer(BUCKET, port).start());
        }
    }

    /** Puts an object into the bucket that the stand-in serves. */
    public static void put(String key, byte[] data) throws IOException {
        serve();
        File file = new File(BUCKET, key);
        // Keys that contain slashes become subfolders: key a/b.txt is written to
        // target/test-bucket/a/b.txt, replacing any earlier object there.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    public static void put(String key, String text) throws IOException {
        put(key, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void remove(String key) throws IOException {
        serve();
        // Removing a missing object is not an error; delete just returns false.
        new File(BUCKET, key).delete();
    }

    /**
     * Forgets the app's singletons: under Robolectric each test is a new process with new
     * storage, but static fields live on. Starts the OSS stand-in.
     */
    public static void fresh() throws ReflectiveOperationException, IOException {
        serve();
        Field instance = OSSRequestTool.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static instance field of OSSRequestTool so that it holds no object left over
        // from an earlier test.
        instance.set(null, null);
    }

    /** A zip of (name, text) pairs. */
    public static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments alternate name and text: zip("a.txt", "hi", "b.txt", "yo") gives two
            // entries, and an odd count throws when it reads past the end.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** Runs the main looper until the condition holds: the SDK calls back on its own threads. */
    public static void until(BooleanSupplier done) {
        // Gives up after 15 s with a failed assertion; between checks the main looper runs
        // whatever is due, then the thread sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A main-thread handler that keeps the what of each message. */
    public static class Whats extends Handler {
        /**
         * Kept in the order they arrive, duplicates included.
         */
        public final List<Integer> whats = new ArrayList<>();

        public Whats() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            whats.add(msg.what);
        }

        public boolean has(int what) {
            return whats.contains(what);
        }
    }
}
