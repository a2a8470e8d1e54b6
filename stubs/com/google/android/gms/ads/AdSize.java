// Stand-in for Google Mobile Ads AdSize: the banner sizes callers name.
package com.google.android.gms.ads;

public final class AdSize {
    /** Width or height that follows the screen (smart banner). */
    private static final int FULL_WIDTH = -1;
    private static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
