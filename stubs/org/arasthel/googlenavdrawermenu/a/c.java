// Stand-in for GoogleNavigationDrawerMenu's drawer item (a fork; obfuscated a.c): e = the item's id, f = the
// package of a promoted app. Types: 1 = entry, 2 = promoted app, 3 = header space, 4 = separator.
package org.arasthel.googlenavdrawermenu.a;

public class c {
    static final int TYPE_ENTRY = 1;
    static final int TYPE_APP = 2;
    static final int TYPE_HEADER = 3;

    public final int e;
    public final String f;
    final int type;
    final String title;
    final String iconUrl;
    final int iconRes;

    public c(int id, int type, String title, String iconUrl, int iconRes) {
        this(id, type, title, iconUrl, iconRes, null);
    }

    public c(int id, int type, String title, String iconUrl, int iconRes, String packageName) {
        this.e = id;
        this.type = type;
        this.title = title;
        this.iconUrl = iconUrl;
        this.iconRes = iconRes;
        this.f = packageName;
    }

    boolean isSelectable() {
        return type == TYPE_ENTRY || type == TYPE_APP;
    }
}
