/*
 * Callback that receives an integer quantity when it changes.
 */
package com.dortero.gearwrench;

public interface OnQuantityChangeListener {
    void onQuantityChange(int quantity);
}
