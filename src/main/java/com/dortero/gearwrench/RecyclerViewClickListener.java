/*
 * Callback for a tap on a row by position, or on a view within a row.
 */
package com.dortero.gearwrench;

import android.view.View;

public interface RecyclerViewClickListener
{
    void onRowClicked(int pos);
    void onViewClicked(View view, int position);
}
