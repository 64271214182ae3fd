/*
 * An Android screen that shows the products of one menu page and lets the user open comments or
 * share a product. onCreate works out a page id from the intent extras or the shared WebService
 * menu, then sets up the header and starts a product_list task. That task posts the page id to the
 * server, parses the JSON reply into ModelProduct and ModelComments objects and publishes them as
 * WebService.product_list. set_data then inflates one row per product. Each row's comment/share
 * panel is driven by the product's is_selected flag ("0" or "1"), which onResume reapplies to the
 * rows along with their comment counts.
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
import android.support.v4.widget.SwipeRefreshLayout;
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

/**
 * Row handlers find a row with list_product.getChildAt(index), so they assume child order matches
 * WebService.product_list order.
 */
public class Screen_Product_List_Layout extends MasterBaseActivity {

    TextView list_product_lbl_norecord_found;
    LinearLayout list_product;
    ImageView img_menu;
    View menu_block;
    SwipeRefreshLayout swipeToRefresh_product;

    /**
     * Reused for every row that set_data inflates; the click handlers use per-row final locals
     * instead.
     */
    View itemView = null;

    /**
     * Index into WebService.menu taken from the "pos" extra; the pos parameter of set_data hides
     * it.
     */
    int pos = 0;
    int page_id = 0;

