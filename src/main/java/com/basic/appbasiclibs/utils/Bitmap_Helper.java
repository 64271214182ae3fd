package com.basic.appbasiclibs.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures to the app's local folders.
 */
public class Bitmap_Helper
{
    Context mContext;

    public Bitmap_Helper(Context context)
    {
        mContext = context;
    }

    /** Writes the bitmap to exactly dirPath + fileName, as PNG for ".png" names, else JPEG. */
    public void saveBitmap(Bitmap bmp, String fileName, String dirPath) throws IOException
    {
        new File(dirPath).mkdirs();
        FileOutputStream out = new FileOutputStream(dirPath + fileName);
        try
        {
            bmp.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        finally
        {
            out.close();
        }
    }
}
