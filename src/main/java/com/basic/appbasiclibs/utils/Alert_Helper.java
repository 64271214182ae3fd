package com.basic.appbasiclibs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Messages to the user: toasts, an OK dialog, and one progress dialog per helper.
 */
public class Alert_Helper
{
    Context mContext;
    Dialog progress_dialog;
    ProgressBar progress_bar;

    public Alert_Helper(Context context)
    {
        mContext = context;
    }

    /** A toast, so the message outlives a screen that finishes right after it. */
    public void alert(String msg)
    {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /** A dialog with OK on a live activity; a toast for any other context. */
    public void Show_Alert_Dialog(String msg)
    {
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing())
        {
            new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
        }
        else
        {
            alert(msg);
        }
    }

    /** Shows the non-cancellable progress dialog unless it is already showing. */
    public void Show_Custom_Progress_Dialog()
    {
        if (is_show_Custom_Progress_Dialog())
        {
            return;
        }
        progress_bar = new ProgressBar(mContext);
        progress_dialog = new Dialog(mContext);
        progress_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress_dialog.setContentView(progress_bar);
        progress_dialog.setCancelable(false);
        progress_dialog.show();
    }

    /** The same dialog, its indicator drawn in the given ARGB colour. */
    public void Show_Custom_Progress_Dialog(int color)
    {
        Show_Custom_Progress_Dialog();
        progress_bar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Safe when nothing shows, when called twice, and after the screen has gone. */
    public void Close_Custom_Progress_Dialog()
    {
        if (is_show_Custom_Progress_Dialog())
        {
            try
            {
                progress_dialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
                // the window was already detached with its activity
            }
        }
        progress_dialog = null;
    }

    public boolean is_show_Custom_Progress_Dialog()
    {
        return progress_dialog != null && progress_dialog.isShowing();
    }
}
