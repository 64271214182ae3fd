/*
 * Shows one product fetched from the server as a tappable row with comment and share actions, and
 * keeps the header's message badge in step with the user's role. onCreate reads the intent extras,
 * binds views, sets up the header, then Body starts the product_list task when online. The task
 * asks the server for the detail record, builds a ModelProduct with its comments, and
 * onPostExecute publishes product_lst to the static WebService.product_list before set_data draws
 * the rows. Rows and onResume both read and write the shared is_selected flag on those products,
 * and the notes receiver is registered in onResume and unregistered in onPause.
 */
package com.dortero.gearwrench;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortero.gearwrench.model.ModelComments;
import com.dortero.gearwrench.model.ModelProduct;
import com.dortero.gearwrench.model.ModelProductList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Product_List_Layout_Message extends MasterBaseActivity {
    View itemView = null;
    ImageView img_menu;
    View menu_block;
    LinearLayout list_product;
    TextView list_product_lbl_norecord_found;
    int pos = 0;
    /**
     * Defaults are overwritten in onCreate by getStringExtra. type, page_id and product_id go into
     * the request, and back_option picks the header button's behaviour.
     */
    String page_id = "", product_id = "", type = "", back_option = "";
    /**
     * Products accumulate here for the lifetime of this activity. Each finished task appends what
     * it parsed, and onPostExecute assigns whatever get_product_lst returns to
     * WebService.product_list.
     */
    ModelProductList product_lst = new ModelProductList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_product_layout);
        // The extras must be read before Body, because the background task sends type, page_id and
        // product_id as request fields.
        page_id = getIntent().getStringExtra("page_id");
        product_id = getIntent().getStringExtra("product_id");
        type = getIntent().getStringExtra("type");
        back_option = getIntent().getStringExtra("back_option");
        // Order matters: Header and Body both use the views that FindViewById binds.
        FindViewById();
        Header();
        Body();
    }

    private void FindViewById(){
        menu_block = findViewById(R.id.menu_block);
        img_menu = findViewById(R.id.img_menu);
        // The badge views go into static WebService fields, so Header below works on the badge in
        // this screen's layout.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
        list_product_lbl_norecord_found = findViewById(R.id.list_product_lbl_norecord_found);
        list_product = findViewById(R.id.list_product);
    }

    public void Header(){
        menu_block.setVisibility(View.VISIBLE);
        // With back_option "1" the header button closes this screen without a transition
        // animation. Any other value makes it open the menu screen instead.
        if(back_option.equals("1")){
            img_menu.setImageResource(R.drawable.ic_fill_header_back);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(0,0);
                }
            });
        } else{
            img_menu.setImageResource(R.drawable.ic_header_menu);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent = new Intent(mContext, Screen_Menu.class);
                    // CLEAR_TOP finishes any activities above an existing Screen_Menu in the task
                    // instead of stacking a new copy on top of them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        // Login types "i" and "p" hide the badge. INVISIBLE keeps its space in the header so the
        // layout does not shift.
        if(WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")){
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        } else{
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }
        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebService.user_login_type.equals("d")) {
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                } else if (WebService.user_login_type.equals("t")) {
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                }
                startActivity(intent);
            }
        });
        // Prefixing "" turns the count into a String for parseInt. For example, "3" shows the
        // badge text 3, while "0" hides it with GONE.
        if(Integer.parseInt("" + WebService.total_msg_count) > 0){
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else{
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    private void Body(){
        // When offline the task never starts, so no rows are drawn and only the alert appears.
        if(uf.chkinternet()){
            // online
            new product_list().execute();
        } else{
            // offline
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notes broadcasts refresh the notification count while this screen is registered. The
        // receiver is unregistered in onPause.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-notes2"));
        try{
            for(int i = 0; i < WebService.product_list.size(); i++){
                View v = list_product.getChildAt(i);
                if(v != null){
                    View comment_share_block = v.findViewById(R.id.comment_share_block);
                    TextView txt_unread_msg_count = v.findViewById(R.id.txt_unread_msg_count);
                    // This re-applies the open or closed state and the comment count from
                    // WebService.product_list, so changes made there while another screen was in
                    // front appear on return.
                    if(WebService.product_list.get(i).is_selected().equals("1")){
                        comment_share_block.setVisibility(View.VISIBLE);
                        ArrayList<ModelComments> arrcomments = new ArrayList<ModelComments>();
                        arrcomments = WebService.product_list.get(i).comment_list();
                        if(arrcomments.size() > 0){
                            txt_unread_msg_count.setVisibility(View.VISIBLE);
                            txt_unread_msg_count.setText("" + arrcomments.size());
                        } else{
                            txt_unread_msg_count.setVisibility(View.GONE);
                        }
                    } else{
                        comment_share_block.setVisibility(View.GONE);
                    }
                }
            }
        } catch(Exception e){
            ah.Show_Alert_Dialog("" + e.getMessage());
        }
    }

    /**
     * Renders products start to end-1 from WebService.product_list after clearing the
     * container. The listeners find a row with getChildAt(position), which matches the product
     * index only when start is 0, as onPostExecute passes.
     */
    public void set_data(int start, int end){
        try{
            // Clearing first means a second call redraws the rows instead of adding duplicates.
            list_product.removeAllViews();
            for(int i = start; i < end; i++){
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.screen_product_row_item_design, null, false);
                // Each row gets the tag "productitem_" plus its index, for example "productitem_0"
                // for the first product.
                itemView.setTag("productitem_" + i);
                final ImageView img_product = itemView.findViewById(R.id.img_product);
                TextView txtTime = itemView.findViewById(R.id.txt_product_time);
                TextView txt_product_code = itemView.findViewById(R.id.txt_product_code);
                final View comment_share_block = itemView.findViewById(R.id.comment_share_block);
                final View product_data = itemView.findViewById(R.id.product_data);
                final View comment_block = itemView.findViewById(R.id.comment_block);
                final View share_block = itemView.findViewById(R.id.share_block);
                final TextView txt_unread_msg_count = itemView.findViewById(R.id.txt_unread_msg_count);
                final ModelProduct product = WebService.product_list.get(i);
                // The image is loaded as a Bitmap into a SimpleTarget and set only when ready.
                // Until then, or if loading fails, the ImageView keeps whatever the row layout
                // gives it.
                Glide.with(mContext).load(product.product_img()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> arg1) {
                        img_product.setImageBitmap(resource);
                    }
                });
                txtTime.setText(product.product_datetime_ago());
                txt_product_code.setText(product.product_code());
                // Only "1" opens the comment/share block. The task sets every freshly parsed
                // product to "0".
                if(product.is_selected().equals("1")){
                    comment_share_block.setVisibility(View.VISIBLE);
                } else{
                    comment_share_block.setVisibility(View.GONE);
                }

                ArrayList<ModelComments> arrcomments = new ArrayList<ModelComments>();
                arrcomments = WebService.product_list.get(i).comment_list();
                // The badge shows the number of comments, so 2 comments show "2" and none hides
                // the badge.
                if(arrcomments.size() > 0){
                    txt_unread_msg_count.setVisibility(View.VISIBLE);
                    txt_unread_msg_count.setText("" + arrcomments.size());
                } else{
                    txt_unread_msg_count.setVisibility(View.GONE);
                }
                // The row index is copied into a final local so that each listener below keeps its
                // own row's index.
                final int position = i;
                comment_share_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Tapping the open block closes it and clears the product's flag. Any
                            // exception here is swallowed.
                            View v = list_product.getChildAt(position);
                            if(v != null){
                                View comment_share_block = v.findViewById(R.id.comment_share_block);
                                WebService.product_list.get(position).is_selected("0");
                                comment_share_block.setVisibility(View.GONE);
                            }
                        } catch(Exception e){
                        }
                    }
                });

                comment_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is set to "1" before opening the comments screen, so onResume
                        // shows this row's block open on return. The screen receives the index as
                        // the string extra "pos".
                        WebService.product_list.get(position).is_selected("1");
                        //Comment
                        Intent intent = new Intent(mContext,Screen_Comments.class);
                        intent.putExtra("pos", "" + position);
                        intent.putExtra("entity_type", "product");
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_up, R.anim.stay);
                    }
                });

                share_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        // The subject is the product code and name on two lines, and the body text
                        // is the product's full image path.
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, product.product_code() + "\n" + product.product_name());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, product.product_img());
                        mContext.startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.share_link_title)));
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Tapping a row works like an accordion: the tapped row flips between
                            // "0" and "1", and every other row is forced to "0". For example, with
                            // row 1 open, tapping row 0 opens row 0 and closes row 1. Tapping row
                            // 0 again closes it.
                            for(int i = 0; i < WebService.product_list.size(); i++){
                                View v = list_product.getChildAt(i);
                                if(v != null){
                                    View comment_share_block = v.findViewById(R.id.comment_share_block);
                                    if(i == position){
                                        if(WebService.product_list.get(position).is_selected().equals("0")){
                                            WebService.product_list.get(position).is_selected("1");
                                            comment_share_block.setVisibility(View.VISIBLE);
                                        } else{
                                            WebService.product_list.get(i).is_selected("0");
                                            comment_share_block.setVisibility(View.GONE);
                                        }
                                    } else{
                                        WebService.product_list.get(i).is_selected("0");
                                        comment_share_block.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch(Exception e){
                            ah.Show_Alert_Dialog("CATCH:" + e.getMessage());
                        }
                    }
                });

                list_product.addView(itemView);
            }
        } catch (Exception e){
            ah.Show_Alert_Dialog("" + e.getMessage());
        }
    }

    /**
     * Runs one detail request off the main thread. onPreExecute shows a progress dialog,
     * doInBackground calls the API and parses the reply into product_lst, and onPostExecute closes
     * the dialog, reacts to the status and redraws the list.
     */
    public class product_list extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        /**
         * Starts at "0" so a failed call or unparsable reply is treated as neither success nor
         * logout. Parse errors reach strException, which onPostExecute shows.
         */
        String strStatusID = "0";
        String strError = "";
        String str_product_img = "";
        String str_profile_img = "";
        int total = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }
        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "UniversalGetDetail"));
            // Concatenating with "" sends a null value as the text "null" rather than failing.
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            params.add(new BasicNameValuePair("type", "" + type));
            params.add(new BasicNameValuePair("page_id", "" + page_id));
            params.add(new BasicNameValuePair("id", "" + product_id));
            // A reply that is not valid JSON makes the JSONObject constructor throw, and its
            // message lands in strException.
            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                JSONObject objJson = new JSONObject(resultServer);
                strStatusID = objJson.getString("status");
                strError = objJson.getString("msg");
                // Only status "1" is parsed further. Any other status leaves product_lst
                // unchanged.
                if(strStatusID.equals("1")){
                    // "data" holds JSON text, so it is read as a string and parsed a second time.
                    objJson = new JSONObject(objJson.getString("data"));
                    str_product_img = objJson.getString("product_image_path");
                    str_profile_img = objJson.getString("profile_image_path");
                    objJson = objJson.getJSONObject("detail");
                    ModelProduct product = new ModelProduct();
                    product.product_id(objJson.getString("id"));
                    product.product_name(objJson.getString("product_title"));
                    product.product_code(objJson.getString("product_code"));
                    // The stored image is the server's path prefix followed by the product's file
                    // name.
                    product.product_img(str_product_img + objJson.getString("product_image"));
                    product.product_datetime(objJson.getString("datetime"));
                    product.product_datetime_ago(objJson.getString("datetime_ago"));
                    product.is_selected("0");
                    // Comments arrive as JSON text. Each one carries a nested "user" object whose
                    // profile image also gets the profile path prefix.
                    JSONArray arr = new JSONArray(objJson.getString("comments"));
                    for(int i = 0; i < arr.length(); i++){
                        JSONObject json_comment = arr.getJSONObject(i);
                        ModelComments comment = new ModelComments();
                        comment.comment_id(json_comment.getString("comment_id"));
                        comment.comment(json_comment.getString("comment"));
                        comment.datetime(json_comment.getString("datetime"));
                        comment.datetime_ago(json_comment.getString("datetime_ago"));
                        JSONObject obj_user = new JSONObject(json_comment.getString("user"));
                        comment.first_name(obj_user.getString("first_name"));
                        comment.last_name(obj_user.getString("last_name"));
                        comment.profile_image(str_profile_img + obj_user.getString("profile_image"));
                        product.comment_list(comment);
                    }
                    // The product is added only after every field and comment has parsed. A
                    // missing key throws first, so a partly read product is never added.
                    product_lst.add_product_lst(product);
                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return resultServer;
        }
        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // Status "3" shows the server message and logs the user out. The list update below
            // still runs. A failed call or an unreadable reply shows its error.
            if(strStatusID.equals("3")){
                ah.alert(strError);
                mydb.logout(Screen_Product_List_Layout_Message.this);
            }else if(!strException.equals("")){
                ah.alert(strException);
            }
            // The list is published and redrawn after every outcome. When it is empty, the "no
            // record" label is shown instead of rows.
            WebService.product_list = product_lst.get_product_lst();
            if(WebService.product_list.size() > 0){
                list_product_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.product_list.size());
            } else{
                list_product_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Local broadcasts with the action "custom-event-notes2" trigger a fresh notification count,
     * but only when online. Any exception from the count request is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so this Handler posts the work to
            // run on the main looper after the current message.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if(uf.chkinternet()){
                        try{
                            new GetNotificationCount(mContext).get_notify();
                        } catch(Exception ex){
                        }
                    }
                }
            });
        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so nothing is delivered
        // while this screen is paused.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }
}
