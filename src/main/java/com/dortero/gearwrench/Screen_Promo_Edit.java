/*
 * Edits an existing promo in two steps on one screen. onCreate reads the promo id, and
 * promo_details loads that promo into the form, along with the ids of technicians it was already
 * sent to. The user may replace the picture through camera or gallery, then a 3:2 crop, which is
 * saved under the static str_fix_photo_name. The first press of btn_next validates the form and
 * loads the technicians into the shared WebService.dealer_all_technician_list, with a parallel
 * contains list that marks the already-sent rows. The second press collects the newly checked ids,
 * and perform_update_promo posts the update as multipart before returning to the promo list.
 */
package com.dortero.gearwrench;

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
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dortero.gearwrench.model.ModelPromo;
import com.dortero.gearwrench.model.ModelPromoList;
import com.dortero.gearwrench.model.ModelTechnicianList;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Screen_Promo_Edit extends MasterBaseActivity
{
    LinearLayout list_technician;
    EditText txt_title,txt_desc,txt_new_price,txt_old_price;
    View create_promo_block,select_technician_block;
    /**
     * cnt is the step shown: 1 is the promo form and 2 is technician selection. sel_tech_cnt is
     * recounted on every submit from the rows that are checked.
     */
    int cnt=1,sel_tech_cnt=1;

    /**
     * Counts cropped and saved images, plus one when the loaded promo already has an image. Any
     * value above zero passes the step 1 image check. It is never decreased.
     */
    int img_cnt=0;

    // Activity request codes
    private static final int REQUEST_PATH_GALLERY = 22;
    /**
     * The camera result arrives with REQUEST_PATH and the gallery result with
     * REQUEST_PATH_GALLERY; onActivityResult tells the two apart by these codes.
     */
    private static final int REQUEST_PATH = 2;
    private static final int REQUEST_DUMMY_IMAGE = 33;
    /**
     * This is the only type getOutputMediaFile builds a file for; any other value makes it return
     * null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    Button btn_next;
    ImageView img_camera;
    View camera_rect;
    private String userChoosenTask;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 7;

    TextView txt_sel_unsel_all;
    private Uri fileUri;

    /**
     * Becomes "custom" only after a crop has been saved; perform_update_promo attaches promo_img
     * only when it holds that value.
     */
    String profile_image_type = "";

    String imagePath="";
    String imageName="profileimg.jpg";
    /**
     * Set by perform_update_promo to the upload file's size in kilobytes, using integer division.
     */
    long imageSize=0;

    /**
     * Holds the row that set_data inflated last; each pass of its loop overwrites it.
     */
    View itemView = null;

    /**
     * Ids sent as t_ids on submit: checked technicians that are not already in already_tech_id. It
     * is cleared and rebuilt on each submit.
     */
    ArrayList<String> tech_id=new ArrayList<>();
    TextView list_technician_messages_lbl_norecord_found;
    RelativeLayout profile_banner_display_photo_block, profile_banner_select_photo;
    ImageView img_profile_back_overlay;

    /**
     * Ids parsed from the promo's t_ids string. promo_details clears it before each fetch and
     * fills it in onPostExecute.
     */
    ArrayList<String> already_tech_id=new ArrayList<>();
    /**
     * Parallel to WebService.dealer_all_technician_list by index: "1" where that technician is in
     * already_tech_id, "0" otherwise. set_data and the select-all handlers index it by row, so it
     * must be rebuilt whenever the list changes.
     */
    ArrayList<String> contains=new ArrayList<>();
    /**
     * Raw comma-separated technician ids from the detail response, kept until onPostExecute splits
     * them.
     */
    String t_ids="";

    /**
     * promo_lst collects parsed promos in the background, and promo_list takes them over on the UI
     * thread; only element 0 is shown.
     */
    ArrayList<ModelPromo> promo_list = new ArrayList<ModelPromo>();
    ModelPromoList promo_lst;

    /**
     * The promo id, sent both to the detail request and to the update.
     */
    int id=0;
    /**
     * Static and shared by the camera file and the saved crop. It is reset to a new timestamp name
     * on every image tap, before either step reads it.
     */
    public static String str_fix_photo_name="profileimg.jpg";
    /** The name the last finished crop was saved under: the uploaded file. */
    String saved_photo_name = "";
    /**
     * Static path of the current image. getOutputMediaFile sets it for the camera and the gallery
     * or crop result sets it otherwise. It is cleared before each pick, compressImage writes to
     * it, and save_image_data shows it.
     */
    static String global_image_name="";
    /**
     * Raw body of the update response. It is read back inside the runOnUiThread runnable.
     */
    String stringResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_promo_edit);
        promo_lst = new ModelPromoList();

        Intent intent = getIntent();
        // The extra must hold a decimal integer string; a missing extra becomes the text "null",
        // and parseInt then throws.
        id = Integer.parseInt(""+intent.getStringExtra("id"));

        uf.permission_VMStrictMode();
        // FindViewById has to run first, because Header and Body dereference the view fields it
        // assigns.
        FindViewById();
        Header();
        Body();
    }

    ImageView img_menu;
    View menu_block;
    /**
     * Wires the back control, which closes the screen with no transition, and the unread-message
     * badge.
     */
    private void Header()
    {
        img_menu.setImageResource(R.drawable.ic_fill_header_back);
        menu_block.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dealer message screen for login type "d" and the technician one for
                // "t". For any other type the inherited intent field is not reassigned, so its
                // previous value is started.
                if(WebService.user_login_type.equals("d"))
                {
                    intent=new Intent(mContext,Screen_Messages_Dealer.class);
                }
                else if(WebService.user_login_type.equals("t"))
                {
                    intent=new Intent(mContext,Screen_Messages_Technician.class);
                }

                startActivity(intent);
            }
        });
        WebService.msg_block_unread_count.setVisibility(View.GONE);
    }

    private void FindViewById()
    {
        // These are static fields of WebService. Each screen that runs this replaces the views set
        // by the previous one.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);

        img_menu= findViewById(R.id.img_menu);
        menu_block=findViewById(R.id.menu_block);
        profile_banner_display_photo_block = findViewById(R.id.profile_banner_display_photo_block);
        profile_banner_select_photo = findViewById(R.id.profile_banner_select_photo);
        img_profile_back_overlay = findViewById(R.id.img_profile_back_overlay);

        txt_sel_unsel_all= findViewById(R.id.txt_sel_unsel_all);
        list_technician_messages_lbl_norecord_found= findViewById(R.id.list_technician_messages_lbl_norecord_found);
        list_technician = findViewById(R.id.list_technician);

        btn_next = findViewById(R.id.btn_next);
        create_promo_block=findViewById(R.id.create_promo_block);
        select_technician_block=findViewById(R.id.select_technician_block);
        camera_rect = findViewById(R.id.camera_rect);
        img_camera= findViewById(R.id.img_camera);

        txt_title = findViewById(R.id.txt_title);
        txt_desc = findViewById(R.id.txt_desc);
        txt_new_price = findViewById(R.id.txt_new_price);
        txt_old_price = findViewById(R.id.txt_old_price);
    }
    /**
     * Starts the detail fetch, asks for permissions when needed and wires every listener on the
     * form and the technician list.
     */
    public void Body()
    {
        // Without a connection only an alert is shown, and the form stays empty until the screen
        // is opened again.
        if (uf.chkinternet())
        {
            new promo_details().execute();
        }
        else
        {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }

        // Both camera and storage are requested together if either one is missing.
        if (!CheckingPermissionIsEnabledOrNot()) {
            RequestMultiplePermission();
        }

        // let the description field scroll inside the parent scroll view
        txt_desc.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event) {
                if (txt_desc.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The pattern uses the 12-hour hh field with no AM/PM marker, so two taps
                    // exactly twelve hours apart on the same day produce the same name.
                    SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyhhmmss");
                    Date now = new Date();
                    String strDate = formatter.format(now);

                    // The name must be set before selectImage, because both getOutputMediaFile and
                    // the crop save read this static field.
                    str_fix_photo_name = strDate + ".png";
                    selectImage();
                } catch (Exception ex) {
                }
            }
        });
        // Tapping the photo already on display starts the same pick flow with a fresh name.
        profile_banner_display_photo_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyyhhmmss");
                    Date now = new Date();
                    String strDate = formatter.format(now);
                    str_fix_photo_name = strDate + ".png";
                    selectImage();
                } catch (Exception ex) {
                }
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(cnt ==1)
                {
                    // Title, description and new price are checked in that order, and only the
                    // first blank one is reported. The old price is optional.
                    if(sh.check_blank_data(txt_title.getText().toString()+""))
                    {
                        ah.alert(sh.get_string(R.string.str_promo_create_title_blank_error));
                    }
                    else if(sh.check_blank_data(txt_desc.getText().toString()+""))
                    {
                        ah.alert(sh.get_string(R.string.str_promo_create_desc_blank_error));
                    }
                    else if(sh.check_blank_data(txt_new_price.getText().toString()+""))
                    {
                        ah.alert(sh.get_string(R.string.str_promo_create_new_price_blank_error));
                    }
                    else if(img_cnt ==0)
                    {
                        ah.alert(sh.get_string(R.string.str_promo_create_image_blank_error));
                    }
                    else
                    {
                        create_promo_block.setVisibility(View.GONE);
                        select_technician_block.setVisibility(View.VISIBLE);

                        cnt =2;
                        // From now on the same button submits; cnt stays 2 for the rest of the
                        // screen's life.
                        btn_next.setText("Submit");

                        if(uf.chkinternet())
                        {
                            // get_technician_list appends to this shared static list, so it is
                            // emptied first to avoid duplicate rows.
                            WebService.dealer_all_technician_list.clear();
                            new get_technician_list().execute();
                        }
                        else
                        {
                            ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                        }
                    }
                }
                else if(cnt ==2)
                {
                    sel_tech_cnt =0;
                    tech_id.clear();
                    for(int i=0;i<WebService.dealer_all_technician_list.size();i++)
                    {
                        // Already-sent rows stay checked and disabled, so they count toward
                        // sel_tech_cnt even though their ids are left out of tech_id.
                        if(WebService.dealer_all_technician_list.get(i).is_chcked().equals("1"))
                        {
                            sel_tech_cnt++;
                            if(!already_tech_id.contains(WebService.dealer_all_technician_list.get(i).id()))
                            {
                                tech_id.add(""+WebService.dealer_all_technician_list.get(i).id());
                            }
                        }
                    }
                    // At least one checked row is required before the update is sent.
                    if(sel_tech_cnt >0)
                    {
                        if (uf.chkinternet())
                        {
                            new perform_update_promo().execute();
                        }
                        else
                        {
                            ah.alert(sh.get_string(R.string.no_internet_connection));
                        }
                    }
                    else
                    {
                        ah.alert(sh.get_string(R.string.str_send_msg_to_all_technician_at_least_one_error));
                    }
                }
            }
        });
        txt_sel_unsel_all.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The view needs an initial tag from the layout, since getTag is dereferenced on
                // the first click. A tag of "1" means every selectable row is checked and the
                // label offers to unselect.
                if(txt_sel_unsel_all.getTag().toString().equals("1"))
                {
                    txt_sel_unsel_all.setTag("0");
                    txt_sel_unsel_all.setText("Select All");

                    for(int i=0;i<WebService.dealer_all_technician_list.size();i++)
                    {
                        // Only rows whose contains entry is "0" change state; already-sent rows
                        // keep theirs.
                        if(contains.get(i).equals("0"))
                        {
                            WebService.dealer_all_technician_list.get(i).is_chcked("0");

                        }
                    }
                }
                else
                {
                    txt_sel_unsel_all.setTag("1");
                    txt_sel_unsel_all.setText("Unselect All");

                    for(int i=0;i<WebService.dealer_all_technician_list.size();i++)
                    {
                        if(contains.get(i).equals("0"))
                        {
                            WebService.dealer_all_technician_list.get(i).is_chcked("1");
                        }
                    }
                }
                // Rebuilds all rows so the checkboxes show the flags that were just written.
                set_data(0,WebService.dealer_all_technician_list.size());
            }
        });
    }

    /**
     * The answer arrives in onRequestPermissionsResult with RequestPermissionCode.
     */
    private void RequestMultiplePermission() {
        ActivityCompat.requestPermissions(Screen_Promo_Edit.this, new String[]
                {
                        CAMERA,
                        WRITE_EXTERNAL_STORAGE,

                }, RequestPermissionCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    // Result indexes follow the order of the request array: 0 is the camera and 1
                    // is storage.
                    boolean CameraPermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;

                    boolean WriteStoragePermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;

                    // Nothing happens when both are granted; the user has to make the choice again
                    // in the image dialog.
                    if ((CameraPermission && WriteStoragePermission )) {
                    } else {
                        ah.alert("Permission Denied");
                    }
                }

                break;
        }
    }

    /**
     * Returns true only when both camera and write-storage are granted.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {

        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows a camera, gallery or cancel list. Permission is checked when an item is tapped, and if
     * it is missing the request is made and the pick does not start.
     */
    private void selectImage() {

        final CharSequence[] items = {mContext.getResources().getString(R.string.photo_dialog_camera),
                mContext.getResources().getString(R.string.photo_dialog_gallery),
                mContext.getResources().getString(R.string.photo_dialog_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.photo_dialog_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                boolean result = CheckingPermissionIsEnabledOrNot();

                // Items are matched by their localized text, so each label must differ from the
                // others.
                if (items[item].equals(mContext.getResources().getString(R.string.photo_dialog_camera)))
                {
                    userChoosenTask = mContext.getResources().getString(R.string.photo_dialog_camera);

                    if (result)
                    {
                        // Cleared so that no previous path survives; the camera path and the
                        // gallery result set it again.
                        global_image_name = "";
                        captureImage();
                    } else {
                        RequestMultiplePermission();
                    }
                }
                else if (items[item].equals(mContext.getResources().getString(R.string.photo_dialog_gallery)))
                {
                    userChoosenTask = mContext.getResources().getString(R.string.photo_dialog_gallery);

                    if (result)
                    {
                        global_image_name = "";
                        galleryIntent();
                    } else {
                        RequestMultiplePermission();
                    }
                }
                else if (items[item].equals(mContext.getResources().getString(R.string.photo_dialog_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Asks for an image-only pick; the result comes back to onActivityResult as
     * REQUEST_PATH_GALLERY.
     */
    private void galleryIntent()
    {
        try
        {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, REQUEST_PATH_GALLERY);
        }
        catch (Exception ex)
        {
            ah.Show_Alert_Dialog("GALLERY:" + ex.getMessage());
        }
    }

    /**
     * The camera writes the full image to fileUri, which points at LOCAL_PROMO_IMAGE_URL joined
     * with str_fix_photo_name. onActivityResult reads fileUri back to start the crop.
     */
    private void captureImage()
    {
        // start the image capture Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_PATH);
    }
    public Uri getOutputMediaFileUri(int type)
    {
        return Uri.fromFile(getOutputMediaFile(type));
    }
    /**
     * returning image
     */
    @SuppressLint("NewApi")
    private static File getOutputMediaFile(int type)
    {
        File mediaStorageDir = new File(WebService.LOCAL_PROMO_IMAGE_URL);
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + str_fix_photo_name);
            global_image_name = mediaStorageDir.getPath() + File.separator + str_fix_photo_name;
        }
        else
        {
            return null;
        }
        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs in two stages: a camera or gallery result starts the crop, and the crop's own
        // result, checked in the separate if below, saves and shows the image.
        if (requestCode == REQUEST_PATH)
        {
            if (resultCode == RESULT_OK)
            {
                String fileName0 = fileUri.getPath().toString();
                // Both sources use the same crop: fixed 3:2, a requested output of 300 by 200,
                // quality 95, and no flipping or rotation. The result returns with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(Uri.fromFile(new File(fileName0)))
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(3, 2)
                        .setRequestedSize(300, 200)
                        .setFixAspectRatio(true)
                        .setOutputCompressQuality(95)
                        .setAllowFlipping(false)
                        .setAllowRotation(false)
                        .start(Screen_Promo_Edit.this);
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // user cancelled Image capture
                ah.alert(sh.get_string(R.string.user_cancelled_image_capture));
            }
            else
            {
                // failed to capture image
                ah.alert(sh.get_string(R.string.failed_to_capture_image));
            }
        }
        else if (requestCode == REQUEST_PATH_GALLERY)
        {
            if (resultCode == RESULT_OK)
            {
                try
                {
                    Uri uri = data.getData();

                    // This path is replaced by the crop output path once the crop succeeds.
                    global_image_name = getRealPathFromURI(uri+"");

                    CropImage.activity(uri)
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(3, 2)
                            .setRequestedSize(300, 200)
                            .setFixAspectRatio(true)
                            .setOutputCompressQuality(95)
                            .setAllowFlipping(false)
                            .setAllowRotation(false)
                            .start(Screen_Promo_Edit.this);
                }
                catch (Exception e)
                {

                }
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // user cancelled Image capture
                ah.alert(sh.get_string(R.string.user_cancelled_image_capture));
            }
            else
            {
                // failed to capture image
                ah.alert(sh.get_string(R.string.failed_to_capture_image));
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            // The crop result is read before resultCode is checked, so it is fetched even when the
            // crop was cancelled.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                Uri resultUri = result.getUri();

                Bitmap cropImage_bitmap = null;
                try
                {
                    cropImage_bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), resultUri);
                    bh.saveBitmap(cropImage_bitmap, str_fix_photo_name, WebService.LOCAL_PROMO_IMAGE_URL);
                    // Counted only once the cropped picture is saved, so a cancelled crop uploads
                    // no file that was never written.
                    img_cnt++;
                    profile_image_type = "custom";
                    // The name is copied here, so a later tap that resets the static
                    // str_fix_photo_name does not change which file gets uploaded.
                    saved_photo_name = str_fix_photo_name;
                    // From here on, global_image_name is the crop output path. compressImage
                    // rewrites that file in place, and save_image_data shows it. If any step
                    // throws, the exception is swallowed after img_cnt has already been raised.
                    global_image_name=getRealPathFromURI(resultUri+""); //path of full resolution image..
                    compressImage(global_image_name);
                    save_image_data(global_image_name.substring(global_image_name.lastIndexOf("/") + 1));

                    new File(WebService.LOCAL_PROMO_IMAGE_URL);

                }
                catch (Exception e)
                {

                }
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Swaps the empty picker block for the photo block and loads global_image_name into the
     * overlay. Memory and disk caching are off, so a file rewritten at the same path is read
     * fresh.
     */
    public void save_image_data(String file_name)
    {
        new File(WebService.LOCAL_PROMO_IMAGE_URL);

        camera_rect.setBackground(null);
        profile_banner_select_photo.setVisibility(View.GONE);
        profile_banner_display_photo_block.setVisibility(View.VISIBLE);

        Glide.with(mContext)
                .load(global_image_name)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_profile_dealer)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        img_profile_back_overlay.setImageBitmap(resource);
                    }
                });
    }


    /**
     * @return AbsolutePathUri.
     */
    public String getFilename() {
        // compressImage writes its output to this path, which is the same file it reads.
        return global_image_name;
    }

    /**
     * Obtain the real path from the system gallery using content uri
     */
    private String getRealPathFromURI(String contentURI)
    {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {

            return contentUri.getPath();
        } else {

            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Compressing the Image if it is larger than our screen resolution.
     */
    public String compressImage(String imageUri)
    {
        String filePath = getRealPathFromURI(imageUri);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // The box is 612 wide and 816 tall, so maxRatio is 0.75.
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;
        //      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth)
        {
            // An image narrower than the box ratio is fitted by height. For example, 1000 by 2000
            // has a ratio of 0.5, so the height becomes 816 and the width (int)(0.408 * 1000) =
            // 408.
            if (imgRatio < maxRatio)
            {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            }
            else if (imgRatio > maxRatio)
            {
                // An image wider than the box ratio is fitted by width. For example, 2000 by 1000
                // gives an imgRatio of 0.306, so the target is 612 by 306.
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            }
            else
            {
                // An exact 0.75 ratio, such as 1224 by 1632, maps straight onto 612 by 816.
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try
        {
    //      load the bitmap from its path, scaled down if required
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception)
        {
            exception.printStackTrace();
        }

        try
        {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception)
        {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the sampled bitmap's size, so these
        // ratios stretch the decoded bitmap onto the target exactly.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centred on the target and scaled around that centre, which makes it
        // fill the target canvas.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            // EXIF orientations 6, 3 and 8 map to 90, 180 and 270 degrees. Any other value leaves
            // an identity matrix, so the copy below is unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6)
            {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 3)
            {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8)
            {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // A 90 or 270 degree rotation swaps the width and height of the result.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
        }

        FileOutputStream out = null;
        // The output path equals the input path, so the compressed JPEG replaces the file it was
        // read from.
        String filename = getFilename();
        try {
            out = new FileOutputStream(filename);

//          write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return filename;

    }

    /**
     * Starts from the smaller rounded ratio of the original size to the requested size, then
     * raises the value until the sampled image holds at most twice the requested pixels. For
     * example, 3000 by 4000 against 612 by 816 gives rounded ratios of 5 and 5. Then 12,000,000 /
     * 25 = 480,000 is within the cap of 998,784, so 5 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {

//      this calculate the actual height and width
//      of the image

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

//      raise inSampleSize until the decoded image holds at most
//      twice the requested number of pixels

            float totalPixels = width * height;

            float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
            {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Rebuilds rows ref to cnt - 1 after removing all rows. Here cnt is an end index and shadows
     * the step field. Each index is also looked up in contains, so that list must be at least as
     * long.
     */
    public void set_data(int ref,int cnt)
    {
        try
        {
            list_technician.removeAllViews();
            for(int i=ref;i<cnt;i++)
            {
                itemView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.screen_send_message_all_technician_item_desig, null, false);

                itemView.setTag("leftitem_"+i);

                final CheckBox chk_technician = itemView.findViewById(R.id.chk_technician);
                final ImageView profileImage = itemView.findViewById(R.id.img_technician_profile);
                final TextView nameText = itemView.findViewById(R.id.txt_technician_name);
                final View fullBlock = itemView.findViewById(R.id.full_technician_block);
                final TextView alreadySentLabel = itemView.findViewById(R.id.lbl_already_send);

                ModelTechnicianList arrli = WebService.dealer_all_technician_list.get(i);
                final int position = i;

                if(arrli.is_chcked().equals("1"))
                {
                    chk_technician.setChecked(true);
                }
                else
                {
                    chk_technician.setChecked(false);
                }

                // Already-sent rows are greyed, labelled and disabled. Their checkbox still
                // reflects the list flag, which the select-all loops never change for them.
                if(contains.get(i).equals("1"))
                {
                    chk_technician.setEnabled(false);
                    fullBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tint_icon_medium_transparent));
                    alreadySentLabel.setVisibility(View.VISIBLE);
                    itemView.setEnabled(false);
                }
                else
                {
                    chk_technician.setEnabled(true);
                    itemView.setEnabled(true);
                    alreadySentLabel.setVisibility(View.GONE);
                }

                // The checkbox and the whole row both toggle the flag for the captured position in
                // the shared list, then refresh the select-all label.
                chk_technician.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            chk_technician.setTag("chk_" + position);
                            if (chk_technician.isChecked()) {
                                WebService.dealer_all_technician_list.get(position).is_chcked("1");
                            } else {
                                WebService.dealer_all_technician_list.get(position).is_chcked("0");
                            }
                            check_sel_unsel_all();
                        }
                        catch (Exception ex){}
                    }
                });

                nameText.setText(arrli.full_name());

                // The avatar is loaded round through CircleTransform, with the dealer icon shown
                // until it arrives.
                Glide.with(mContext).load(arrli.profile_image())
                            .priority(Priority.HIGH)
                            .placeholder(R.drawable.ic_profile_dealer)
                        .transform(new BitmapTransformation[]{
                                new CircleTransform(mContext,"")})
                        .into(profileImage);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            if (WebService.dealer_all_technician_list.get(position).is_chcked().equals("1"))
                            {
                                WebService.dealer_all_technician_list.get(position).is_chcked("0");
                                chk_technician.setChecked(false);
                            }
                            else
                            {
                                WebService.dealer_all_technician_list.get(position).is_chcked("1");
                                chk_technician.setChecked(true);
                            }
                            check_sel_unsel_all();
                    }
                });

                list_technician.addView(itemView);
            }
        }
        catch (Exception ex)
        {
            ah.Show_Alert_Dialog(""+ex.getMessage());
        }
    }

    /**
     * Shows "Unselect All" when every selectable row is checked. For example, with 5 technicians,
     * 2 already sent and 3 checked: 5 - 2 == 3. An empty list gives 0 == 0, which also shows
     * "Unselect All".
     */
    public void check_sel_unsel_all()
    {
        for(int j=0;j<WebService.dealer_all_technician_list.size();j++)
        {
            if(contains.get(j).equals("0"))
            {
            }
        }

        if((WebService.dealer_all_technician_list.size()-getAlreadySentItemCount())==getCheckedItemCount())
        {
            txt_sel_unsel_all.setTag("1");
            txt_sel_unsel_all.setText("Unselect All");
        }
        else
        {
            txt_sel_unsel_all.setTag("0");
            txt_sel_unsel_all.setText("Select All");
        }
    }


    /**
     * Counts only checked rows that are still selectable, so already-sent rows never count here.
     */
    private int getCheckedItemCount()
    {
        int count = 0;
        for (int i = 0; i < WebService.dealer_all_technician_list.size(); i++)
        {
            if (WebService.dealer_all_technician_list.get(i).is_chcked().equals("1") && contains.get(i).equals("0"))
            {
                count++;
            }
        }

        return count;
    }

    private int getAlreadySentItemCount()
    {
        int count = 0;
        for (int i = 0; i < WebService.dealer_all_technician_list.size(); i++)
        {
            if (contains.get(i).equals("1"))
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Receives the "custom-event-notes2" broadcast registered in onResume. It posts the
     * notification-count refresh to a Handler on the receiving thread's looper, and does so only
     * when online; failures are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(uf.chkinternet())
                    {
                        try {
                            new GetNotificationCount(mContext).get_notify();
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }
            });
        }
    };


    /**
     * Loads the promo with action PromoDetailDealer. Parsing runs in the background, and
     * onPostExecute fills the form, already_tech_id and img_cnt.
     */
    public class promo_details extends AsyncTask<String, String, String>
    {
        String resultServer = "";
        String strException = "";

        String strStatusID = "0",strError="";
        int total = 0;
        String str_promo_img = "", str_profile_img = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            already_tech_id.clear();

            //Show Dialog
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... aurl) {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("action","PromoDetailDealer"));
            parameters.add(new BasicNameValuePair("token",""+WebService.user_login_token));
            parameters.add(new BasicNameValuePair("uid",""+WebService.user_id));
            parameters.add(new BasicNameValuePair("promo_id",""+id));

            resultServer = jh.callApi(WebService.BASE_URL, parameters);

            try {
                JSONObject job=new JSONObject(resultServer);
                // Status "1" is parsed as success. "3" leads to an alert and logout in
                // onPostExecute. Any other status leaves the form empty with no message.
                strStatusID = job.getString("status");
                strError = job.getString("msg");

                if(strStatusID.equals("1"))
                {
                    JSONObject data=new JSONObject(job.getString("data"));
                    str_promo_img = data.getString("promo_image_path");

                    JSONObject detail = data.getJSONObject("detail");

                    ModelPromo arrli=new ModelPromo();
                    arrli.id(""+detail.getString("promo_id"));
                    arrli.title(detail.getString("title"));
                    arrli.description(detail.getString("description"));
                    arrli.old_price(detail.getString("old_price"));
                    arrli.new_price(detail.getString("new_price"));
                    // The image URL is the response's base path with the promo's image name
                    // appended.
                    arrli.image_url(str_promo_img+detail.getString("image_name"));
                    t_ids = detail.getString("t_ids");

                    promo_lst.add_promo_lst(arrli);
                }
            }
            catch (Exception e) {
                strException ="" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String unused)
        {
            //Close Dialog
            ah.Close_Custom_Progress_Dialog();
            // After logout, execution continues and still fills the form if a promo was parsed.
            if(strStatusID.equals("3"))
            {
                ah.alert(strError);
                mydb.logout(Screen_Promo_Edit.this);
            }

            promo_list=promo_lst.get_promo_lst();
            if(promo_list.size()>0)
            {
                ModelPromo detail = promo_list.get(0);
                txt_title.setText(detail.title());
                txt_desc.setText(detail.description());
                txt_new_price.setText(detail.new_price());
                // The old price is shown only when non-blank and above zero.
                if(!sh.check_blank_data(detail.old_price()) && Double.parseDouble(""+detail.old_price())>0)
                    txt_old_price.setText(detail.old_price());

                // This replaces the list cleared in onPreExecute. get_technician_list later checks
                // each technician id against it to build contains.
                already_tech_id = sh.getArrayListFromCommaSeparatedString(t_ids);

                // An existing image counts toward img_cnt, so the image check passes without a new
                // pick. profile_image_type stays empty, however, so no image is uploaded unless
                // one is cropped.
                if(!sh.check_blank_data(detail.image_url()))
                {
                    img_cnt++;
                }

                Glide.with(mContext)
                        .load(detail.image_url())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_profile_dealer)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                img_profile_back_overlay.setImageBitmap(resource);
                            }
                        });
            }
        }
    }
    /**
     * Loads the dealer's technicians with action GetMyTechnicianList, appends them to the shared
     * static list, then builds contains and draws the rows.
     */
    public class get_technician_list extends AsyncTask<String, String, String>
    {
        String resultServer = "";
        String strException = "";

        String strStatusID = "0",strError="";
        int total = 0;
        String str_profile_img = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG","TECH");
            //Show Dialog
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... aurl) {
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("action","GetMyTechnicianList"));
            parameters.add(new BasicNameValuePair("token",""+WebService.user_login_token));
            parameters.add(new BasicNameValuePair("uid",""+WebService.user_id));

            resultServer = jh.callApi(WebService.BASE_URL, parameters);

            try {
                JSONObject jo = new JSONObject(resultServer);
                strStatusID = jo.getString("status");
                strError = jo.getString("msg");

                if(strStatusID.equals("1"))
                {
                    JSONObject technician_data = new JSONObject(jo.getString("data"));
                    str_profile_img = technician_data.getString("profile_image_path");

                    JSONArray technician_list = new JSONArray(technician_data.getString("list"));
                    for (int i = 0; i < technician_list.length(); i++)
                    {
                        JSONObject jsonItem = technician_list.getJSONObject(i);

                        ModelTechnicianList arrli = new ModelTechnicianList();
                        arrli.id(jsonItem.getString("id"));
                        arrli.first_name(jsonItem.getString("first_name"));
                        arrli.last_name(jsonItem.getString("last_name"));
                        arrli.full_name(jsonItem.getString("first_name")+" "+jsonItem.getString("last_name"));
                        arrli.email(jsonItem.getString("email"));
                        arrli.telephone(jsonItem.getString("telephone"));
                        arrli.location_name(jsonItem.getString("location_name"));
                        arrli.location_lat(jsonItem.getString("location_lat"));
                        arrli.location_lng(jsonItem.getString("location_lng"));
                        arrli.location_place_id(jsonItem.getString("location_place_id"));
                        arrli.profile_image(str_profile_img+jsonItem.getString("profile_image"));
                        // Every technician starts checked, so all selectable rows begin selected.
                        arrli.is_chcked("1");
                        WebService.dealer_all_technician_list.add(arrli);
                    }
                }
            }
            catch (Exception e) {
                strException ="" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String unused)
        {

            //Close Dialog
            ah.Close_Custom_Progress_Dialog();

            if(strStatusID.equals("3"))
            {
                ah.alert(strError);
                mydb.logout(Screen_Promo_Edit.this);
            }

            // Rebuilt here, in the same order as the list, before set_data reads it by index.
            contains.clear();
            for(int i=0;i<WebService.dealer_all_technician_list.size();i++) {
                if (already_tech_id.contains(WebService.dealer_all_technician_list.get(i).id()))
                {
                    contains.add("1");
                }
                else
                {
                    contains.add("0");
                }
            }

            if(WebService.dealer_all_technician_list.size()>0)
            {
                list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.dealer_all_technician_list.size());
            }
            else
                list_technician_messages_lbl_norecord_found.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Posts UpdatePromo as multipart. promo_img is attached only after a new image was picked,
     * read from LOCAL_PROMO_IMAGE_URL plus saved_photo_name.
     */
    private class perform_update_promo extends AsyncTask<Void, Integer, String> implements UploadProgressListener
    {
        String msg = "";
        String strStatusID = "0",strError="";
        String strException = "";
        String str_profile_image_path = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show dialog
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(Void... params) {

            try
            {
                // The user agent is copied from the http.agent system property.
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));

                HttpPost postRequest = new HttpPost(WebService.BASE_URL);

                CustomMultiPartEntity multipartContent = new CustomMultiPartEntity();
                // Progress is reported to this task's transferred method, which has an empty body.
                multipartContent.setUploadProgressListener(perform_update_promo.this);

                multipartContent.addPart("action", sh.getMultiplePartParam("UpdatePromo"));
                multipartContent.addPart("uid", sh.getMultiplePartParam(WebService.user_id));
                multipartContent.addPart("token", sh.getMultiplePartParam(WebService.user_login_token));
                multipartContent.addPart("title", sh.getMultiplePartParam(txt_title.getText().toString()));
                multipartContent.addPart("description", sh.getMultiplePartParam(txt_desc.getText().toString()));
                multipartContent.addPart("old_price", sh.getMultiplePartParam(txt_old_price.getText().toString()));
                multipartContent.addPart("new_price", sh.getMultiplePartParam(txt_new_price.getText().toString()));
                // Only newly chosen ids are sent. The old price may be blank, since step 1 does
                // not require it.
                multipartContent.addPart("t_ids", sh.getMultiplePartParam(sh.getCommaSeparatedString(tech_id)));
                multipartContent.addPart("promo_id",sh.getMultiplePartParam(""+id));

                if(profile_image_type.equals("custom")) {
                    if (img_cnt > 0) {
                        // The name is appended directly, so LOCAL_PROMO_IMAGE_URL must end with a
                        // path separator. The whole file is read into memory before it is
                        // attached.
                        FileInputStream fis = new FileInputStream(new File(WebService.LOCAL_PROMO_IMAGE_URL + saved_photo_name));

                        imageSize = getFileSize(WebService.LOCAL_PROMO_IMAGE_URL + saved_photo_name);

                        byte[] bytes = convertToByteArray(fis);
                        multipartContent.addPart("promo_img", new ByteArrayBody(bytes, saved_photo_name));
                    }
                }

                postRequest.setEntity(multipartContent);

                postRequest.setEntity(multipartContent);
                HttpResponse response = httpClient.execute(postRequest);

                stringResponse = EntityUtils.toString(response.getEntity());
                HttpEntity resEntity = response.getEntity();

                Log.d("data from server", stringResponse);

                if (resEntity != null)
                {
                    Log.i("RESPONSE", stringResponse);

                    // This runnable is posted before doInBackground returns. It therefore runs on
                    // the main looper ahead of onPostExecute, which reads strStatusID and
                    // strError.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                msg = msg + stringResponse;
                                JSONObject jo = new JSONObject(stringResponse);
                                strStatusID = jo.getString("status");
                                strError = jo.getString("msg");

                                if(strStatusID.equals("1"))
                                {
                                }
                            }
                            catch (Exception ex)
                            {
                                strException = ""+ex.getMessage();
                            }

                        }
                    });
                }
            } catch (FileNotFoundException e) {
                strException = ""+e.getMessage();
            } catch (ClientProtocolException e) {
                strException = ""+e.getMessage();
            } catch (IOException e) {
                strException = ""+e.getMessage();
            }
            return strException;
        }

        /**
         * Returns the size in whole kilobytes, using integer division. For example, 1500 bytes
         * gives 1, and a missing file gives 0.
         */
        public long getFileSize(String fileAbsolutePath)
        {

            long file_size=0;
            try
            {
                File file = new File(fileAbsolutePath);

                file_size = file.length();
                file_size = file_size / 1024;
            }
            catch (Exception ex){ex.printStackTrace();}

            return file_size;
        }
        /**
         * Copies the stream one byte per read call until read returns -1.
         */
        private byte[] convertToByteArray(InputStream inputStream)
                throws IOException {

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int len = 0;
            while ((len = inputStream.read()) > -1) {
                byteBuffer.write(len);
            }
            byteBuffer.flush();

            return byteBuffer.toByteArray();
        }

        @Override
        public void transferred(long num) {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Status "1" refreshes the device details with the current FCM token, shows the server
         * message and opens the promo list with CLEAR_TOP, so stacked screens above it close. Any
         * other status shows the message, and status "3" also logs out.
         */
        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            if(strStatusID.equals("1"))
            {
                if(uf.chkinternet())
                {
                    eh.new update_device_details().execute(new String[]{""+FirebaseInstanceId.getInstance().getToken()});
                }
                ah.alert(""+strError);

                intent = new Intent(mContext, Screen_Promo_List.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
            else {
                ah.alert(""+strError);

                if(strStatusID.equals("3"))
                {
                    mydb.logout(Screen_Promo_Edit.this);
                }
            }
        }
    }

    /**
     * Unregisters the receiver that onResume registers.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Registers the notification-count receiver each time the screen comes to the front.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-notes2"));
    }
}
