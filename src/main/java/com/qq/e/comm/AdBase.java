/*
 * Owner passed to each URL handler, giving the handler a context to use.
 */
package com.qq.e.comm;

import android.content.Context;

public abstract class AdBase {

	public abstract Context getContext();
}
