/*
 * Value holder for a custom event's id, arguments and properties. Equality and hashing cover all
 * three, so instances can be compared or used as map keys. toString joins the three into one
 * readable string.
 */
package com.milevio.client.core.event;

import java.util.Arrays;
import java.util.Properties;

public final class EventExtras {
	String eventId;

	String[] args;

	
	Properties keyValues = null;

	public final String toString() {

		String s, s2 = "";

		s = eventId;

		// Example: id "a" with args {"x","y"} and no properties gives "a[x,y]"; an empty array
		// adds nothing.
		if (args != null && args.length > 0) {
			s2 = args[0];
			for (int i = 1; i < args.length; i++) {
				s2 += "," + args[i];
			}
			s2 = "[" + s2 + "]";
		}

		if (keyValues != null) {
			s2 += keyValues.toString();
		}

		return s + s2;
	}
	

	public final int hashCode() {
		int result = 0;

		// Null parts are skipped and the hashes of the rest are combined with XOR.
		if (eventId != null)
			result = eventId.hashCode();
		if (args != null)
			result ^= Arrays.hashCode(args);
		if (keyValues != null)
			result ^= keyValues.hashCode();

		return result;
	}

	public final boolean equals(Object o) {

		if (this == o)
			return true;

		if (o instanceof EventExtras) {
			EventExtras event = (EventExtras) o;

			// Arrays.equals treats two null arrays as equal.
			boolean result = eventId.equals(event.eventId)
					&& Arrays.equals(args, event.args);

			/* for key-values */

			if (keyValues != null)
				return result && keyValues.equals(event.keyValues);

			/*
			 * If mine is null
			 * but the rval is not null,return false
			 */

			if (!result || event.keyValues != null)
				return false;

			return true;
		}

		return false;
	}
}
