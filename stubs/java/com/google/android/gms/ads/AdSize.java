// Stand-in for the ad service's banner size: a plain value that the stand-in AdView takes and ignores.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the real 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