    /**
     * Collects the parsed products on the background thread before onPostExecute publishes them to
     * WebService.product_list.
     */
    ModelProductList product_lst = new ModelProductList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_product_layout);


        // Resets the shared refresh flag so the first load shows the progress dialog rather than
        // expecting a swipe spinner.
        WebService.swipe_page_referesh = false;
        // The "pos" extra must be a decimal integer string; if it is missing, "" + null gives
        // "null" and parseInt throws.
        pos = Integer.parseInt("" + getIntent().getStringExtra("pos") );

        // The page id comes from the first available source: a sub-menu entry ("sub_pos"), then an
        // explicit "page_id" extra, then the menu entry at pos. For example, pos "2" with sub_pos
        // "1" uses menu[2].sub_menu[1]'s page id.
        if( getIntent().getStringExtra("sub_pos") != null  )
        {
            int sub_pos = Integer.parseInt("" + getIntent().getStringExtra("sub_pos"));
            page_id = Integer.parseInt("" + WebService.menu.get(pos).sub_menu().get(sub_pos).sub_menu_page_id() );
        }
        else if( getIntent().getStringExtra("page_id") != null  )
            page_id = Integer.parseInt("" + getIntent().getStringExtra("page_id") );
        else
            page_id = Integer.parseInt("" + WebService.menu.get(pos).page_id());


        // Views must be bound first because Header and Body use them.
        FindViewById();
        Header();
        Body();
    }


    private void FindViewById() {

        menu_block = findViewById(R.id.menu_block);
        img_menu = findViewById(R.id.img_menu);
        // The unread badge views are kept in shared WebService fields, which Header then reads.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);


        swipeToRefresh_product = findViewById(R.id.swipeToRefresh_product);
        swipeToRefresh_product.setColorSchemeResources( R.color.app_background_orange );

        list_product_lbl_norecord_found = findViewById(R.id.list_product_lbl_norecord_found);
        list_product = findViewById(R.id.list_product);
    }

    public void Header()
    {
        // When the shared page_type_product flag is set, the button acts as Back. Otherwise it
        // opens the menu screen.
        if( WebService.page_type_product )
        {
            menu_block.setVisibility(View.VISIBLE);

            img_menu.setImageResource(R.drawable.ic_fill_header_back);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears the shared flag before leaving so that the next screen of this type
                    // does not also show a back button.
                    WebService.page_type_product = false;
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
        else
        {
            menu_block.setVisibility(View.VISIBLE);

            img_menu.setImageResource(R.drawable.ic_header_menu);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    intent = new Intent(mContext, Screen_Menu.class);
                    // With CLEAR_TOP, an existing Screen_Menu in the task is brought forward and
                    // the activities above it are closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }


        // Login types "i" and "p" get no message badge. INVISIBLE keeps the badge's space in the
        // header layout.
        if( WebService.user_login_type.equals("i")|| WebService.user_login_type.equals("p") )
            WebService.msg_block_unread_count.setVisibility( View.INVISIBLE );
        else
            WebService.msg_block_unread_count.setVisibility( View.VISIBLE );

        WebService.msg_block_unread_count.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Only "d" and "t" users have a message screen; a tap from any other type does
                // nothing.
                if( WebService.user_login_type.equals("d") )
                {
                    intent = new Intent(mContext,Screen_Messages_Dealer.class);
                    startActivity(intent);
                }
                else if( WebService.user_login_type.equals("t") )
                {
                    intent = new Intent(mContext,Screen_Messages_Technician.class);
                    startActivity(intent);
                }
            }
        });

        // total_msg_count is parsed as an integer. For example, "5" shows a badge reading 5, and
        // "0" removes the badge from the layout.
        if( Integer.parseInt( "" + WebService.total_msg_count ) > 0 )
        {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText("" + WebService.total_msg_count );
        }
        else
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
    }

    private void Body() {

        // The first load is a normal load with a progress dialog; a pull-to-refresh sets the flag
        // so the swipe spinner is used instead.
        if( uf.chkinternet() )
        {
            WebService.swipe_page_referesh = false;
            new product_list().execute();
        }
        else
            ah.alert( sh.get_string( R.string.no_internet_connection ) );

        swipeToRefresh_product.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                if( uf.chkinternet() )
                {
                    WebService.swipe_page_referesh = true;
                    // Empties the shared list before reloading so rows are not drawn against old
                    // data while the task runs.
                    WebService.product_list.clear();
                    new product_list().execute();
                }
                else
                    ah.alert( sh.get_string( R.string.no_internet_connection ) );

            }
        });

    }

    /**
     * Fetches one menu page's products off the UI thread. doInBackground fills the fields below,
     * and onPostExecute reads them on the UI thread.
     */
    public class product_list extends AsyncTask<String, String, String> {

        String resultServer = "";
        String strException = "";
        /**
         * Stays "0" when the reply cannot be parsed, so neither the success branch nor the logout
         * branch runs.
         */
        String strStatusID = "0";
        String strError = "";
        String str_product_img = "";
        String str_profile_img = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A pull-to-refresh already shows its own spinner, so the dialog is shown only for a
            // normal load.
            if( !WebService.swipe_page_referesh )
                ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... arg0) {
            List<NameValuePair> rqstParams = new ArrayList<NameValuePair>();
            rqstParams.add(new BasicNameValuePair("action", "GetSingleMenuItem"));
            rqstParams.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            rqstParams.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            rqstParams.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            rqstParams.add(new BasicNameValuePair("page_id", "" + page_id ));

            // The action, session token, user id, role and page id are sent as name/value pairs to
            // the single base URL.
            resultServer = jh.callApi(WebService.BASE_URL, rqstParams);
            try {
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");

                // Products are read only when status is "1"; any other status leaves product_lst
                // as it was.
                if( strStatusID.equals("1") )
                {
                    JSONObject data_json = new JSONObject( json.getString("data") );
                    str_product_img = data_json.getString("product_image_path");
                    str_profile_img = data_json.getString("profile_image_path");

                    JSONObject page_detail_json = new JSONObject( data_json.getString("page_detail") );

                    // The "data" and "page_detail" members hold nested JSON text and are each
                    // parsed again.
                    JSONArray product_list_json = new JSONArray(page_detail_json.getString("product_list"));
                    for (int i = 0; i < product_list_json.length(); i++)
                    {
                        JSONObject json_product = product_list_json.getJSONObject(i);
                        ModelProduct model = new ModelProduct();

                        model.product_id(json_product.getString("id"));
                        model.product_name(json_product.getString("product_title"));
                        model.product_code(json_product.getString("product_code"));
                        // Image fields are relative names joined to the base path sent in the
                        // reply. For example, base "P/" and image "a.jpg" give "P/a.jpg". Profile
                        // images are built the same way.
                        model.product_img(str_product_img + json_product.getString("product_image"));
                        model.product_datetime(json_product.getString("datetime"));
                        model.product_datetime_ago(json_product.getString("datetime_ago"));
                        // New products start with their comment/share panel closed.
                        model.is_selected("0");


                        JSONArray comment_json = new JSONArray(json_product.getString("comments"));
                        for (int j = 0; j < comment_json.length(); j++)
                        {
                            JSONObject comment_json_object = comment_json.getJSONObject(j);
                            ModelComments modelcomments = new ModelComments();

                            modelcomments.comment_id( comment_json_object.getString("comment_id") );
                            modelcomments.comment( comment_json_object.getString("comment"));
                            modelcomments.datetime( comment_json_object.getString("datetime")  );
                            modelcomments.datetime_ago( comment_json_object.getString("datetime_ago") );

                            JSONObject user_json = new JSONObject( comment_json_object.getString("user") );
                            modelcomments.first_name( user_json.getString("first_name")  );
                            modelcomments.last_name( user_json.getString("last_name")   );
                            modelcomments.profile_image( str_profile_img + user_json.getString("profile_image")   );

                            model.comment_list( modelcomments );
                        }

                        // If any key is missing, parsing stops at that product; products added
                        // before it stay in product_lst.
                        product_lst.add_product_lst( model );
                    }
                }
            }
            catch (Exception e) {
                strException = "" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String result) {

            // Closes whichever progress indicator onPreExecute chose, based on the same shared
            // flag.
            if( WebService.swipe_page_referesh )
                swipeToRefresh_product.setRefreshing(false);
            else
                ah.Close_Custom_Progress_Dialog();

            // Status "3" alerts and logs out, but the list below is still assigned and shown. A
            // failed call or an unreadable reply shows its error over what was parsed.
            if (strStatusID.equals("3"))
            {
                ah.alert(strError);
                mydb.logout( Screen_Product_List_Layout.this );
            }
            else if( !strException.equals("") )
                ah.alert( strException );

            // The parsed list is published to WebService.product_list, where the row handlers,
            // onResume and other screens look up products by index.
            WebService.product_list = product_lst.get_product_lst();

            if( WebService.product_list.size() > 0 )
            {
                list_product_lbl_norecord_found.setVisibility( View.GONE );
                set_data( 0 , WebService.product_list.size() );
            }
            else
                list_product_lbl_norecord_found.setVisibility( View.VISIBLE );
        }
    }


    /**
     * Builds one row for each product from pos up to, but not including, length. Child index
     * equals list index only when pos is 0, as it is in the onPostExecute call, and the click
     * handlers rely on that.
     */
    public void set_data( int pos , int length ) {
        try {

            // Clears earlier rows so that a refresh does not stack a second set of rows under the
            // first.
            list_product.removeAllViews();

            for (int index = pos; index < length; index++) {

                final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent; the row is attached later by addView.
                itemView = mInflater.inflate(R.layout.screen_product_row_item_design, null, false);
                itemView.setTag( "productitem_" + index );

                // A final copy of the loop index, because the listeners below need a fixed index
                // after the loop moves on.
                final int position = index;

                final ImageView img_product  = itemView.findViewById(R.id.img_product);
                TextView txt_product_time = itemView.findViewById(R.id.txt_product_time);
                TextView txt_product_code = itemView.findViewById(R.id.txt_product_code);

                View comment_share_block = itemView.findViewById(R.id.comment_share_block);
                View product_data = itemView.findViewById(R.id.product_data);
                View comment_block = itemView.findViewById(R.id.comment_block);
                View share_block = itemView.findViewById(R.id.share_block);
                final TextView txt_unread_msg_count = itemView.findViewById(R.id.txt_unread_msg_count);

                final ModelProduct objProduct = WebService.product_list.get( index );

                // Loads the image as a bitmap and sets it when it is ready. Until then, or if the
                // load fails, the ImageView keeps what the row layout gives it.
                Glide.with( mContext ).load( objProduct.product_img()).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady( final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        img_product.setImageBitmap(bitmap);
                    }
                });

                txt_product_time.setText( objProduct.product_datetime_ago() );
                txt_product_code.setText( objProduct.product_code() );


                // Restores the panel state from the model, so a rebuilt row opens or closes as it
                // did before.
                if( objProduct.is_selected().equals("1") )
                    comment_share_block.setVisibility( View.VISIBLE );
                else
                    comment_share_block.setVisibility( View.GONE );


                ArrayList<ModelComments> comment_list = WebService.product_list.get( index ).comment_list();

                // The badge shows how many comments the product has. For example, 3 comments show
                // "3", and none hides the badge.
                if( comment_list.size() > 0 )
                {
                    txt_unread_msg_count.setVisibility(View.VISIBLE);
                    txt_unread_msg_count.setText(comment_list.size() + "");
                 }
                else
                    txt_unread_msg_count.setVisibility(View.GONE);


                // Tapping the open panel closes it and clears the product's selection.
                comment_share_block.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            View row_data = null;

                            row_data = list_product.getChildAt( position );

                            if( row_data != null )
                            {
                                View run_comment_share_block = row_data.findViewById(R.id.comment_share_block);

                                WebService.product_list.get( position ).is_selected("0");
                                run_comment_share_block.setVisibility( View.GONE );
                            }

                        }catch(Exception e){}

                    }
                });

                comment_block.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Marks the product selected before opening comments, so onResume keeps
                        // this row's panel open when the user comes back.
                        WebService.product_list.get( position ).is_selected("1");

                        Intent intent = new Intent(mContext,Screen_Comments.class);
                        // The row index is passed as text under "pos" with entity type "product".
                        intent.putExtra("pos",""+position);
                        intent.putExtra("entity_type","product");
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_up, R.anim.stay);
                    }
                });

                share_block.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        // Shares the product code and name, separated by a newline, as the subject
                        // and the image URL as the text, through a chooser titled with the
                        // share_link_title string.
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,  objProduct.product_code() + "\n" + objProduct.product_name() );
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, objProduct.product_img() );
                        mContext.startActivity( Intent.createChooser(sharingIntent, mContext.getResources().getString( R.string.share_link_title )));
                    }
                });
                
                // Tapping a row toggles its panel and closes every other row's panel, so at most
                // one is open. For example, with row 1 open, tapping row 2 closes 1 and opens 2,
                // and tapping row 2 again closes it.
                itemView.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            View run_comment_share_block = null;
                            View row_data = null;

                            // Loops over the data list and skips indexes that have no row view.
                            for (int i = 0; i < WebService.product_list.size(); i++)
                            {
                                row_data = list_product.getChildAt( i );

                                if( row_data != null )
                                {
                                    run_comment_share_block = row_data.findViewById(R.id.comment_share_block);

                                    if( i == position )
                                    {
                                        if (WebService.product_list.get( position ).is_selected().equals("0"))
                                        {
                                            WebService.product_list.get( position ).is_selected("1");
                                            run_comment_share_block.setVisibility( View.VISIBLE );
                                        } else
                                        {
                                            WebService.product_list.get( i ).is_selected("0");
                                            run_comment_share_block.setVisibility( View.GONE );
                                        }
                                    }
                                    else
                                    {
                                        WebService.product_list.get( i ).is_selected("0");
                                        run_comment_share_block.setVisibility( View.GONE );
                                    }
                                }
                            }

                        }catch(Exception e){ ah.Show_Alert_Dialog("CATCH:" + e.getMessage() ); }

                    }
                });

                list_product.addView(itemView);
            }
        }catch(Exception e){  ah.Show_Alert_Dialog("" + e.getMessage() ); }

    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered here and removed in onPause, so notification events for "custom-event-notes2"
        // are handled only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-notes2"));

        try
        {
            View row_data = null;
            TextView txt_unread_msg_count = null;


            // Reapplies each product's panel state and comment count to its row, since another
            // screen may have changed them, for example the Comments screen adding a comment.
            for (int index = 0; index < WebService.product_list.size(); index++)
            {
                row_data = list_product.getChildAt(index);

                if (row_data != null)
                {


                    View run_comment_share_block = row_data.findViewById(R.id.comment_share_block);
                    txt_unread_msg_count = row_data.findViewById(R.id.txt_unread_msg_count);

                    if (WebService.product_list.get( index ).is_selected().equals("1") )
                        run_comment_share_block.setVisibility( View.VISIBLE );
                    else
                        run_comment_share_block.setVisibility( View.GONE );

                    ArrayList<ModelComments> comment_list = WebService.product_list.get( index ).comment_list();

                    if( comment_list.size() > 0 )
                    {
                        txt_unread_msg_count.setVisibility(View.VISIBLE);
                        txt_unread_msg_count.setText(comment_list.size() + "");
                    }
                    else
                        txt_unread_msg_count.setVisibility(View.GONE);
                }
            }


        }catch(Exception e){ ah.Show_Alert_Dialog( "" + e.getMessage() ); }

    }


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The count request is queued on the handler's looper rather than run inside
            // onReceive. Any exception it throws is ignored.
            new Handler().post(new Runnable() {
                @Override
                public void run()
                {
                    if( uf.chkinternet() )
                    {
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
    public void onPause()
    {
        super.onPause();

        // Pairs with the registration in onResume; without it the receiver would stay registered
        // after the screen is paused.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }


}
