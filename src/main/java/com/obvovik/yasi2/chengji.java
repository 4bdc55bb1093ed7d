/*
 * Keeps lesson scores in a java.util.Properties file that every call reads afresh from the first
 * root holding it. addCJ rewrites the whole file with one key changed, and getCJ splits a stored
 * value at its first '@'.
 */
package com.obvovik.yasi2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * 成绩：one score a lesson, kept in the data-root file FILE as "<cid>_<uid>=<value>@<info>".
 * ChengjiManager uploads that file for the signed-in user.
 */
public class chengji {

	public static final String FILE = "/chengji.txt";

	private List<String> roots;

	public class cj_u_INFO {
		public String value;
		public String info;
	}

	public chengji(List<String> roots) {
		this.roots = roots;
	}

	/**
	 * @param text the page's score, "<value>@<info>"; without '@' the info is empty
	 */
	public void addCJ(int cid, int uid, String text) {
		Properties scores = load();
		// Keys join cid and uid, so cid 3 with uid 5 is stored under "3_5", replacing any earlier
		// score for that lesson.
		scores.setProperty(cid + "_" + uid, text);
		try (FileOutputStream out = new FileOutputStream(canshu.getFilePath(roots, FILE))) {
			// store escapes non-Latin characters and writes a timestamp comment line first; load
			// reads both back.
			scores.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 没有成绩返回 null
	public cj_u_INFO getCJ(int cid, int uid) {
		String text = load().getProperty(cid + "_" + uid);
		if (text == null) {
			return null;
		}
		cj_u_INFO cj = new cj_u_INFO();
		// "85@good" gives value "85" and info "good". "85@a@b" splits at the first '@', giving
		// info "a@b".
		int at = text.indexOf('@');
		cj.value = at < 0 ? text : text.substring(0, at);
		cj.info = at < 0 ? "" : text.substring(at + 1);
		return cj;
	}

	private Properties load() {
		Properties scores = new Properties();
		String path = canshu.CheckFilePath(FILE, roots);
		// With no file the result is empty, and a read error keeps whatever was read so far.
		if (path != "") {
			try (FileInputStream in = new FileInputStream(path)) {
				scores.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return scores;
	}
}
