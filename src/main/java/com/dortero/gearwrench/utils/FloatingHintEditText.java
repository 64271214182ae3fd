/*
 * Turns a released touch on one of the text field's compound drawables into a DrawablePosition
 * callback. onTouchEvent acts only on ACTION_UP and only while a listener is set: it compares the
 * touch point with each side's zone (padding plus that drawable's width or height), testing left,
 * right, top and bottom in that order. On a match it calls the listener, rewrites the event as
 * ACTION_CANCEL and still passes it to EditText; all other events go to EditText unchanged.
 */
package com.dortero.gearwrench.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose compound drawables can be tapped. A touch released over a drawable calls the
 * DrawableClickListener with that drawable's side instead of going to the text field.
 */
public class FloatingHintEditText extends EditText {

    /**
     * Null until setDrawableClickListener is called; while it is null every touch goes straight to
     * EditText.
     */
    private DrawableClickListener clickListener;

    public FloatingHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawableClickListener {

        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        void onClick(DrawablePosition target);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Order of getCompoundDrawables: left, top, right, bottom.
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            int y = (int) event.getY();
            DrawableClickListener.DrawablePosition target = null;
            // The left zone runs from the view's left edge to left padding plus drawable width,
            // e.g. padding 10 and a 24px drawable match any x up to 34; the right zone mirrors it
            // from the right edge. Sides are tried left, right, top, bottom, so on a touch inside
            // two zones the earlier side wins.
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                target = DrawableClickListener.DrawablePosition.LEFT;
            } else if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                target = DrawableClickListener.DrawablePosition.RIGHT;
            } else if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
                target = DrawableClickListener.DrawablePosition.TOP;
            } else if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
                target = DrawableClickListener.DrawablePosition.BOTTOM;
            }
            if (target != null) {
                clickListener.onClick(target);
                // The release is passed on as a cancel so that EditText ends its touch handling
                // without treating this tap as one on the text itself.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        // Touches outside every zone, and every action other than ACTION_UP, reach EditText as
        // they came.
        return super.onTouchEvent(event);
    }
}
