/*
 * Stand-in for the Android-Image-Cropper library's CropImageActivity, which can't be had here (no
 * crop window to drag). Its UI, built in code: the picture (an ImageView, id android.R.id.icon)
 * and a Crop button (id android.R.id.button1). Crop decodes the picture, cuts the largest centred
 * part of the asked aspect ratio (when the ratio is fixed), scales it to the asked size (when one is
 * asked), saves it as a JPEG of the asked quality (default 90) to a new file in the cache folder and
 * returns RESULT_OK with its file uri. A picture that can't be read or saved returns
 * CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error; Back returns RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView picture = new ImageView(this);
        picture.setId(android.R.id.icon);
        try {   // decoded here, not by setImageURI (whose descriptor close the JDK's modules refuse)
            picture.setImageBitmap(decode(getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE)));
        } catch (IOException e) {
            // Crop reports it
        }
        layout.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setId(android.R.id.button1);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        layout.addView(crop);
        setContentView(layout);
    }

    private void crop() {
        Intent in = getIntent();
        Intent data = new Intent();
        try {
            Bitmap bitmap = decode(in.getParcelableExtra(CropImage.EXTRA_SOURCE));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int aspectX = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int aspectY = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false) && aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    width = Math.max(1, height * aspectX / aspectY);
                } else {
                    height = Math.max(1, width * aspectY / aspectX);
                }
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                        (bitmap.getHeight() - height) / 2, width, height);
            }
            int reqWidth = in.getIntExtra(CropImage.EXTRA_WIDTH, 0);
            int reqHeight = in.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
            if (reqWidth > 0 && reqHeight > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            }
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, in.getIntExtra(CropImage.EXTRA_QUALITY, 90), os);
            }
            data.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        try (InputStream is = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                throw new IOException("Cannot decode the picture " + source);
            }
            return bitmap;
        }
    }
}
