/*
 * Base for analytics events that serialize to one compact JSON string. The constructor captures
 * the app key, the session index, the device info and a timestamp in whole seconds. toJsonString
 * creates a new JSONObject, and fillCommon writes the shared fields into it before calling the
 * subclass's fillJson for the type-specific ones. Any failure along the way yields an empty string
 * rather than an exception.
 */
package com.milevio.client.core.event;

import android.content.Context;

import com.milevio.client.core.AppInfo;
import com.milevio.client.core.CoreManager;
import com.milevio.client.core.common.DeviceInfo;
import com.milevio.client.core.common.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEvent {
	protected Context context;

	protected DeviceInfo deviceInfo = null;

	protected String appKey;

	protected long timestamp;
	
	protected int sessionIndex;

	public final long getTimestamp() {
		return timestamp;
	}

	BaseEvent(Context ctx,int sessionIndex) {
		context = ctx;

		appKey = AppInfo.getAppKey(context);

		// Integer division truncates, so 12345678 ms becomes 12345 s.
		timestamp = System.currentTimeMillis()/ 1000;/* convert to second */
		this.sessionIndex = sessionIndex;
		deviceInfo = CoreManager.getInstance(context).getDeviceInfo(context);
	}

	public final Context getContext() {
		return context;
	}

	public abstract EventType getType();

	public abstract boolean fillJson(JSONObject object) throws JSONException;

	/**
	 * Returns whatever fillJson returns, so a subclass can veto output by returning false; any
	 * Throwable at any step, the subclass's included, also gives false.
	 */
	private boolean fillCommon(JSONObject object) {
		try {
			/* step 1 基本参数赋值 */
			JsonUtils.putString(object, "ky", appKey);
			object.put("et", getType().getValue());

			/*
			 * step 2 将用户信息/手机参数/session信息 写入Json对象
			 */

			if (deviceInfo != null) {
				// User id and MAC are written only when device info was available at construction;
				// otherwise those keys are absent.
				object.put("ui", deviceInfo.getUserId());
				JsonUtils.putString(object, "mc", deviceInfo.getMac());
			}

			object.put("si", sessionIndex);

			object.put("ts", timestamp);

			return fillJson(object);

		} catch (Throwable e) {
			return false;
		}

	}

	public final String toJsonString() {
		try {
			JSONObject object = new JSONObject();
			// A false result means the whole event is dropped as "", never sent half-filled.
			if (!fillCommon(object))
				return "";

			return object.toString();
		} catch (Throwable e) {
			return "";
		}
	}
}
