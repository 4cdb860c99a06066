/*
 * Custom event carrying an event id plus an optional duration, argument list and key/value
 * properties, all held in an EventExtras. The setters store copies of the passed array and
 * Properties, so later changes by the caller don't alter the event. fillJson writes these fields
 * after the common ones.
 */
package com.milevio.client.core.event;

import android.content.Context;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CustomEvent extends BaseEvent {
	    protected EventExtras extras = new EventExtras();

		/**
		 * -1 means unset; fillJson writes "du" only for positive values, so zero is left out too.
		 */
		private long duration = -1;

		public final EventExtras getExtras() {
			return extras;
		}

		public final void setDuration(long duration) {
			this.duration = duration;
		}

		public final void setArgs(String[] args) {
			// A null argument is ignored and leaves any earlier value in place.
			if (args != null) {
				extras.args = args.clone();
			}
		}

		public final void setKeyValues(Properties properties) {
			if (properties != null) {
				extras.keyValues = (Properties) properties.clone();
			}
		}

		public CustomEvent(Context mContext, int sessionIndex,
				String eventId) {
			super(mContext,sessionIndex);
			extras.eventId = eventId;
		}

		@Override
		public final EventType getType() {
			return EventType.CUSTOM;
		}

		@Override
		public final boolean fillJson(JSONObject object) throws JSONException {
			object.put("ei", extras.eventId);
			if (duration > 0) {
				object.put("du", duration);
			}

			if (extras.args != null) {
				JSONArray arg = new JSONArray();
				for (String s : extras.args)
					arg.put(s);
				object.put("ar", arg);
			}

			if (extras.keyValues != null) {
				object.put("kv", new JSONObject(extras.keyValues));
			}
			
			return true;
		}
	}
