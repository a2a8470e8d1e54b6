// Stand-in for GoogleNavigationDrawerMenu's GoogleNavigationDrawer (a fork): a DrawerLayout whose left drawer is a
// list of the items of setCustomAdapter; choosing an item tells the a_2 listener (row, then item) and closes the drawer
// (e() = isDrawerMenuOpen, f() = openDrawerMenu, g() = closeDrawerMenu).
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

import org.arasthel.googlenavdrawermenu.a.c;

public class GoogleNavigationDrawer extends DrawerLayout {
    private final ListView menuList;
    private a_2 sectionListener;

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
                c item = (c) parent.getItemAtPosition(position);
                if (sectionListener != null) {
                    sectionListener.a(view, position, id);
                    sectionListener.a(item);
                }
                g();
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

    public void setOnNavigationSectionSelected(a_2 listener) {
        this.sectionListener = listener;
    }

    public void setCustomAdapter(org.arasthel.googlenavdrawermenu.a.a_2 adapter) {
        addMenu();
        menuList.setAdapter(adapter);
    }

    /** isDrawerMenuOpen */
    public boolean e() {
        return isDrawerOpen(menuList);
    }

    /** openDrawerMenu: at once, without the slide (whose frames the Robolectric host never draws). */
    public void f() {
        openDrawer(menuList, false);
    }

    /** closeDrawerMenu: at once, without the slide. */
    public void g() {
        closeDrawer(menuList, false);
    }

    /** OnNavigationSectionSelected: told of the row (onSectionSelected) and the item chosen in the drawer. */
    public interface a_2 {
        void a(View view, int position, long id);

        void a(c item);
    }
}
