/*
 * Lets the signed-in user edit their name, email and, for role "i", company name, choose and crop
 * a profile photo, and send it all in one multipart POST. onCreate fills the form from the static
 * WebService profile fields. Tapping the photo names a new file, then a camera or gallery result
 * goes through onActivityResult into an oval crop, a save under LOCAL_PROFILE_IMAGE_URL, a
 * recompression and a preview. The update button checks the names and runs perform_update_profile,
 * which attaches the saved crop only when profile_image_type is "custom" and img_cnt is positive,
 * then stores the returned profile in tbl_user_details. A local broadcast receiver refreshes the
 * unread count between onResume and onDestroy.
 */
package com.dortero.gearwrench;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dortero.gearwrench.utils.FloatingHintEditText;
import com.dortero.gearwrench.utils.WebService;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Screen_MyProfile_Others extends MasterBaseActivity {

    View menu_block;
    Button btn_update_other_user;

    private static final int REQUEST_DUMMY_IMAGE = 33;
    /**
     * Request codes that onActivityResult uses to tell a camera capture (2) from a gallery pick
     * (22). Crop results come back under CropImage's own request code.
     */
    private static final int REQUEST_PATH = 2;
    private static final int REQUEST_PATH_GALLERY = 22;
    String stringResponse;
    /**
     * Absolute path of the current image. It is static because the static getOutputMediaFile sets
     * it. It is cleared before each capture or pick, replaced by the crop result's path, and read
     * by save_image_data and getFilename, which is where compressImage writes.
     */
    static String global_image_name = "";
    /**
     * Blank or 0.0 unless set_data finds a non-blank stored value. Nothing else here changes them,
     * so the update sends the stored address back as the location_* parts.
     */
    String place_Id = "", place_name = "", place_city = "", place_state = "";
    Double place_latitude = 0.0, place_longitude = 0.0;
    /**
     * Target file the camera writes into. It is kept in the saved instance state so that
     * onActivityResult can still find the photo if the activity is recreated during capture.
     */
    private Uri fileUri;
    String TAG = "SampleTimesSquareActivity";
    /**
     * Counts picks that may still be cropped. It rises on each successful camera or gallery result
     * and falls when the crop does not end OK. For example, pick (1) then cancel the crop (0)
     * means the update sends no image.
     */
    int img_cnt = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private String userChoosenTask;
    public static final int RequestPermissionCode = 7;
    /**
     * File name shared by the camera output and the saved crop. Each tap on the photo replaces it
     * with a 14-digit day-month-year-hour-minute-second stamp plus ".png".
     */
    public static String str_fix_photo_name = "profileimg.jpg";
    /**
     * profile_image_type becomes "custom" after a successful camera or gallery result. imageName
     * keeps "profileimg.jpg" until a crop is saved, then takes the crop's file name.
     */
    String profile_image_type = "", imagePath = "", imageName = "profileimg.jpg";
    /**
     * Size in KB of the file being uploaded, set by getFileSize just before the upload.
     */
    long imageSize = 0;
    View camera_rect;
    ImageView img_camera;
    FloatingHintEditText txt_other_user_mobile_no;
    FloatingHintEditText txt_other_user_first_name;
    FloatingHintEditText txt_other_user_last_name;
    FloatingHintEditText txt_other_user_email;
    FloatingHintEditText txt_other_user_company_name;

    private String android_id;

    // Refreshes the unread notification count when a message broadcast arrives
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager calls onReceive on the main thread, so this Handler posts to
            // the main looper. The count request then runs after onReceive returns. Any exception
            // it throws is swallowed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try {
                            new GetNotificationCount(mContext).get_notify();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.screen_myprofile_others);
        if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable("file_uri");   // the camera's target, when the screen was recreated meanwhile
        uf.permission_VMStrictMode();
        // The order matters. setContentView must come first so the lookups find views, and
        // FindViewById must run before Header and Body, which use those views and the WebService
        // badge fields it sets.
        FindViewById();
        Header();
        Body();
    }

    private void FindViewById() {
        menu_block = findViewById(R.id.menu_block);
        // The unread-count views are published in static WebService fields, replacing whatever
        // views a previous screen put there. Header then reads them back from those fields.
        WebService.msg_block_unread_count = this.findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = this.findViewById(R.id.txt_unread_msg_count);

        camera_rect = findViewById(R.id.camera_rect);
        img_camera = findViewById(R.id.img_camera);
        txt_other_user_mobile_no = findViewById(R.id.txt_other_user_mobile_no);
        txt_other_user_first_name = findViewById(R.id.txt_other_user_first_name);
        txt_other_user_last_name = findViewById(R.id.txt_other_user_last_name);
        txt_other_user_email = findViewById(R.id.txt_other_user_email);
        txt_other_user_company_name = findViewById(R.id.txt_other_user_company_name);
        btn_update_other_user = findViewById(R.id.btn_update_other_user);
    }

    public void Header() {
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Menu.class);
                // If Screen_Menu is already in the back stack, CLEAR_TOP finishes the activities
                // above it, including this one, and brings that instance forward instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // For roles "i" and "p" the badge is hidden with INVISIBLE, which keeps its layout space.
        // For every other role it is shown.
        if (WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p"))
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        else
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the dealer inbox for role "d" and the technician inbox for role "t".
                // Any other role gets no action.
                if (WebService.user_login_type.equals("d")) {
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                    startActivity(intent);
                } else if (WebService.user_login_type.equals("t")) {
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                    startActivity(intent);
                }
            }
        });

        // The count passes through string concatenation and is then parsed, so a value that is not
        // an integer string throws NumberFormatException here. A positive count shows the badge
        // text; zero or less hides it with GONE.
        int cnt = Integer.parseInt(WebService.total_msg_count + "");
        if (cnt > 0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
    }

    public void set_data() {
        camera_rect.setBackground(null);
        // Disk and memory caching are off, so an image rewritten at the same location is reloaded
        // instead of served from cache. The placeholder shows until the image loads.
        Glide.with(mContext)
                .load(WebService.user_profile_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .bitmapTransform(new CircleTransform(mContext, ""))
                .placeholder(R.drawable.ic_profile_dealer)
                .into(img_camera);

        // The phone number is only displayed here. The update sends WebService.user_phone, not
        // this field's text, so edits to this field are not sent.
        txt_other_user_mobile_no.setText(sh.GetFormattedPhone(WebService.user_phone + ""));
        txt_other_user_email.setText(WebService.user_email);
        txt_other_user_first_name.setText(WebService.user_first_name);
        txt_other_user_last_name.setText(WebService.user_last_name);

        // Only role "i" sees the company field. For other roles it is hidden and cleared, so their
        // update sends an empty company_name.
        if (WebService.user_login_type.equals("i")) {
            txt_other_user_company_name.setVisibility(View.VISIBLE);
            txt_other_user_company_name.setText(WebService.user_company_name + "");
        } else {
            txt_other_user_company_name.setVisibility(View.GONE);
            txt_other_user_company_name.setText("");
        }

        // Each address value is copied only when the stored one is non-blank. Otherwise the
        // default stays. For example, a lat of "12.5" gives place_latitude 12.5, while a blank lat
        // keeps 0.0. A non-numeric lat or lng makes Double.parseDouble throw.
        if (!sh.check_blank_data(WebService.user_address_place_id))
            place_Id = WebService.user_address_place_id;

        if (!sh.check_blank_data(WebService.user_address_lat))
            place_latitude = Double.parseDouble(WebService.user_address_lat);

        if (!sh.check_blank_data(WebService.user_address_lng))
            place_longitude = Double.parseDouble(WebService.user_address_lng);

        if (!sh.check_blank_data(WebService.user_address))
            place_name = WebService.user_address;

        if (!sh.check_blank_data(WebService.user_address_state))
            place_state = WebService.user_address_state;

        if (!sh.check_blank_data(WebService.user_address_city))
            place_city = WebService.user_address_city;
    }

    private void Body() {
        // On API 23 and up, where permissions are granted at run time, camera and storage are
        // requested if either is missing. set_data runs whatever the answer.
        if (Build.VERSION.SDK_INT > 22)
            if (!CheckingPermissionIsEnabledOrNot())
                RequestMultiplePermission();
        set_data();

        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap makes a new time-based name, so each capture and crop gets its own
                    // file and the preview is not an older image. If any step throws, the chooser
                    // is not shown.
                    str_fix_photo_name = "";
                    SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
                    String format = s.format(new Date());
                    str_fix_photo_name = format + ".png";
                    selectImage();
                } catch (Exception e) {
                }
            }
        });
        btn_update_other_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first blank name found is the only alert shown: first name, then last name.
                // Email is not checked.
                if (sh.check_blank_data(txt_other_user_first_name.getText().toString()))
                    ah.alert(sh.get_string(R.string.str_signup_technician_first_name_blank_error));
                else if (sh.check_blank_data(txt_other_user_last_name.getText().toString()))
                    ah.alert(sh.get_string(R.string.str_signup_technician_last_name_blank_error));
                 else {
                    if (uf.chkinternet()) {
                        android_id = FirebaseInstanceId.getInstance().getToken();
                        // The task runs only when online. A new instance is made on each click
                        // because an AsyncTask can execute only once.
                        new perform_update_profile().execute();
                    } else
                        ah.alert(sh.get_string(R.string.no_internet_connection));
                }
            }
        });
    }

    private void RequestMultiplePermission() {
        // The order CAMERA then WRITE_EXTERNAL_STORAGE matters, because onRequestPermissionsResult
        // reads grantResults by the same index.
        ActivityCompat.requestPermissions(this, new String[]
                {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // An empty grantResults, which is what an interrupted request returns, raises no
                // alert. Otherwise one denial of the two is enough to alert.
                if (grantResults.length > 0) {
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean StoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!CameraPermission || !StoragePermission)
                        ah.alert("Permission Denied");
                }
                break;
        }
    }

    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns true only when both camera and storage permissions are granted.
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void selectImage() {
        // The dialog items come from string resources. onClick compares the chosen text with those
        // same resources to decide what to do.
        final CharSequence[] items = {mContext.getResources().getString(R.string.photo_dialog_camera),
                mContext.getResources().getString(R.string.photo_dialog_gallery),
                mContext.getResources().getString(R.string.photo_dialog_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.photo_dialog_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Camera and gallery both need both permissions. When one is missing, API 23 and
                // up re-requests and the user must tap again; on lower APIs the tap does nothing.
                boolean isHaveCameraPermission = CheckingPermissionIsEnabledOrNot();
                if (items[item].equals(mContext.getResources().getString(R.string.photo_dialog_camera))) {
                    userChoosenTask = mContext.getResources().getString(R.string.photo_dialog_camera);
                    if (isHaveCameraPermission) {
                        // Cleared so that getOutputMediaFile, called from captureImage, sets a
                        // fresh path.
                        global_image_name = "";
                        captureImage();
                    } else {
                        if (Build.VERSION.SDK_INT > 22)
                            RequestMultiplePermission();
                    }
                } else if (items[item].equals(mContext.getResources().getString(R.string.photo_dialog_gallery))) {
                    userChoosenTask = mContext.getResources().getString(R.string.photo_dialog_gallery);
                    if (isHaveCameraPermission) {
                        global_image_name = "";
                        galleryIntent();
                    } else {
                        if (Build.VERSION.SDK_INT > 22)
                            RequestMultiplePermission();
                    }
                } else if (items[item].equals(mContext.getResources().getString(R.string.photo_dialog_cancel)))
                    dialog.dismiss();
            }
        });
        builder.show();
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, REQUEST_PATH_GALLERY);
    }

    private void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // EXTRA_OUTPUT makes the camera write the full image to fileUri. That is why
        // onActivityResult reads fileUri rather than the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, REQUEST_PATH);
    }

    public Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    @SuppressLint("NewApi")
    private static File getOutputMediaFile(int type) {
        // As a side effect it sets global_image_name to the same full path it returns. For
        // example, directory D and name N.png give D/N.png.
        File mediaStorageDir = new File(WebService.LOCAL_PROFILE_IMAGE_URL);

        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + str_fix_photo_name);
            global_image_name = mediaStorageDir.getPath() + File.separator + str_fix_photo_name;
        }

        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PATH) {
            if (resultCode == RESULT_OK) {
                // Raised before the crop starts. The crop branch below lowers it again if the crop
                // does not end OK.
                img_cnt++;
                // fileUri may be the value restored in onCreate if the activity was recreated
                // while the camera was open.
                String path = fileUri.getPath().toString();
                profile_image_type = "custom";
                // Both camera and gallery results go into the same crop: oval shape, fixed 1:1
                // ratio, 200x200 output, quality 95, with flipping and rotation off. The crop
                // returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(Uri.fromFile(new File(path))).setCropShape(CropImageView.CropShape.OVAL)
                        .setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(2, 2)
                        .setRequestedSize(200, 200).setFixAspectRatio(true)
                        .setOutputCompressQuality(95).setAllowFlipping(false)
                        .setAllowRotation(false)
                        .start(Screen_MyProfile_Others.this);
            } else if (resultCode == RESULT_CANCELED) {
                ah.alert(sh.get_string(R.string.user_cancelled_image_capture));
            } else {
                ah.alert(sh.get_string(R.string.failed_to_capture_image));
            }
        } else if (requestCode == REQUEST_PATH_GALLERY) {
            if (resultCode == RESULT_OK) {
                try {
                    img_cnt++;
                    profile_image_type = "custom";
                    Uri selectedImageUri = data.getData();
                    // The picked image's file path is resolved for later use. Any exception here,
                    // such as null data, is swallowed, and no crop starts.
                    global_image_name = getRealPathFromURI(selectedImageUri + "");
                    CropImage.activity(selectedImageUri).setCropShape(CropImageView.CropShape.OVAL)
                            .setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(2, 2)
                            .setRequestedSize(200, 200).setFixAspectRatio(true)
                            .setOutputCompressQuality(95).setAllowFlipping(false)
                            .setAllowRotation(false)
                            .start(Screen_MyProfile_Others.this);
                } catch (Exception e) {
                }
            } else if (resultCode == RESULT_CANCELED) {
                ah.alert(sh.get_string(R.string.user_cancelled_image_capture));
            } else {
                ah.alert(sh.get_string(R.string.failed_to_capture_image));
            }

        }


        // This is a plain if, not an else-if, but the crop request code differs from both codes
        // above, so only one branch acts per call.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode != RESULT_OK)
                img_cnt--;   // no crop was saved: the pick that started it no longer counts
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), resultUri);
                    // The cropped bitmap is saved under str_fix_photo_name in
                    // LOCAL_PROFILE_IMAGE_URL. imageName keeps that name: it is the file the update
                    // task uploads, whatever a later tap on the photo names.
                    bh.saveBitmap(bitmap, str_fix_photo_name, WebService.LOCAL_PROFILE_IMAGE_URL);
                    // From here on the upload uses imageName. A later photo tap that changes
                    // str_fix_photo_name without a successful crop does not change which file is
                    // sent.
                    imageName = str_fix_photo_name;
                    global_image_name = getRealPathFromURI(resultUri + "");
                    // compressImage rewrites the image at global_image_name as a JPEG that fits
                    // 612x816, then save_image_data previews it. An exception at any step skips
                    // the remaining steps silently.
                    compressImage(global_image_name);
                    save_image_data(global_image_name.substring(global_image_name.lastIndexOf('/') + 1));
                    new File(WebService.LOCAL_PROFILE_IMAGE_URL);
                } catch (Exception e) {
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Shows the image at global_image_name in img_camera as a circle. Caches are skipped so that a
     * file rewritten under the same path is not shown stale.
     */
    public void save_image_data(String image_name) {
        File f = new File(WebService.LOCAL_PROFILE_IMAGE_URL);

        camera_rect.setBackground(null);
        Glide.with(mContext)
                .load(global_image_name)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .bitmapTransform(new CircleTransform(mContext, ""))
                .placeholder(R.drawable.ic_profile_dealer)
                .into(img_camera);
    }

    public String getFilename() {
        // Output path for compressImage. It is the current global_image_name, so the compressed
        // image replaces the file it came from.
        return global_image_name;
    }

    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null,
                null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Scales an image to fit 612x816 while keeping its ratio, rotates it upright from EXIF, and
     * writes it as a JPEG at quality 80 to getFilename. Returns that path.
     */
    public String compressImage(String imageUri) {

        String filePath = getRealPathFromURI(imageUri);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, so the size is known before the full decode.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        // Worked examples. A 2000x1000 image has ratio 2, above maxRatio 0.75, so the width
        // becomes 612 and the height 1000*0.306=306. A 1000x2000 image has ratio 0.5, below 0.75,
        // so the height becomes 816 and the width 408. A 1200x1600 image matches 0.75 exactly and
        // becomes 612x816.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // An image already within both limits keeps its own size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                //adjust width according to maxHeight
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                //adjust height according to maxWidth
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        //setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        //inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        //this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer that the decoder uses instead of allocating its own.
        options.inTempStorage = new byte[16 * 1024];

        try {
            //load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            // The target bitmap has exactly the computed size. The decoded bitmap is scaled into
            // it below.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the size of the sampled bitmap. These
        // ratios therefore stretch it to exactly fill the target.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // The bitmap is drawn with its centre on the target's centre, and the matrix scales around
        // that same point, so the scaled image covers the whole canvas.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        //check the rotation of the image and display it properly

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // A missing orientation tag reads as 0 and gives no rotation. Values 6, 3 and 8 rotate
            // by 90, 180 and 270 degrees. Any other value also leaves the matrix as the identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }

            // Rotating by 90 or 270 swaps width and height, for example 612x306 becomes 306x612.
            // If reading EXIF throws IOException, the image is still written without rotation.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);// rotating bitmap
        } catch (IOException e) {

        }

        FileOutputStream out = null;
        String filename = getFilename();
        try {
            out = new FileOutputStream(filename);
            //write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return filename;

    }

    /**
     * Worked example: a 2000x1000 image with a 612x306 request. The height ratio round(3.27)=3 and
     * the width ratio round(3.27)=3 give 3. The loop then checks 2,000,000/9=222,222 against the
     * cap 612*306*2=374,544; it is not above it, so 3 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //this method calculates an inSampleSize value based on a target width and height
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            //calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Taking the smaller ratio keeps at least one decoded side at or above the requested
            // size.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Raises the sample size while the sampled pixel count is still more than twice the
        // requested count.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera target under the key that onCreate reads back.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the "custom-event-notes2" action while registered. unregisterReceiver in
        // onDestroy removes the registration.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-notes2"));
    }

    /**
     * Shows a progress dialog, then posts the profile and optional image from a background thread.
     * The reply is parsed on the UI thread, and onPostExecute alerts the server's message.
     */
    private class perform_update_profile extends AsyncTask<Void, Integer, String> implements UploadProgressListener {
        /**
         * strStatusID starts at "0", so a request that fails or a reply that cannot be parsed
         * reaches the non-success branch of onPostExecute.
         */
        String msg = "", strStatusID = "0", strError = "", str_profile_image_path = "", strException = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
                HttpPost httppost = new HttpPost(WebService.BASE_URL);

                CustomMultiPartEntity multipartContent = new CustomMultiPartEntity();
                multipartContent.setUploadProgressListener(this);

                // Sends the session fields (token, uid, role), the edited names, email and
                // company, the stored phone, and the place_* location values.
                multipartContent.addPart("action", sh.getMultiplePartParam("UpdateOtherUserProfile"));
                multipartContent.addPart("token", sh.getMultiplePartParam(WebService.user_login_token));
                multipartContent.addPart("uid", sh.getMultiplePartParam(WebService.user_id));
                multipartContent.addPart("role", sh.getMultiplePartParam(WebService.user_login_type));
                multipartContent.addPart("first_name", sh.getMultiplePartParam(txt_other_user_first_name.getText().toString()));
                multipartContent.addPart("last_name", sh.getMultiplePartParam(txt_other_user_last_name.getText().toString()));
                multipartContent.addPart("email", sh.getMultiplePartParam(txt_other_user_email.getText().toString()));
                multipartContent.addPart("telephone", sh.getMultiplePartParam(WebService.user_phone));
                multipartContent.addPart("company_name", sh.getMultiplePartParam(txt_other_user_company_name.getText().toString()));
                multipartContent.addPart("location_name", sh.getMultiplePartParam(place_name));
                multipartContent.addPart("location_city", sh.getMultiplePartParam(place_city));
                multipartContent.addPart("location_state", sh.getMultiplePartParam(place_state));
                multipartContent.addPart("location_lat", sh.getMultiplePartParam("" + place_latitude));
                multipartContent.addPart("location_lng", sh.getMultiplePartParam("" + place_longitude));
                multipartContent.addPart("location_place_id", sh.getMultiplePartParam(place_Id));

                // Attached only after a camera or gallery result followed by a crop that was not
                // cancelled. The whole file is read into memory. A missing file throws
                // FileNotFoundException, which is caught below, and no request is sent.
                if (profile_image_type.equals("custom") && img_cnt > 0) {
                    // The upload reads LOCAL_PROFILE_IMAGE_URL + imageName, the name the crop
                    // result was saved under.
                    FileInputStream fileInputStreamReader = new FileInputStream(new File(WebService.LOCAL_PROFILE_IMAGE_URL + imageName));
                    imageSize = getFileSize(WebService.LOCAL_PROFILE_IMAGE_URL + imageName);
                    byte[] bytes = convertToByteArray(fileInputStreamReader);
                    fileInputStreamReader.close();
                    multipartContent.addPart("profile_image", new ByteArrayBody(bytes, imageName));
                }
                httppost.setEntity(multipartContent);

                httppost.setEntity(multipartContent);
                // A blocking call, which is why it runs in doInBackground.
                HttpResponse response = httpclient.execute(httppost);

                stringResponse = EntityUtils.toString(response.getEntity());

                HttpEntity responseEntity = response.getEntity();
                Log.d("data from server", stringResponse);

                if (responseEntity != null) {
                    Log.i("RESPONSE", stringResponse);
                    // runOnUiThread posts this to the main queue before doInBackground returns,
                    // and onPostExecute is queued on the same looper after it. strStatusID and
                    // strError are therefore set by the time onPostExecute reads them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                msg += stringResponse;
                                JSONObject jobj = new JSONObject(stringResponse);
                                // Status "1" is success. Its "data" holds the role, the image path
                                // prefix and a nested "profile", each parsed from a string. The
                                // stored role is replaced before the branch below uses it.
                                strStatusID = jobj.getString("status");
                                strError = jobj.getString("msg");
                                if (strStatusID.equals("1")) {
                                    JSONObject j_data = new JSONObject(jobj.getString("data"));
                                    WebService.user_login_type = j_data.getString("role");
                                    str_profile_image_path = j_data.getString("profile_image_path");
                                    JSONObject j_user_prof = new JSONObject(j_data.getString("profile"));

                                    // On success roles "i" and "p" have their stored user row
                                    // rewritten, with blanks for the address, social and dealer
                                    // fields. Other roles keep their row, with the edited values.
                                    if (WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")) {
                                        dh.REMOVE("tbl_user_details");
                                        HashMap<String, String> map1 = new HashMap<String, String>();
                                        map1.put("uid", "" + j_user_prof.getString("id"));
                                        map1.put("company_name", "" + j_user_prof.getString("company_name"));
                                        map1.put("first_name", "" + j_user_prof.getString("first_name"));
                                        map1.put("last_name", "" + j_user_prof.getString("last_name"));
                                        map1.put("email", "" + j_user_prof.getString("email"));
                                        map1.put("telephone", "" + j_user_prof.getString("telephone"));
                                        map1.put("primary_wd", "");
                                        map1.put("address", "");
                                        map1.put("address_city", "");
                                        map1.put("address_state", "");
                                        map1.put("address_place_id", "");
                                        map1.put("address_lat", "");
                                        map1.put("address_lng", "");
                                        map1.put("twitter_username", "");
                                        map1.put("facebook_username", "");
                                        map1.put("login_token", "" + j_user_prof.getString("token"));
                                        map1.put("acc_type", "" + WebService.user_login_type);
                                        // The stored image reference joins the server's path
                                        // prefix with the returned file name.
                                        map1.put("profile_image", str_profile_image_path + j_user_prof.getString("profile_image"));
                                        map1.put("phone", "" + j_user_prof.getString("phone_number"));
                                        map1.put("show_address", "");
                                        map1.put("show_name", "");
                                        map1.put("show_company_name", "");
                                        map1.put("show_telephone", "");
                                        map1.put("show_email", "");
                                        map1.put("dealer_id", "");
                                        map1.put("dealer_first_name", "");
                                        map1.put("dealer_last_name", "");
                                        map1.put("dealer_email", "");
                                        map1.put("dealer_telephone", "");
                                        map1.put("dealer_address", "");
                                        map1.put("dealer_address_place_id", "");
                                        map1.put("dealer_address_lat", "");
                                        map1.put("dealer_address_lng", "");
                                        map1.put("dealer_profile_image", "");
                                        map1.put("dealer_phone", "");
                                        dh.INSERT("tbl_user_details",map1);
                                        map1.clear();
                                    } else {
                                        // Other roles write only the company, name, email, phone
                                        // and image columns from the reply.
                                        HashMap<String, String> map1 = new HashMap<String, String>();
                                        for (String key : new String[]{"company_name", "first_name", "last_name", "email", "telephone"})
                                            map1.put(key, "" + j_user_prof.getString(key));
                                        map1.put("profile_image", str_profile_image_path + j_user_prof.getString("profile_image"));
                                        dh.UPDATE("tbl_user_details", map1, "");
                                    }
                                }

                            } catch (Exception e) {
                                try {
                                    strException = "" + e.getMessage();
                                } catch (Exception e1) {
                                    strException = "" + e1.getMessage();
                                }
                            }
                        }
                    });
                }

            } catch (FileNotFoundException e) {
                // Each caught exception leaves strStatusID at "0", and its message becomes the
                // task's result.
                strException = "" + e.getMessage();
            } catch (ClientProtocolException e) {
                strException = "" + e.getMessage();
            } catch (IOException e) {
                strException = "" + e.getMessage();
            }

            return strException;
        }

        public long getFileSize(String path) {
            long fileSize = 0;
            try {
                File file = new File(path);
                fileSize = (file.length());
                // Integer division gives whole KB: 1500 bytes becomes 1, and a missing file, whose
                // length is 0, becomes 0.
                fileSize = fileSize / 1024;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fileSize;
        }

        private byte[] convertToByteArray(InputStream inputStream) throws IOException {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int nRead;
            // Reads one byte per call until end of stream. The caller closes the stream.
            while ((nRead = inputStream.read()) > -1) {
                byteBuffer.write(nRead);
            }
            byteBuffer.flush();
            return byteBuffer.toByteArray();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // A non-blank result, meaning a request or file exception, is reported only when
            // WebService.error_report is on.
            if (WebService.error_report) {
                if (!sh.check_blank_data(result))
                    eh.new add_error_report().execute("Screen_MyProfile_technician", "CATCH 1:" + result, mydb.get_details());
            }
            // On success, device details are sent again when online, then the server's message is
            // shown. Any other status shows the message, and status "3" also logs the user out.
            if (strStatusID.equals("1")) {
                if (uf.chkinternet())
                    eh.new update_device_details().execute(FirebaseInstanceId.getInstance().getToken() + "");
                ah.alert(strError + "");
            } else {
                ah.alert(strError + "");
                if (strStatusID.equals("3"))
                    mydb.logout(mContext);
            }
        }

        @Override
        public void transferred(long num) {
        }


    }

}
