/*
 * Holds the latest Facebook, AdMob install and AdMob content native ads in one eagerly created
 * instance for the whole process. Code that loads an ad hands it over here, and the ad activities
 * read it back by type. Each getter returns null until its setter is called, and each setter
 * replaces the earlier ad of that kind.
 */
package com.fenlerel.monetization;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdStore {
    private static AdStore instance = new AdStore();
    private NativeAd facebookAd;
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;

    /**
     * The private constructor leaves getInstance as the only way to reach the shared instance.
     */
    private AdStore() {
    }

    public static AdStore getInstance() {
        return instance;
    }

    public void setFacebookAd(NativeAd facebookAd) {
        this.facebookAd = facebookAd;
    }

    public void setInstallAd(NativeAppInstallAd installAd) {
        this.installAd = installAd;
    }

    public void setContentAd(NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public NativeAd getFacebookAd() {
        return facebookAd;
    }

    public NativeContentAd getContentAd() {
        return contentAd;
    }

    public NativeAppInstallAd getInstallAd() {
        return installAd;
    }
}
