package com.qq.e.ads;

import android.content.Context;

public final class BannerAdView extends AdWebController {
    private Context context2;


    protected BannerAdView(Context context, AdSize adSize, String publisherID) {
        super(context, adSize, publisherID);
        this.context2 = context;

    }

    public static int width2;
    public static int height2;

    @Override
    public final Context getContext() {
        return this.context2;
    }

}
