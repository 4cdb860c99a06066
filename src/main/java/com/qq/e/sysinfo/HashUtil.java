/*
 * Hashes strings to 32-digit uppercase hex MD5, tests for empty strings, and builds a new-task
 * VIEW intent for an APK. SystemInfo uses md5 to derive the IMEI hash and the Android id hash.
 */
package com.qq.e.sysinfo;

import android.content.Intent;
import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class HashUtil
{
  public static String md5(String text)
  {
    String result = null;
    if ((text != null) && (text.length() > 0))
    {
      try
      {
        MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
        localMessageDigest.update(text.getBytes());
        // The digest is read as a positive number and zero-padded to 32 uppercase hex digits. Null
        // or empty input returns null.
        result = String.format(Locale.US, "%032X", new BigInteger(1, localMessageDigest.digest()));
      }
      catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
      {
        result = text.substring(0, 32);
      }
    }
    return result;
  }

  public static boolean isNotEmpty(String text)
  {
    boolean result = true;
    // Only null and "" count as empty, so whitespace-only strings count as non-empty.
    if ((text == null) || (text.equals("")))
      result = false;
    return result;
  }

  public static Intent buildApkInstallIntent(String path) {
	  Intent localIntent = null;
	  try {
		  localIntent = new Intent("android.intent.action.VIEW");
		  // The path is parsed as given, with no file scheme added, so callers must pass a
		  // complete URI.
		  localIntent.setDataAndType(Uri.parse(path),
				  "application/vnd.android.package-archive");
		  localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  } catch (Exception localException) {
		  localException.printStackTrace();
	  }
	  return localIntent;
  }
}
