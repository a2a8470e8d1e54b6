/*
 * A FragmentPagerAdapter whose finishUpdate catches a NullPointerException thrown by the base
 * class and prints a line in place of letting it escape.
 */
package com.dalvifen.dictbox.wordlist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class SafeFragmentPagerAdapter extends FragmentPagerAdapter {

    public SafeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        // Only NullPointerException is caught; other exceptions still reach the caller, and an
        // interrupted update is not retried.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException)
        {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
