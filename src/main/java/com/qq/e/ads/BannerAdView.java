/*
 * A banner controller that keeps its constructor context and returns it from getContext, so
 * context lookups work before an AdView is attached.
 */
package com.qq.e.ads;

import android.content.Context;

public final class BannerAdView extends AdWebController {
    private Context context;


    protected BannerAdView(Context context, AdSize adSize, String publisherID) {
        super(context, adSize, publisherID);
        this.context = context;

    }

    public static int containerWidth;
    public static int containerHeight;

    @Override
    public final Context getContext() {
        return this.context;
    }

}
