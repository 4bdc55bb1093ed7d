/*
 * Builds DirArray in a single SAX pass inside the constructor; GetInfoFromID then maps 1-based
 * uids onto it.
 */
package com.obvovik.yasi2;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a course directory, <cid>/mod/dir.p: plain XML with one lesson element a lesson, in
 * lesson order, e.g. {@code <dir><lesson title="Unit 1" free="1"/></dir>}. A lesson's uid is its
 * 1-based position.
 */
public class loadDirP {

	public List<kInfo> DirArray = new ArrayList<kInfo>();

	public class kInfo {
		public String ktitle;
		public String kfree; // "1" = 免费
	}

	/**
	 * A null stream (no stored file, no asset) leaves DirArray empty.
	 */
	public loadDirP(InputStream in, Handler handler) {
		if (in == null) {
			return;
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					// Only lesson elements count, and other tags are passed over. A missing
					// attribute gives null, and DirLoad tests free with "1".equals, so null counts
					// as not free.
					if ("lesson".equals(qName)) {
						kInfo k = new kInfo();
						k.ktitle = atts.getValue("title");
						k.kfree = atts.getValue("free");
						DirArray.add(k);
					}
				}
			});
			in.close();
		} catch (Exception e) {
			// A parse error is only logged, and lessons read before it stay in DirArray.
			Log.d("url", "load dir.p false!");
			e.printStackTrace();
		}
	}

	// uid 从 1 开始；超出范围返回 null
	public kInfo GetInfoFromID(int uid) {
		// uid 1 gives index 0, while 0 or size + 1 gives null.
		if (uid < 1 || uid > DirArray.size()) {
			return null;
		}
		return DirArray.get(uid - 1);
	}
}
