/*
 * Fragment base that builds the database and error helpers on attach, calling
 * GET_LOGIN_USER_DETAILS once mydb exists.
 */
package com.dortero.gearwrench;

import android.content.Context;

import com.basic.appbasiclibs.BaseFragment;
import com.dortero.gearwrench.utils.DB_Helper;
import com.dortero.gearwrench.utils.Error_Helper;

public class MasterBaseFragment extends BaseFragment
{
    /**
     * Static, so every fragment shares one helper, which is replaced each time any fragment
     * attaches.
     */
    static DB_Helper mydb;
    Error_Helper eh;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        mydb = new DB_Helper(getContext(), getActivity());
        mydb.GET_LOGIN_USER_DETAILS();
        eh = new Error_Helper(getContext(), getActivity());
    }

}
