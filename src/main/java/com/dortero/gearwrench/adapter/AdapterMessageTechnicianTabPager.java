/*
 * Feeds a ViewPager the two message tab fragments for a technician, in the same way as the dealer
 * pager. getItem makes a new fragment for position 0 or 1 each time it is called, and getCount
 * keeps the pager to those two.
 */
package com.dortero.gearwrench.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dortero.gearwrench.Screen_Messages_Technician_Admin1;
import com.dortero.gearwrench.Screen_Messages_Technician_Dealer1;

/**
 * Two pages, as WebService.current_tab numbers them: 0 the admin thread, 1 the dealer-technician
 * chats. Any other position returns null.
 */
public class AdapterMessageTechnicianTabPager extends FragmentStatePagerAdapter {


    public AdapterMessageTechnicianTabPager(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return (new Screen_Messages_Technician_Admin1());
            case 1:
                return (new Screen_Messages_Technician_Dealer1());

        }
        return null;
    }


    @Override
    public int getCount() {
        // Raising this without adding a matching case in getItem makes the pager receive a null
        // page.
        return 2;
    }

}
