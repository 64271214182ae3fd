package com.basic.appbasiclibs;

import android.support.v4.app.Fragment;

/**
 * Base of the message tabs; each tab builds its own helpers in onCreateView.
 */
public class BaseFragment extends Fragment
{
}
