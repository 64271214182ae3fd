/*
 * Feeds a ViewPager the two message tab fragments for a dealer. getItem builds a new fragment for
 * position 0 or 1, and getCount limits the pager to those two positions, so the pager never
 * reaches the null fallback.
 */
package com.dortero.gearwrench.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dortero.gearwrench.Screen_Messages_Dealer_Admin;
import com.dortero.gearwrench.Screen_Messages_Dealer_Technician;

/**
 * Two pages, as WebService.current_tab numbers them: 0 the admin thread, 1 the dealer-technician
 * chats. Any other position returns null.
 */
public class AdapterMessageDealerTabPager extends FragmentStatePagerAdapter {


    public AdapterMessageDealerTabPager(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return (new Screen_Messages_Dealer_Admin());
            case 1:
                return (new Screen_Messages_Dealer_Technician());
        }
        return null;
    }


    @Override
    public int getCount() {
        // Must match the cases in getItem.
        return 2;
    }

}
