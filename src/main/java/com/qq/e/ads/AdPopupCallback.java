/*
 * Marker interface with no methods, accepted by AdView.setAdPopupEvent.
 */
package com.qq.e.ads;

public interface AdPopupCallback {
}
