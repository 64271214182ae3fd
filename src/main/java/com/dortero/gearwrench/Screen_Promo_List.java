/*
 * Shows the promo list for the logged-in user and lets login type "d" create, edit or delete
 * promos. onCreate binds views and wires the header, then Body starts the promo_list task. That
 * task posts to WebService.BASE_URL, parses the JSON reply into ModelPromo objects and, on the UI
 * thread, stores them in the static WebService.promo_list and calls set_data to inflate one row
 * per promo. The static flag WebService.swipe_page_referesh tells the task whether a progress
 * dialog or the pull-to-refresh spinner is showing, so get_data and onRefresh set it before each
 * run. Deleting goes through cancel_promo, which reloads through get_data on status "1"; status
 * "3" from either task logs out.
 */
package com.dortero.gearwrench;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortero.gearwrench.model.ModelPromo;
import com.dortero.gearwrench.model.ModelPromoList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Promo_List  extends MasterBaseActivity {
    SwipeRefreshLayout swipeToRefresh_promo;
    TextView list_promo_lbl_norecord_found;
    ScrollView scroll_promo_list;
    LinearLayout list_promo;

    ImageView btn_create_promo;
    ImageView img_menu;
    View menu_block;

    View itemView=null;
    /**
     * Collects the promos parsed by promo_list through add_promo_lst; its get_promo_lst result
     * becomes WebService.promo_list after each load.
     */
    ModelPromoList promo_lst=new ModelPromoList();

    /**
     * Handles the local "custom-event-notes2" broadcast, registered in onResume and removed in
     * onDestroy; when online it asks GetNotificationCount to fetch the count, and any exception
     * from that call is swallowed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so this Handler queues the work
            // on the main looper to run after onReceive returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try {
                            new GetNotificationCount(mContext).get_notify();
                        }catch (Exception e){}
                    }
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_promo_list);
        // Reset so the first load shows the blocking progress dialog rather than waiting on the
        // swipe spinner.
        WebService.swipe_page_referesh = false;
        // FindViewById must run first because Header and Body use the fields it assigns.
        FindViewById();
        Header();
        Body();
    }

    private void FindViewById() {
        menu_block= findViewById(R.id.menu_block);
        img_menu= findViewById(R.id.img_menu);

        // These header views are kept in static WebService fields rather than in this activity.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);

        swipeToRefresh_promo = findViewById(R.id.swipeToRefresh_promo);
        swipeToRefresh_promo.setColorSchemeResources(R.color.app_background_orange);

        list_promo_lbl_norecord_found= findViewById(R.id.list_promo_lbl_norecord_found);
        scroll_promo_list= findViewById(R.id.scroll_promo_list);
        list_promo= findViewById(R.id.list_promo);
        btn_create_promo= findViewById(R.id.btn_create_promo);
        // Only login type "d" gets the create button; set_data applies the same test to the edit
        // and delete icons and to the bottom margin.
        if(WebService.user_login_type.equals("d")){
            btn_create_promo.setVisibility(View.VISIBLE);
        }else{
            btn_create_promo.setVisibility(View.GONE);
        }

    }

    /**
     * Wires the menu button, which opens Screen_Menu with FLAG_ACTIVITY_CLEAR_TOP, and sets up the
     * message badge and its unread count.
     */
    public void Header() {

        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          intent = new Intent(mContext, Screen_Menu.class);
                                          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                          startActivity(intent);
                                      }
                                  }
        );

        /////////////
        if(!WebService.user_login_type.equals("i")&&!WebService.user_login_type.equals("p")){
            // The message badge is shown for every login type except "i" and "p".
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }else{
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        }

        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WebService.user_login_type.equals("d")){
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                }else if(WebService.user_login_type.equals("t")){
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                }
                startActivity(intent);
            }
        });
        // total_msg_count is joined to an empty string so parseInt receives text whatever its
        // type; above zero shows the count, zero or below hides it, and non-numeric text makes
        // parseInt throw NumberFormatException.
        if(Integer.parseInt(""+WebService.total_msg_count)>0){
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        }else{
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }

        /////////////
    }
    /**
     * Used for the first load and after a delete. Online, it clears the shared list, marks the
     * load as non-swipe so promo_list shows and later closes the progress dialog, and starts the
     * task. Offline it only shows an alert and leaves the current rows untouched.
     */
    public void get_data(){
        if(uf.chkinternet()){
            WebService.swipe_page_referesh = false;
            WebService.promo_list.clear();
            new promo_list().execute();
        }else{
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }
    }
    /**
     * The load starts before the listeners are attached, but its onPostExecute runs on this same
     * main thread later, so the listeners are in place before any row appears.
     */
    public void Body() {
        get_data();
        btn_create_promo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The create button passes id "0", whereas edit and
                                                // detail clicks pass the promo's own id.
                                                intent = new Intent(mContext, Screen_Promo_Edit.class).putExtra("id", "0");
                                                startActivity(intent);
                                            }
                                        }
        );

        //-----------------------
        // ---- allow pull-to-refresh only when scrolled to the top
        scroll_promo_list.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // At the top (scrollY 0) a downward pull refreshes; anywhere lower, refresh is
                // disabled so the same gesture scrolls the list back up instead.
                if(scroll_promo_list.getScrollY()==0){
                    swipeToRefresh_promo.setEnabled(true);
                }else{
                    swipeToRefresh_promo.setEnabled(false);
                }
            }
        });
        //-----------------------
        swipeToRefresh_promo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(uf.chkinternet()){
                    // Marks the load as a swipe refresh, so promo_list skips the progress dialog
                    // and stops the spinner when it finishes.
                    WebService.swipe_page_referesh = true;
                    WebService.promo_list.clear();
                    new promo_list().execute();
                }else{
                    ah.alert(sh.get_string(R.string.no_internet_connection));
                }
            }
        });

    }

    /**
     * Rebuilds the rows from WebService.promo_list for indexes fromRecord up to but not including
     * toRecord. promo_list passes 0 and the list size, so toRecord must not exceed that size.
     * Removing all views first keeps repeated calls from stacking rows. Any exception, including a
     * bad price string, is caught at the end, which stops building the remaining rows and shows
     * the message.
     */
    public void set_data(final int fromRecord,final int toRecord) {
        try {
            //---clear old list
            list_promo.removeAllViews();
            //---------------
            for (int i = fromRecord; i < toRecord; i++) {
                // Each promo gets a freshly inflated row with no parent, so it has no layout
                // params until list_promo.addView assigns them.
                itemView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.screen_promo_row_item_design, null, false);
                itemView.setTag("leftitem_" + i);
                ImageView img_name = itemView.findViewById(R.id.img_name);
                TextView txtName = itemView.findViewById(R.id.txt_name);
                TextView txtDesc = itemView.findViewById(R.id.txt_desc);
                TextView txtNewPrice = itemView.findViewById(R.id.txt_new_price);
                TextView txtOldPrice = itemView.findViewById(R.id.txt_old_price);
                RelativeLayout editBlock = itemView.findViewById(R.id.img_edit_block);
                RelativeLayout deleteBlock = itemView.findViewById(R.id.img_delete_block);
                //-----------------
                final int position = i;
                // The click listeners below capture this promo, so each row acts on its own id.
                ModelPromo promo = WebService.promo_list.get(position);
                //-----------------------
                txtName.setText(promo.title());
                txtDesc.setText(promo.description());

                txtNewPrice.setText("$" + promo.new_price().toString());
                // The old price shows, struck through, only when it is non-blank and above zero:
                // "12.50" appears as "$(12.50)" crossed out, while blank or "0" hides it and
                // INVISIBLE keeps its space. A non-numeric value makes parseDouble throw into the
                // outer catch.
                if (!sh.check_blank_data("" + promo.old_price().toString())) {
                    double d_old_price = Double.parseDouble("" + promo.old_price());
                    if(d_old_price>0){
                        txtOldPrice.setVisibility(View.VISIBLE);
                        txtOldPrice.setText("$(" + promo.old_price() + ")");
                        txtOldPrice.setPaintFlags(txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else {
                        txtOldPrice.setVisibility(View.INVISIBLE);
                    }

                }else{
                    txtOldPrice.setVisibility(View.INVISIBLE);
                }
                //--------- image---------------
                Glide.with(mContext).load(promo.image_url()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Glide fetches and decodes the image off the main thread and calls this
                        // once the bitmap is ready, which can be after the row has already been
                        // added.
                        img_name.setImageBitmap(bitmap);
                    }
                });
                //--------- image---------------
                if(WebService.user_login_type.equals("d")){
                    // Only dealers see edit and delete; INVISIBLE rather than GONE keeps their
                    // space in the row.
                    editBlock.setVisibility(View.VISIBLE);
                    deleteBlock.setVisibility(View.VISIBLE);
                }else{
                    editBlock.setVisibility(View.INVISIBLE);
                    deleteBlock.setVisibility(View.INVISIBLE);
                }
                // Edit opens Screen_Promo_Edit with FLAG_ACTIVITY_CLEAR_TOP and this row's promo
                // id as text.
                editBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent oScreen_Promo_Edit= new Intent(mContext,Screen_Promo_Edit.class);
                        oScreen_Promo_Edit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        oScreen_Promo_Edit.putExtra("id",""+promo.id());
                        mContext.startActivity(oScreen_Promo_Edit);

                    }
                });

                // Delete asks for confirmation first; only the positive button starts
                // cancel_promo, and only when a connection is available.
                deleteBlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(mContext.getResources().getString(R.string.alert_promo_remove_dialog_title)).setMessage(mContext.getResources().getString(R.string.alert_promo_remove_dialog_message));
                        builder.setPositiveButton(mContext.getResources().getString(R.string.alert_promo_remove_dialog_yes),new DialogInterface.OnClickListener() {
                                                                   public void onClick(DialogInterface dialog,int id) {
                                                                       dialog.dismiss();
                                                                       if (uf.chkinternet()) {
                                                                           new cancel_promo().execute("" + promo.id());//call api and delete promo
                                                                       } else {
                                                                           ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                                                                       }
                                                                   }
                                                               });

                        builder.setNegativeButton(mContext.getResources().getString(R.string.alert_promo_remove_dialog_no),new DialogInterface.OnClickListener() {
                                                                   public void onClick(DialogInterface dialog,int id) {
                                                                       //  Action for 'NO' Button
                                                                       dialog.dismiss();

                                                                   }
                                                               });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

                // A tap on the row outside the edit and delete blocks opens Screen_Promo_Details
                // for this promo's id.
                itemView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        intent = new Intent(mContext, Screen_Promo_Details.class);
                                                        intent.putExtra("id", "" + promo.id());
                                                        startActivity(intent);
                                                    }
                                                }
                );

                list_promo.addView(itemView);


                //add margin at bottom-only last record for dealer
                if (WebService.user_login_type.equals("d")) {
                    // For dealers the last row gets a 72dp bottom margin and every other row gets
                    // 0. The margin is only set after addView because the row has no
                    // margin-capable params before it is added.
                    if ((i + 1) == WebService.promo_list.size()) {
                        // Multiplying by the display density converts dp to pixels, and the int
                        // cast truncates: density 2.0 gives 144 px, and 1.5 gives 108 px.
                        int marginInDp = (int) (72 * Resources.getSystem().getDisplayMetrics().density);// 72dp in pixels
                        setBottomMargin(itemView, marginInDp);
                    } else {
                        setBottomMargin(itemView, 0);
                    }
                }
            }
        }catch (Exception e) {
            // Reports the first failure while building rows; rows already added stay on screen.
            ah.Show_Alert_Dialog("CATCH SET:"+e.getMessage());
        }
    }

    /**
     * Replaces only the bottom margin and keeps the other three. It does nothing when the view's
     * params carry no margins; rows here qualify because LinearLayout gives added children
     * LinearLayout.LayoutParams. requestLayout makes the new margin take effect.
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, bottomMargin);
            view.requestLayout();
        }
    }


    /**
     * Deletes one promo on the server; execute takes the promo id as its single argument.
     */
    class cancel_promo extends AsyncTask<String, String, String> {
        String resultServer, strStatusID = "0", strError = "", strException = "";
        String id = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        /**
         * Sends DeletePromo with the user id, login token and promo id, then reads status and msg
         * from the JSON reply. A failed call or unparsable reply leaves status "0" and msg empty,
         * and keeps the exception text in strException.
         */
        @Override
        protected String doInBackground(String... param1) {
            id = "" + param1[0];
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("action", "DeletePromo"));
            parameters.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            parameters.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            parameters.add(new BasicNameValuePair("promo_id", "" + param1[0]));

            resultServer = jh.callApi(WebService.BASE_URL, parameters);
            try {
                JSONObject jobj = new JSONObject(resultServer);
                strStatusID = jobj.getString("status");
                strError = jobj.getString("msg");
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return strException;
        }

        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // The server's msg is shown whatever the status, so a reply that failed to parse shows
            // an empty alert.
            ah.alert("" + strError);
            if (strStatusID.equals("3")) {
                //====logout
                mydb.logout(Screen_Promo_List.this);
            }
            // On status "1" the whole list is fetched again through get_data instead of removing
            // the row locally.
            if (strStatusID.equals("1")) {
                //---------reload list
                get_data();
                //--------------------------
            }
        }
    }
    /**
     * Fetches the promo list for the current user. onPostExecute always rebuilds the rows, even
     * after a failed request, and the no-records label follows the resulting list size.
     */
    public class promo_list extends AsyncTask<String, String, String> {
        String resultServer="",strStatusID="0",strError="",strException="";
        String str_promo_img="",str_profile_img="";
        int total=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A swipe refresh already shows the spinner, so the dialog is only used for other
            // loads; onPostExecute checks the same flag to close the matching indicator.
            if(!WebService.swipe_page_referesh){
                ah.Show_Custom_Progress_Dialog();
            }
        }
        @Override
        protected String doInBackground(String... param) {
            List<NameValuePair> parameters = new ArrayList<>();
            // Dealers request PromoListDealer; every other login type requests
            // PromoListTechnician.
            if(WebService.user_login_type.equals("d")){
                parameters.add(new BasicNameValuePair("action", "PromoListDealer"));
            }else{
                parameters.add(new BasicNameValuePair("action", "PromoListTechnician"));
            }
            parameters.add(new BasicNameValuePair("token", ""+WebService.user_login_token));
            parameters.add(new BasicNameValuePair("uid", ""+WebService.user_id));

            resultServer = jh.callApi(WebService.BASE_URL,parameters);

            try{
                JSONObject job=new JSONObject(resultServer);
                strStatusID=job.getString("status");
                strError=job.getString("msg");

                if (strStatusID.equals("1")) {
                    // data arrives as a JSON string, so it is parsed a second time. Its
                    // promo_image_path is a prefix joined to each image_name, e.g. "p/" and
                    // "a.jpg" give "p/a.jpg".
                    JSONObject job2=new JSONObject(job.getString("data"));
                    str_promo_img=job2.getString("promo_image_path");
                    JSONArray jarraylist=new JSONArray(job2.getString("list"));
                    for(int i=0;i<jarraylist.length();i++){
                        JSONObject c=jarraylist.getJSONObject(i);
                        ModelPromo promo=new ModelPromo();
                        //----------------
                        promo.id(""+c.getString("promo_id"));
                        promo.title(c.getString("title"));
                        promo.description(c.getString("description"));
                        promo.old_price(c.getString("old_price"));
                        promo.new_price(c.getString("new_price"));
                        promo.image_url(str_promo_img+c.getString("image_name"));
                        /////////////////////
                        promo_lst.add_promo_lst(promo);
                        //--------------
                    }

                    //---------------------------
                }

            }catch(Exception e){
                // A parse error partway through the array keeps the promos already added and skips
                // the rest.
                strException="CATCH:"+e.getMessage();
            }
            return resultServer;
        }
        @Override
        protected void onPostExecute(String result) {
            if(WebService.swipe_page_referesh){
                swipeToRefresh_promo.setRefreshing(false);
            }else{
                ah.Close_Custom_Progress_Dialog();
            }
            // Status "3" shows the server message and logs out; the list below is still rebuilt.
            if(strStatusID.equals("3")){
                //====logout
                ah.alert(strError);
                mydb.logout(Screen_Promo_List.this);
            }
            // Assigned on the UI thread once parsing is done. set_data then shows every entry, and
            // the no-records label appears only when the list is empty.
            WebService.promo_list = promo_lst.get_promo_lst();
            // call local function
            set_data(0, WebService.promo_list.size());
            //----------------------------
            if(WebService.promo_list.size()>0){
                list_promo_lbl_norecord_found.setVisibility(View.GONE);
            }else{
                list_promo_lbl_norecord_found.setVisibility(View.VISIBLE);
            }

        }
    }// promo_list

    //-----------------------------------
    @Override
    public void onDestroy() {
        // Removes the receiver that onResume registered.
        super.onDestroy();
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }
    @Override
    public void onResume() {
        // The receiver is registered on every resume and removed only in onDestroy.
        super.onResume();
        // Registering BroadcastReceiver
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-notes2"));
    }
    //-----------------------------------
}
