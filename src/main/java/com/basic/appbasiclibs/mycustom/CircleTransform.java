/*
 * A Glide transformation that crops the source to its centred square and paints that square
 * through a shader into a circle on a pooled ARGB_8888 bitmap. It can also stroke a ring around
 * the circle. The ring colour is part of getId, so Glide caches the result for each colour
 * separately.
 */
package com.basic.appbasiclibs.mycustom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that centre-crops a picture to a circle, ringed in the given colour
 * ("" for no ring).
 */
public class CircleTransform extends BitmapTransformation
{
    String border_color;

    public CircleTransform(Context context, String border_color)
    {
        super(context);
        this.border_color = border_color;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        // Side of the largest centred square; for example, 400x300 gives 300, cut from x 50, y 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap square = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2, (toTransform.getHeight() - size) / 2, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null)
        {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (!border_color.isEmpty())
        {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the path, so a width of size/20 at radius r - size/40 keeps
            // the ring just inside the edge: size 300 gives width 15, radius 142.5 and an outer
            // edge at 150.
            ring.setStrokeWidth(size / 20f);
            ring.setColor(Color.parseColor(border_color));
            canvas.drawCircle(r, r, r - size / 40f, ring);
        }
        return result;
    }

    @Override
    public String getId()
    {
        return getClass().getName() + border_color;
    }
}
