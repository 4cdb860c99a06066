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
	/**
	 * Returns 32 uppercase hex digits, left-padded with zeros by %032X. Null or empty input
	 * returns null.
	 */
	public static String md5(String paramString) {
		String result = null;
		if ((paramString != null) && (paramString.length() > 0)) {
			try {
				MessageDigest localMessageDigest = MessageDigest
						.getInstance("MD5");
				localMessageDigest.update(paramString.getBytes());

				result = String.format(Locale.US, "%032X", new Object[] { new BigInteger(
						1, localMessageDigest.digest()) });
			} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
				// Without an MD5 provider, the first 32 characters of the input are returned
				// instead.
				result = paramString.substring(0, 32);
			}
		}
		return result;
	}

	public static boolean isNotEmpty(String paramString) {
		boolean result = true;
		if ((paramString == null) || (paramString.equals("")))
			result = false;
		return result;
	}

	public static Intent buildApkInstallIntent(String paramString) {
		Intent localIntent = null;
		try {
			localIntent = new Intent("android.intent.action.VIEW");
			SdkLog.logInfo("fpath:", paramString);
			if (!paramString.startsWith("file:"))
				paramString = "file://" + paramString;
			localIntent.setDataAndType(Uri.parse(paramString),
					"application/vnd.android.package-archive");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return localIntent;
	}

	/**
	 * Returns the package name declared in the archive at the given path, or null if it cannot be
	 * read.
	 */
	public static String getApkPackageName(Context paramContext,
			String paramString) {
		try {
			PackageInfo localPackageInfo = paramContext.getPackageManager()
					.getPackageArchiveInfo(paramString, PackageManager.GET_ACTIVITIES);
			return localPackageInfo.packageName;
		} catch (Exception localException) {
		}
		return null;
	}
}
