/*
 * Options for one ad request: a refresh interval, custom key/values and a test flag.
 */
package com.qq.e.ads;

import com.qq.e.comm.SdkLog;
import com.qq.e.sysinfo.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
	private int refresh = 30 * 1000;

	public int getRefresh() {
		return refresh;
	}

	/**
	 * Takes seconds and stores milliseconds. Unless DebugLog.level is 1, the value is clamped to
	 * 30..120 with 0 kept as is: 10 becomes 30000, 200 becomes 120000 and 0 stays 0.
	 */
	public void setRefresh(int ref) {
		if (DebugLog.level != 1) {
			if (ref < 30 && ref != 0)
				ref = 30;
			else if (ref > 120)
				ref = 120;
		}
		this.refresh = ref * 1000;
	}

	private Map keyValues;

	public Map getKeyValues() {
		return keyValues;
	}

	public void setKeyValues(Map keyValues) {
		this.keyValues = keyValues;
	}

	public void addKeyValues(String key, Object value) {
		// The map is created lazily on the first added pair.
		if (keyValues == null) {
			keyValues = new HashMap();
		}
		keyValues.put(key, value);
	}

	private boolean testAd;

	public boolean isTestAd() {
		return testAd;
	}

	public boolean getTestAd() {
		return testAd;
	}

	public void setTestAd(boolean testAd) {
		// Also switches SdkLog's global verbose output, which affects all logging and not just
		// this request.
		SdkLog.verbose = testAd;
		SdkLog.log("set testad:" + testAd);
		this.testAd = testAd;

	}

}
