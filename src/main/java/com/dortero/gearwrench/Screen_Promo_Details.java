/*
 * Shows the details of one promotion. onCreate reads the promo id from the launching intent, binds
 * the views, sets up the header, then Body starts a background request unless there is no
 * connection. The promo_details task posts the id, user id, token and an action chosen by login
 * type to the API. It turns the reply's one "detail" object into a ModelPromo kept in promo_lst,
 * then fills the title, HTML description, prices and background image on the UI thread. From
 * onResume on, a local broadcast triggers a notification count refresh.
 */
package com.dortero.gearwrench;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortero.gearwrench.model.ModelPromo;
import com.dortero.gearwrench.model.ModelPromoList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Screen_Promo_Details extends MasterBaseActivity {

    View menu_block;
    ImageView img_menu;
    ImageView img_profile_back_overlay;
    WebView txt_desc;
    TextView txt_old_price,txt_new_price;
    TextView txt_title;

    ArrayList<ModelPromo> promo_list = new ArrayList<>();
    ModelPromoList promo_lst = new ModelPromoList();
    int id = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_promo_details);
        // The empty-string prefix turns a missing extra into the text "null", which parseInt
        // rejects with a NumberFormatException, so this screen needs a numeric "id" extra.
        id = Integer.parseInt(""+getIntent().getStringExtra("id"));
        // FindViewById must come first because Header and the task's onPostExecute both use the
        // views it binds.
        FindViewById();
        Header();
        Body();
    }


    /**
     * Back normally just finishes, but while WebService.promo_id holds a value it clears it and
     * opens Screen_Home instead.
     */
    private void Header() {
        img_menu.setImageResource(R.drawable.ic_fill_header_back);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sh.check_blank_data(WebService.promo_id)) {
                    // Clearing promo_id first means a later back press takes the plain finish
                    // path.
                    WebService.promo_id = "";
                    intent = new Intent(mContext, Screen_Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }else {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        // Login type "d" opens the dealer message screen and "t" the technician one; any other
        // value reuses whatever intent already holds.
        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WebService.user_login_type.equals("d")) {
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                }else if(WebService.user_login_type.equals("t")) {
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                }
                startActivity(intent);
            }
        });
        // The block is hidden right away, so its listener only matters if the block is shown
        // again.
        WebService.msg_block_unread_count.setVisibility(View.GONE);
    }

    private void FindViewById() {
        // These two views go into static WebService fields, so they now point at this screen's
        // views instead of any set earlier.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
        img_menu = findViewById(R.id.img_menu);
        menu_block = findViewById(R.id.menu_block);
        img_profile_back_overlay = findViewById(R.id.img_profile_back_overlay);
        txt_title = findViewById(R.id.txt_title);
        txt_desc = findViewById(R.id.txt_desc);
        txt_new_price = findViewById(R.id.txt_new_price);
        txt_old_price = findViewById(R.id.txt_old_price);
    }


    /**
     * Without a connection only the alert is shown and no details are loaded.
     */
    public void Body() {
        if(uf.chkinternet()) {
            new promo_details().execute();
        }else {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }
    }

    public class promo_details extends AsyncTask<String, String, String> {
        String resultServer="";
        String strException = "";
        /**
         * A call or a parse that throws sets this to "0" with the reason as strError, which
         * onPostExecute shows.
         */
        String strStatusID = "0";
        String strError = "";
        String str_promo_img = "";
        String str_profile_img = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up until onPostExecute closes it, on success and failure alike.
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> list = new ArrayList<>();
            // Any login type other than "d" gets the technician action.
            if(WebService.user_login_type.equals("d")) {
                list.add(new BasicNameValuePair("action", "PromoDetailDealer"));
            }else {
                list.add(new BasicNameValuePair("action", "PromoDetailTechnician"));
            }
            list.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            list.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            list.add(new BasicNameValuePair("promo_id", "" + id));
            resultServer = jh.callApi(WebService.BASE_URL, list);
            try {
                JSONObject jo = new JSONObject(resultServer);
                strStatusID = jo.getString("status");
                strError = jo.getString("msg");
                // Only status "1" reads the data; for any other status only status and msg are
                // kept.
                if (strStatusID.equals("1")) {
                    // "data" is read as a string and parsed again as its own object.
                    JSONObject jData = new JSONObject(jo.getString("data"));
                    str_promo_img = jData.getString("promo_image_path");
                    JSONObject detail_arr = jData.getJSONObject("detail");
                        {
                            ModelPromo sb = new ModelPromo();
                            sb.id("" + detail_arr.getString("promo_id"));
                            sb.title(detail_arr.getString("title"));
                            sb.description(detail_arr.getString("description"));
                            sb.old_price(detail_arr.getString("old_price"));
                            sb.new_price(detail_arr.getString("new_price"));
                            // The stored URL is the shared path with the file name appended, so
                            // "img/" and "a.png" give "img/a.png".
                            sb.image_url(str_promo_img+detail_arr.getString("image_name"));

                            // promo_lst is an activity field, so each entry added here is later
                            // read in onPostExecute.
                            promo_lst.add_promo_lst(sb);
                        }
                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
                // A failed call or an unreadable reply is shown with its reason.
                strStatusID = "0";
                strError = strException;
            }
            return resultServer;
        }

        @Override
        protected void onPostExecute(String str) {
            ah.Close_Custom_Progress_Dialog();
            // Status "1", and any status other than "0" or "3", falls through to the display
            // branch.
            if (strStatusID.equals("0")) {
                ah.alert(strError);
            } else if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Promo_Details.this);
            } else {
                promo_list = promo_lst.get_promo_lst();
                // An empty list, for example after a status other than "1", leaves the views as
                // laid out.
                if(promo_list.size() > 0) {
                    ModelPromo ms = promo_list.get(0);
                    txt_title.setText(ms.title());
                    set_webview_data(txt_desc,""+ms.description());
                    txt_new_price.setText("$"+ms.new_price());

                    // The old price is shown struck through only when it is non-blank and above
                    // zero, so "25" shows "($25)" while "0" or a blank value hides it.
                    if (!sh.check_blank_data("" + ms.old_price())) {
                        if(Double.parseDouble(""+ms.old_price()) > 0) {
                            txt_old_price.setVisibility(View.VISIBLE);
                            txt_old_price.setText("($" + ms.old_price() + ")");
                            txt_old_price.setPaintFlags(txt_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }else {
                            // INVISIBLE keeps the view's space in the layout, so the new price
                            // does not shift.
                            txt_old_price.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        txt_old_price.setVisibility(View.INVISIBLE);
                    }

                    // Both caches are skipped, so the image is fetched fresh on each visit, and
                    // the placeholder stays until the bitmap arrives and is set on the overlay.
                    Glide.with(mContext).load(ms.image_url()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.ic_profile_dealer).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            img_profile_back_overlay.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }
    }

    /**
     * Wraps the text in a small HTML page that uses the bundled Assistant-Regular font under the
     * family name 'verdana', with white, justified 20px text. The transparent background lets the
     * screen behind show through.
     */
    public void set_webview_data(WebView webv,String txt) {
        webv.setBackgroundColor(Color.TRANSPARENT);
        String text = "<html>\n" +
                " <head><style>@font-face {font-family: 'verdana';src: url('file:///android_asset/Assistant-Regular.ttf');}" +
                "body {font-family: 'verdana';}" +
                "</style></head>\n" +
                " <body style=\"text-align:justify;text-align-last: left;color:white;font-size:20px;margin-bottom:15px;margin: 0; padding: 0;\">";
        // The text is inserted unescaped, so any markup in the description is rendered as HTML.
        text += txt + "</body></html>";
        // loadData would read a '%' or '#' in the text as URL syntax
        webv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the count-refresh broadcasts once the activity is gone.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver only reacts to local broadcasts with the action "custom-event-notes2".
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,new IntentFilter("custom-event-notes2"));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting to a Handler runs the refresh after onReceive returns, on the thread that
            // created the handler.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(uf.chkinternet())
                    {
                        try{
                            // Any exception from the refresh is dropped, so a failed count update
                            // does not affect this screen.
                            new GetNotificationCount(mContext).get_notify();
                        }catch (Exception e){}
                    }
                }
            });
        }
    };

}
