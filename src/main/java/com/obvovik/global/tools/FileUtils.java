/*
 * Small file helpers over the data roots: counting, deleting, writing and reading text files
 * through canshu, plus unzipping and formatting a file's time. Reads look in every root and take
 * the first root that holds the file. Writes go to the root chosen by canshu.getFilePath.
 */
package com.obvovik.global.tools;

import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.sdcard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files under the data roots (sdcard). Names and paths are relative to a root.
 */
public class FileUtils {

    private static List<String> roots() {
        return new sdcard().GetInitDir();
    }

    // 计数文件加一
    public static void setNumToFile(String name) {
        String text = canshu.getStrFromFile(roots(), "/" + name).trim();
        // Missing, empty or non-numeric text counts as 0, so "7\n" becomes 8 and a missing file
        // becomes 1. A digit string beyond Integer.MAX_VALUE makes parseInt throw
        // NumberFormatException.
        int num = text.matches("\\d+") ? Integer.parseInt(text) : 0;
        writeStringFilePath(String.valueOf(num + 1), "/" + name);
    }

    public static void deleteFile(String name) {
        // Every root's copy is removed, not just the first. A root without the file is passed
        // over, since the result of delete is ignored.
        for (String root : roots()) {
            new File(root, name).delete();
        }
    }

    public static void writeStringInTempFile(String text, String name) {
        writeStringFilePath(text, name);
    }

    public static void writeStringFilePath(String text, String path) {
        canshu.writeStrToFile(text, canshu.getFilePath(roots(), path));
    }

    /**
     * Unpacks every entry of the zip below dir, keeping the entries' folders.
     */
    public static boolean unzip(String zip, String dir) {
        // Extraction stops at the first IOException and returns false, leaving the entries written
        // so far in place. Existing files are overwritten.
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An archive may list files without their directory entries, so each file's parent
                // folders are made here.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     FileOutputStream os = new FileOutputStream(out)) {
                    in.transferTo(os);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getFileCreateDate(File file) {
        // Uses the last-modified time, as java.io.File gives no creation time. A missing file
        // gives 0, which formats as the epoch in the local time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(file.lastModified()));
    }

    /**
     * @param path eg: cid/abb/uid/filename
     */
    public static boolean writeDataFileToFile(String text, String path) {
        // A "/" is prefixed to the path, and join drops any extra slash.
        return canshu.writeStrToFile(text, canshu.getFilePath(roots(), "/" + path));
    }

    public static String readDataFileFromFile(String path) {
        return canshu.getStrFromFile(roots(), "/" + path);
    }

    /**
     * "txt" gives the text of the file (the user name of tu_err), "img" its path (the avatar of
     * im_err); "" when the file is missing.
     */
    public static String getInputStreamFromFile(String name, String type) {
        if (type.equals("img")) {
            return canshu.CheckFilePath("/" + name, roots());
        }
        // Any type other than "img" reads the file's text.
        return canshu.getStrFromFile(roots(), "/" + name);
    }
}
