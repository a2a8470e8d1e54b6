// Stand-in for GoogleNavigationDrawerMenu's GoogleNavigationDrawer (a fork): a DrawerLayout whose left drawer is a
// list of the items of setCustomAdapter; choosing an item tells the OnNavigationSectionSelected listener (row, then
// item) and closes the drawer.
package org.arasthel.googlenavdrawermenu.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.arasthel.googlenavdrawermenu.adapters.GoogleNavigationDrawerAdapter;
import org.arasthel.googlenavdrawermenu.adapters.NavigationDrawerItem;

public class GoogleNavigationDrawer extends DrawerLayout {
    private final ListView menuList;
    private OnNavigationSectionSelected sectionListener;

    public GoogleNavigationDrawer(Context context) {
        this(context, null);
    }

    public GoogleNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuList = new ListView(context);
        menuList.setBackgroundColor(Color.WHITE);
        menuList.setDivider(null);
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NavigationDrawerItem item = (NavigationDrawerItem) parent.getItemAtPosition(position);
                if (sectionListener != null) {
                    sectionListener.onSectionSelected(view, position, id);
                    sectionListener.onSectionSelected(item);
                }
                closeDrawerMenu();
            }
        });
    }

    /** The menu is added after the layout's own content, so it is drawn above it. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addMenu();
    }

    private void addMenu() {
        if (menuList.getParent() == null) {
            int width = Math.round(280 * getResources().getDisplayMetrics().density);
            addView(menuList, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        }
    }

    public void setOnNavigationSectionSelected(OnNavigationSectionSelected listener) {
        this.sectionListener = listener;
    }

    public void setCustomAdapter(GoogleNavigationDrawerAdapter adapter) {
        addMenu();
        menuList.setAdapter(adapter);
    }

    public boolean isDrawerMenuOpen() {
        return isDrawerOpen(menuList);
    }

    /** Opens at once, without the slide (whose frames the Robolectric host never draws). */
    public void openDrawerMenu() {
        openDrawer(menuList, false);
    }

    /** Closes at once, without the slide. */
    public void closeDrawerMenu() {
        closeDrawer(menuList, false);
    }

    /** Told of the row and (the fork's addition) the item chosen in the drawer. */
    public interface OnNavigationSectionSelected {
        void onSectionSelected(View view, int position, long id);

        void onSectionSelected(NavigationDrawerItem item);
    }
}
