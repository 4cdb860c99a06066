/*
 * Error event that records an error code and a stack trace as text. The constructor wraps the
 * cause in a new Throwable, cuts that Throwable's stack to at most 100 frames and prints it to a
 * string once, so fillJson only writes the stored text.
 */
package com.milevio.client.core.event;

import android.content.Context;

import com.milevio.client.core.common.JsonUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorEvent extends BaseEvent {

		private int errorCode;

		private String stackTrace;

		private int maxStackDepth = 100;

		public ErrorEvent(Context c, int sessionIndex, int errorCode,
				Throwable cause) {
			super(c,sessionIndex);
			this.errorCode = errorCode;

			if (cause != null) {
				// The new Throwable's own stack is captured here, in this constructor, and only
				// that stack is trimmed below; printStackTrace also prints the wrapped cause as
				// its cause.
				Throwable copy = new Throwable(cause);

				StackTraceElement[] elements = copy.getStackTrace();
				// Example: 150 frames become the first 100; traces of 100 frames or fewer are left
				// unchanged.
				if (elements != null && elements.length > maxStackDepth) {
					StackTraceElement[] finalElements = new StackTraceElement[maxStackDepth];
					for (int i = 0; i < maxStackDepth; i++) {
						finalElements[i] = elements[i];
					}
					copy.setStackTrace(finalElements);
				}

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				copy.printStackTrace(pw);

				stackTrace = sw.toString();
				pw.close();
			}
		}

		@Override
		public final EventType getType() {
			return EventType.ERROR;
		}

		@Override
		public final boolean fillJson(JSONObject object) throws JSONException {
			JsonUtils.putString(object, "er", this.stackTrace);
			object.put("ea", this.errorCode);
			return true;
		}
	}
