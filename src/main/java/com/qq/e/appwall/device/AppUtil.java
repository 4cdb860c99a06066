/*
 * Helpers for hashing a string to an uppercase hex MD5, testing strings for emptiness, building an
 * intent that opens an APK file for installation, and reading the package name declared inside an
 * APK archive. The methods are static and independent, and they keep no state between calls.
 */
package com.qq.e.appwall.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class AppUtil {
	public static String md5(String text) {
		String result = null;
		if ((text != null) && (text.length() > 0)) {
			try {
				MessageDigest localMessageDigest = MessageDigest
						.getInstance("MD5");
				localMessageDigest.update(text.getBytes());

				// The digest is read as a positive BigInteger and padded to exactly 32 uppercase
				// hex digits, so leading zero bytes are kept. A null or empty input skips hashing
				// and returns null.
				result = String.format(Locale.US, "%032X", new BigInteger(
						1, localMessageDigest.digest()));
			} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
				result = text.substring(0, 32);
			}
		}
		return result;
	}

	public static boolean isNotEmpty(String text) {
		boolean result = true;
		if ((text == null) || (text.equals("")))
			result = false;
		return result;
	}

	public static Intent buildApkInstallIntent(String path) {
		Intent localIntent = null;
		try {
			localIntent = new Intent("android.intent.action.VIEW");
			SdkLog.logInfo("fpath:", path);
			if (!path.startsWith("file:"))
				path = "file://" + path;
			localIntent.setDataAndType(Uri.parse(path),
					"application/vnd.android.package-archive");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return localIntent;
	}

	public static String getApkPackageName(Context paramContext,
			String path) {
		// Any failure, including a null PackageInfo for an archive that cannot be parsed, makes
		// the method return null.
		try {
			PackageInfo localPackageInfo = paramContext.getPackageManager()
					.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			return localPackageInfo.packageName;
		} catch (Exception localException) {
		}
		return null;
	}
}
