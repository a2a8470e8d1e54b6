// Stand-in for the drawer item of a fork of GoogleNavigationDrawerMenu (upstream has none): its id and, for a
// promoted app, its package. Types: 1 = entry, 2 = promoted app, 3 = header space, 4 = separator.
package org.arasthel.googlenavdrawermenu.adapters;

public class NavigationDrawerItem {
    static final int TYPE_ENTRY = 1;
    static final int TYPE_APP = 2;
    static final int TYPE_HEADER = 3;

    public final int id;
    public final String packageName;
    final int type;
    final String title;
    final String iconUrl;
    final int iconRes;

    public NavigationDrawerItem(int id, int type, String title, String iconUrl, int iconRes) {
        this(id, type, title, iconUrl, iconRes, null);
    }

    public NavigationDrawerItem(int id, int type, String title, String iconUrl, int iconRes, String packageName) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.iconUrl = iconUrl;
        this.iconRes = iconRes;
        this.packageName = packageName;
    }

    boolean isSelectable() {
        return type == TYPE_ENTRY || type == TYPE_APP;
    }
}
