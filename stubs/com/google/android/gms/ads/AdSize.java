// Stand-in for Google Mobile Ads AdSize: the banner sizes callers name (c = 320x50 banner, g = smart banner).
package com.google.android.gms.ads;

public final class AdSize {
    /** Width or height that follows the screen (smart banner). */
    private static final int FULL_WIDTH = -1;
    private static final int AUTO_HEIGHT = -2;

    public static final AdSize c = new AdSize(320, 50);
    public static final AdSize g = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
