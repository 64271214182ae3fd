/*
 * Keeps at most one RadioButton checked among buttons nested at any depth inside this layout.
 * addView walks each newly added child tree and gives every RadioButton in it the same listener;
 * when a button turns on, that listener unchecks the button whose id is in mCheckedId and records
 * the new id. check does the same from code. mProtectFromCheckedChange is raised around the
 * group's own setChecked calls so that the listener does not react to them.
 */
package com.dortero.gearwrench.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that works like a RadioGroup for RadioButtons nested at any depth: checking one
 * button unchecks the one checked before. Buttons are found when their row is added.
 */
public class RadioGroupPlus extends LinearLayout {

    /**
     * Id of the checked button, or -1 for none; buttons are found again by findViewById, so they
     * need distinct ids within this layout.
     */
    private int mCheckedId = -1;
    /**
     * True only inside setCheckedStateForView, while the group itself flips a button.
     */
    private boolean mProtectFromCheckedChange = false;

    private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // An uncheck never changes the state. For example, with A recorded and B tapped, A is
            // unchecked under the guard and B's id becomes mCheckedId.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            if (mCheckedId != -1 && mCheckedId != buttonView.getId()) {
                setCheckedStateForView(mCheckedId, false);
            }
            mCheckedId = buttonView.getId();
        }
    };

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only buttons already in the child's tree when it is added get the listener; a button
        // placed later inside a nested group is not watched.
        watchRadioButtons(child);
    }

    private void watchRadioButtons(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                watchRadioButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Checks the button with this id and unchecks the one checked before; -1 clears the choice.
     */
    public void check(int id) {
        // The old button is unchecked before the new one is checked, and both changes happen under
        // the guard, so the listener never sees either of them.
        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        mCheckedId = id;
    }

    /**
     * Nothing changes when the id matches no view or the view it matches is not a RadioButton.
     */
    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            mProtectFromCheckedChange = true;
            ((RadioButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }
}
