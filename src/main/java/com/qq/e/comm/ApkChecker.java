/*
 * Tells whether a file path holds an APK the package manager can parse, using the application
 * context given at construction.
 */
package com.qq.e.comm;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ApkChecker {
	private Context context;

	public ApkChecker(Context c) {
		this.context = c;
	}

	private String[] mimeTypes = {
			"application/vnd.android.package-archive",

	};

	public boolean isValidApk(String uri) {
		try {
			// A non-null result means the archive at the path was parsed. A missing file, an
			// unreadable file, a null path or any thrown error all give false.
			if (context.getPackageManager().getPackageArchiveInfo(uri, PackageManager.GET_ACTIVITIES) != null) {
				return true;
			}
			return false;
		} catch (Throwable t) {
			return false;
		}
		
	}

}
