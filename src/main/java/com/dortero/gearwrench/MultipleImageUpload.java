/*
 * Activity built on BaseActivity that adds no behaviour of its own.
 */
package com.dortero.gearwrench;

import com.basic.appbasiclibs.BaseActivity;

public class MultipleImageUpload extends BaseActivity
{
}
