/*
 * Reads a whole file at an absolute path as UTF-8 text.
 */
package com.obvovik.global.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class HttpRequestTool {

    // 读取整个文件；文件不存在返回 ""
    public static String readfromFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any IOException, not only a missing file, yields "".
            return "";
        }
    }
}
