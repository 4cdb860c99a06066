/*
 * Session event that adds the user type, an optional config object and environment data to the
 * common fields. The EnvCollector is created once at construction and fills its data into the JSON
 * on every fillJson call.
 */
package com.milevio.client.core.event;

import android.content.Context;

import com.milevio.client.core.common.EnvCollector;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionEvent extends BaseEvent {

	  private JSONObject config = null;

	  private EnvCollector envCollector;

		public SessionEvent(Context ctx, int sessionIndex,
				JSONObject config) {
			super(ctx,sessionIndex);
			
			this.envCollector = new EnvCollector(ctx);
			
			this.config = config;
		}

		@Override
		public final EventType getType() {
			return EventType.SESSION_ENV;
		}

		@Override
		public final boolean fillJson(JSONObject object) throws JSONException {

			if (this.deviceInfo != null) {
				object.put("ut" , this.deviceInfo.getUserType());
			}
			
			if (this.config != null) {
					// The config object is nested whole under "cfg"; with a null config the key is
					// omitted.
					object.put("cfg", this.config);
			}
			
			envCollector.fillEnv(object);
			return true;
		}
	}
