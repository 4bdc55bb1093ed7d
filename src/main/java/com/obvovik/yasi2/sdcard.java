/*
 * Builds the list of directories where the app keeps its data, each one a storage root followed by
 * canshu.Path_Main.
 */
package com.obvovik.yasi2;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The data roots: each storage root with canshu.Path_Main appended, external storage first,
 * then the app's internal storage.
 */
public class sdcard {

	private Context myContext;

	public sdcard() {
		this(app.mContext);
	}

	public sdcard(Context context) {
		myContext = context;
	}

	public List<String> GetInitDir() {
		List<String> roots = new ArrayList<String>();
		// External storage is added only while it is mounted, and the internal files directory is
		// always added last, so the list is never empty.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			roots.add(Environment.getExternalStorageDirectory().getAbsolutePath() + canshu.Path_Main);
		}
		roots.add(myContext.getFilesDir().getAbsolutePath() + canshu.Path_Main);
		return roots;
	}
}
