package com.basic.appbasiclibs;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the AppCompat screens.
 */
public class BaseAppCompatActivity extends AppCompatActivity
{
}
