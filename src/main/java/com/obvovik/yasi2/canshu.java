/*
 * Static helpers shared by the app: path joining and lookup across several data roots, choosing a
 * writable root, reading and writing UTF-8 text files, recursive deletion, opening a stored file
 * or asset, and a few device and message helpers. Lookups walk the roots in list order, so the
 * first root holding a file wins. Writes go to the first writable root found by GetWriteSdCard.
 */
package com.obvovik.yasi2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.obvovik.global.tools.HttpRequestTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 公共参数与文件工具。Paths passed in are relative to a data root; the roots come from sdcard.
 * Every lookup that finds nothing returns the literal "": callers compare with == "".
 */
public class canshu {

	// 数据文件夹，如 "/yasi2"
	public static String Path_Main;

	/**
	 * Joins a root and a path with exactly one '/' between them: ("/a/", "/b") and ("/a", "b")
	 * both give "/a/b", and ("/a", "/") gives "/a/".
	 */
	static String join(String root, String path) {
		while (root.endsWith("/")) {
			root = root.substring(0, root.length() - 1);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		// A root of "/" is stripped to "", so root "/" with path "b" gives "/b".
		return root + "/" + path;
	}

	// 查找文件：返回第一个存在该文件的根目录下的完整路径
	public static String CheckFilePath(String path, List<String> roots) {
		if (roots != null) {
			// Order decides: a file present in two roots is found in the earlier one.
			for (String root : roots) {
				String full = join(root, path);
				if (new File(full).exists()) {
					return full;
				}
			}
		}
		// Null roots behave like an empty list.
		return "";
	}

	/**
	 * The same lookup with the arguments swapped.
	 */
	public static String CheckFileInSdCard(List<String> roots, String path) {
		return CheckFilePath(path, roots);
	}

	/**
	 * The full path of the file under the writable root; the first root when none is writable.
	 */
	public static String getFilePath(List<String> roots, String path) {
		// n = 0 asks only for a writable folder, not for any free space.
		String root = GetWriteSdCard(roots, 0);
		if (root == "") {
			// A null roots list throws NullPointerException here, and an empty one throws
			// IndexOutOfBoundsException.
			root = roots.get(0);
		}
		return join(root, path);
	}

	/**
	 * The first root, created if need be, with n*10 MB free; "" when there is none.
	 */
	public static String GetWriteSdCard(List<String> roots, int n) {
		if (roots != null) {
			for (String root : roots) {
				File dir = new File(root);
				// Each root tried is created on disk as a side effect, even when it is then
				// skipped.
				dir.mkdirs();
				// The 10L makes the size a long, so a large n cannot overflow int. n = 10 needs
				// 104,857,600 bytes.
				if (dir.isDirectory() && dir.canWrite() && dir.getUsableSpace() >= n * 10L * 1024 * 1024) {
					return root;
				}
			}
		}
		return "";
	}

	public static boolean writeStrToFile(String text, String fullPath) {
		File file = new File(fullPath);
		if (file.getParentFile() != null) {
			// Parent folders are made first, and an existing file is truncated and replaced.
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getStrFromFile(List<String> roots, String path) {
		String full = CheckFilePath(path, roots);
		// A missing file and an unreadable one both give "".
		return full == "" ? "" : HttpRequestTool.readfromFile(full);
	}

	/**
	 * Deletes what the folder holds; the folder (or file) itself only when deleteThisPath.
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are deleted first, since File.delete fails on a folder that still holds
				// anything. Failures are ignored.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		// For a plain file listFiles gives null, so the file is removed only when deleteThisPath
		// is set.
		if (deleteThisPath) {
			file.delete();
		}
	}

	/**
	 * The stored file, else the asset of the same path, else null.
	 */
	public static InputStream GetLiuFromFile(List<String> roots, String path, Context ctx) {
		String full = CheckFilePath(path, roots);
		try {
			if (full != "") {
				return new FileInputStream(full);
			}
			// The asset manager takes relative paths, so one leading '/' is dropped. The caller
			// owns the returned stream and must close it.
			return ctx.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The channel named by the manifest's meta-data UMENG_CHANNEL; "" when it has none. With
	 * ifLower the code is given in lower case.
	 */
	public static String getChannelCode(Context ctx, boolean ifLower) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
				String code = info.metaData.getString("UMENG_CHANNEL");
				// toLowerCase uses the default locale.
				return ifLower ? code.toLowerCase() : code;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 状态栏高度（dp）
	public static int getStatusBarHeight(Context ctx) {
		int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		int px = id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
		// Pixels become dp, rounded to the nearest: 72 px at density 3 gives 24. With no such
		// resource the height is 0.
		return (int) (px / ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context ctx, float dp) {
		// The same dp-to-pixel rounding as utils.dip2px.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void HandleMSG(Handler handler, int what) {
		Message msg = new Message();
		msg.what = what;
		// The message is handled on the handler's own thread, and a null handler throws
		// NullPointerException.
		handler.sendMessage(msg);
	}

	// 网络是否连接
	public static boolean note_Intent(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network the answer is false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The .abb course files are enciphered and their cipher is not part of this code: no decoder
	 * is written. Lessons load from their plain .xml form.
	 */
	public static String JiemiXML(byte[] data, String key) {
		// Every call throws, whatever the arguments.
		throw new UnsupportedOperationException("the .abb cipher is hidden content: no decoder here, use the .xml lesson");
	}
}
