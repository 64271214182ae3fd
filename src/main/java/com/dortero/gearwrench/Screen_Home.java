/*
 * Builds the home screen: horizontal product and video strips filled by one "GetHomeData" request,
 * plus the menu model shared through WebService.menu. On start and on pull-to-refresh the menu is
 * rebuilt from fixed entries picked by WebService.user_login_type. Online, get_menu_list appends
 * the server's entries, rewrites the local menu tables and calls fixed_menu_screen(true) to start
 * get_product_data; offline, the entries come from those tables and the no-internet screen opens.
 * get_product_data also syncs the local rating record, may show the rating prompt, and can open
 * the dealer picker served by get_dealer_list and update_dealer. Shared state lives in static
 * WebService fields that onResume points back at this screen's lists and views.
 */
package com.dortero.gearwrench;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.basic.appbasiclibs.mylistener.RecyclerTouchListener;
import com.basic.appbasiclibs.utils.Intent_Helper;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.dortero.gearwrench.adapter.ProductAdapterGrid;
import com.dortero.gearwrench.adapter.YoutubeAdapter;
import com.dortero.gearwrench.model.MenuList;
import com.dortero.gearwrench.model.ModelComments;
import com.dortero.gearwrench.model.ModelDealerInfo;
import com.dortero.gearwrench.model.ModelDealerInfoList;
import com.dortero.gearwrench.model.ModelMenu;
import com.dortero.gearwrench.model.ModelProduct;
import com.dortero.gearwrench.model.ModelProductList;
import com.dortero.gearwrench.model.ModelSubMenu;
import com.dortero.gearwrench.model.ModelYoutube;
import com.dortero.gearwrench.model.ModelYoutubeList;
import com.dortero.gearwrench.utils.FloatingHintEditText;
import com.dortero.gearwrench.utils.WebService;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every AsyncTask here is a non-static inner class, so its doInBackground can fill this activity's
 * fields (pid, vid, fpdf, product_lst, youtube_lst, dealer_listing) off the UI thread, and its
 * onPostExecute can bind them to views back on the UI thread.
 */
public class Screen_Home extends MasterBaseActivity {
    int next_start_idx = 0;
    int before_idx = 0;
    int after_idx = 0;
    int length = 10;
    boolean next_record = true;
    RecyclerView product_recycler_view, youtube_recycler_view;
    Button btn_update, btn_product_search;
    RelativeLayout product_header;
    LinearLayoutManager product_layout_manager;
    LinearLayoutManager youtube_layout_manager;
    public static final int RequestPermissionCode = 7;
    ModelProductList product_listing = new ModelProductList();
    ProductAdapterGrid product_adapter;
    /**
     * Adapter index of the first visible product card, saved in onPause and restored in onResume;
     * it is -1 when onPause found no visible item, and then no restore is attempted.
     */
    int product_recycle_index = 0;
    /**
     * Pixel offset of that first card from the strip's left padding; passing it to
     * scrollToPositionWithOffset brings back the exact scroll position, not just the item.
     */
    int product_recycle_pos;
    YoutubeAdapter youtube_adapter;
    /**
     * Same saved index and offset as the product pair, for the video strip.
     */
    int youtube_recycle_index = 0;
    int youtube_recycle_pos;
    /**
     * Pull-to-refresh container; get_product_data stops its spinner instead of closing the
     * progress dialog when WebService.swipe_page_referesh is true.
     */
    SwipeRefreshLayout swipeToRefresh_home;
    /**
     * Filled by get_product_data; WebService.product_list and WebService.youtube_list take these
     * lists in its onPostExecute and again in onResume, and the strip adapters are built on them.
     */
    ModelProductList product_lst = new ModelProductList();
    ModelYoutubeList youtube_lst = new ModelYoutubeList();
    View menu_block;
    /**
     * Menu positions recorded by the page-type scans in get_product_data.onPostExecute; -1 means
     * no match was found, and each sub_ value holds the sub-menu index when the match was a
     * sub-menu item.
     */
    int fflip_pos = -1;
    int sub_fflip_pos = -1;
    int product_pos = -1;
    int sub_product_pos = -1;
    int youtube_pos = -1;
    int sub_youtube_pos = -1;
    /**
     * Filled from the "pid", "vid" and "fpdf_url" fields of the home data; while one is blank, the
     * header tap that uses it does nothing.
     */
    String pid = "";
    String vid = "";
    String fpdf = "";
    TextView lbl_product, lbl_youtube;
    FloatingHintEditText txt_technician_location, txt_technician_search;
    /**
     * The dealer search location: seeded from the user's saved address in dealer_change, replaced
     * by a Places pick in onActivityResult, sent by get_dealer_list and used as the origin of each
     * row's distance.
     */
    String place_Id = "";
    String place_name = "";
    Double place_latitude = 0.0;
    Double place_longitude = 0.0;
    String TAG = "SampleTimesSquareActivity";
    /**
     * Request code that ties the autocomplete launch in dealer_change to its result branch in
     * onActivityResult.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 11;
    /**
     * Search radius sent as "miles"; it starts at 20 and takes the slider's progress when the user
     * releases the slider while online.
     */
    String miles = "20";
    IndicatorSeekBar radious_range;
    LinearLayout list_dealer;
    /**
     * Receives the dealers parsed by get_dealer_list; on success WebService.dealer_info takes its
     * list, which the rows and the name filter read.
     */
    ModelDealerInfoList dealer_listing = new ModelDealerInfoList();
    Dialog dialog_dealer_update,dialog_rate_app,dialog_dealer;
    View itemView_dealer = null;
    /**
     * The dealer picked by tapping a row in add_dealer_list; update_dealer sends sel_dealer_id,
     * and the update button refuses to go on while it is blank.
     */
    int sel_dealer_pos;
    String sel_dealer_id = "";
    /**
     * Place fields requested from autocomplete; onActivityResult uses the id, address and
     * coordinates.
     */
    List<Place.Field> fields;

    /**
     * Builder for the menu: fixed entries are added first, then cached or server entries, and
     * WebService.menu takes its list.
     */
    MenuList menu_list = new MenuList();
    /**
     * Inflates the layout, binds views and the header, then builds the menu. WebService.menu is
     * emptied and the refresh flag cleared first, so this build starts from an empty menu and
     * get_product_data later closes the progress dialog rather than the swipe spinner. Body() runs
     * after the menu task has started; this works because an AsyncTask's onPostExecute runs on the
     * UI thread, so it cannot run until onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_home);
        FindViewById();
        Header();

        WebService.menu.clear();
        WebService.swipe_page_referesh = false;

        if(WebService.menu.size()>0)
        {



            if (uf.chkinternet()) {
                WebService.product_list.clear();
                WebService.youtube_list.clear();
                ah.Show_Custom_Progress_Dialog();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new get_product_data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new get_product_data().execute();
                }
            } else {
                ah.alert(sh.get_string(R.string.no_internet_connection));
            }
        }
        else {
            // Online: seed the fixed entries, publish them through WebService.menu, and let
            // get_menu_list append the server's entries and then start the home-data load.
            if (uf.chkinternet()) {
                WebService.menu.clear();
                // Home ("H") is added first, for every login type.
                ModelMenu m1 = new ModelMenu();
                m1.menu_id("H");
                m1.menu_title("Home");
                m1.html_text("");
                m1.pdf_file("");
                m1.page_url("");
                m1.page_type("Fixed");
                m1.page_id("");
                m1.is_system_page("0");
                m1.is_sub_menu("0");
                m1.is_multiple("0");
                menu_list.add_menu_lst(m1);

                // Messages ("M") is added only for login types "d" and "t".
                if(WebService.user_login_type.equals("d")||WebService.user_login_type.equals("t")) {
                    ModelMenu m2 = new ModelMenu();
                    m2.menu_id("M");
                    m2.menu_title("Messages");
                    m2.html_text("");
                    m2.pdf_file("");
                    m2.page_url("");
                    m2.page_type("Fixed");
                    m2.page_id("");
                    m2.is_system_page("0");
                    m2.is_sub_menu("0");
                    m2.is_multiple("0");
                    menu_list.add_menu_lst(m2);
                }

                // Entry "PR" is titled "Promo Builder" for "d" and "My Dealer Promotions" for any
                // type other than "d", "i" and "p"; types "i" and "p" get no "PR" entry. Example:
                // type "t" gets Home, Messages and My Dealer Promotions.
                if(WebService.user_login_type.equals("d")) {
                    ModelMenu m3 = new ModelMenu();
                    m3.menu_id("PR");
                    m3.menu_title("Promo Builder");
                    m3.html_text("");
                    m3.pdf_file("");
                    m3.page_url("");
                    m3.page_type("Fixed");
                    m3.page_id("");
                    m3.is_system_page("0");
                    m3.is_sub_menu("0");
                    m3.is_multiple("0");
                    menu_list.add_menu_lst(m3);
                }else if(!WebService.user_login_type.equals("i")&&!WebService.user_login_type.equals("p")) {
                    ModelMenu m4 = new ModelMenu();
                    m4.menu_id("PR");
                    m4.menu_title("My Dealer Promotions");
                    m4.html_text("");
                    m4.pdf_file("");
                    m4.page_url("");
                    m4.page_type("Fixed");
                    m4.page_id("");
                    m4.is_system_page("0");
                    m4.is_sub_menu("0");
                    m4.is_multiple("0");
                    menu_list.add_menu_lst(m4);
                }

                // Published before the task starts, because get_menu_list.doInBackground appends
                // the server entries straight onto WebService.menu after these fixed ones.
                WebService.menu = menu_list.get_menu_lst();
                // From Honeycomb on, execute() runs AsyncTasks one at a time on a serial executor;
                // THREAD_POOL_EXECUTOR lets this task run alongside other tasks instead of queuing
                // behind them.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    new get_menu_list().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new get_menu_list().execute();
                }
            } else {
                // Offline: the same fixed entries are built, then the rest of the menu is restored
                // from the tables that get_menu_list last wrote.
                WebService.menu.clear();
                ModelMenu m1 = new ModelMenu();
                m1.menu_id("H");
                m1.menu_title("Home");
                m1.html_text("");
                m1.pdf_file("");
                m1.page_url("");
                m1.page_type("Fixed");
                m1.page_id("");
                m1.is_system_page("0");
                m1.is_sub_menu("0");
                m1.is_multiple("0");
                menu_list.add_menu_lst(m1);

                if(WebService.user_login_type.equals("d")||WebService.user_login_type.equals("t")) {
                    ModelMenu m2 = new ModelMenu();
                    m2.menu_id("M");
                    m2.menu_title("Messages");
                    m2.html_text("");
                    m2.pdf_file("");
                    m2.page_url("");
                    m2.page_type("Fixed");
                    m2.page_id("");
                    m2.is_system_page("0");
                    m2.is_sub_menu("0");
                    m2.is_multiple("0");
                    menu_list.add_menu_lst(m2);
                }

                if(WebService.user_login_type.equals("d")) {
                    ModelMenu m3 = new ModelMenu();
                    m3.menu_id("PR");
                    m3.menu_title("Promo Builder");
                    m3.html_text("");
                    m3.pdf_file("");
                    m3.page_url("");
                    m3.page_type("Fixed");
                    m3.page_id("");
                    m3.is_system_page("0");
                    m3.is_sub_menu("0");
                    m3.is_multiple("0");
                    menu_list.add_menu_lst(m3);
                }else if(!WebService.user_login_type.equals("i")&&!WebService.user_login_type.equals("p")) {
                    ModelMenu m4 = new ModelMenu();
                    m4.menu_id("PR");
                    m4.menu_title("My Dealer Promotions");
                    m4.html_text("");
                    m4.pdf_file("");
                    m4.page_url("");
                    m4.page_type("Fixed");
                    m4.page_id("");
                    m4.is_system_page("0");
                    m4.is_sub_menu("0");
                    m4.is_multiple("0");
                    menu_list.add_menu_lst(m4);
                }


                // Rows come back as maps from column name to value; "" + value turns a missing
                // column into the text "null" instead of a null reference.
                ArrayList<HashMap<String, String>> data_local_main = dh.getdata("tbl_menu_details", "");
                for(int i=0;i<data_local_main.size();i++){
                    HashMap<String, String> menu_data = data_local_main.get(i);
                    ModelMenu m = new ModelMenu();
                    m.menu_id("" + menu_data.get("menu_id"));
                    m.menu_title("" + menu_data.get("menu_title"));
                    m.html_text("" + menu_data.get("html_text"));
                    m.pdf_file("" + menu_data.get("pdf_file"));
                    m.page_url("" + menu_data.get("page_url"));
                    m.page_type("" + menu_data.get("page_type"));
                    m.page_id("" + menu_data.get("page_id"));
                    m.is_system_page("" + menu_data.get("is_system_page"));
                    m.is_sub_menu("" + menu_data.get("is_sub_menu"));
                    m.is_multiple("" + menu_data.get("is_multiple"));
                    m.bg_color("" + menu_data.get("bg_color"));

                    // Sub-menus are stored flat in tbl_sub_menu_details with their parent's
                    // menu_id. The whole table is read again for each parent whose is_sub_menu is
                    // "1", and rows for other parents are skipped. Example: if parents 3 and 7
                    // both have sub-menus, the table is read twice and each parent keeps only its
                    // own rows.
                    if(menu_data.get("is_sub_menu").equals("1")){
                        ArrayList<HashMap<String, String>> data_local_sub = dh.getdata("tbl_sub_menu_details", "");
                        for(int j=0;j<data_local_sub.size();j++) {
                            HashMap<String, String> menu_data_sub = data_local_sub.get(j);
                            if (!("" + menu_data.get("menu_id")).equals(menu_data_sub.get("menu_id"))) {
                                continue;
                            }
                            ModelSubMenu sm = new ModelSubMenu();
                            sm.sub_menu_id(menu_data_sub.get("sub_menu_id"));
                            sm.sub_menu_title(menu_data_sub.get("sub_menu_title"));
                            sm.sub_menu_html_text(menu_data_sub.get("sub_html_text"));
                            sm.sub_menu_pdf_file(menu_data_sub.get("sub_pdf_file"));
                            sm.sub_menu_page_url(menu_data_sub.get("sub_page_url"));
                            sm.sub_menu_page_type(menu_data_sub.get("sub_page_type"));
                            sm.sub_menu_page_id(menu_data_sub.get("sub_page_id"));
                            sm.sub_menu_is_system_page(menu_data_sub.get("sub_is_system_page"));
                            sm.sub_menu_is_multiple(menu_data_sub.get("sub_is_multiple"));
                            sm.sub_bg_color(menu_data_sub.get("sub_bg_color"));
                            m.addsubmenu(sm);
                        }
                    }

                    // Restored entries are appended after the fixed ones, in the order getdata
                    // returned the rows.
                    menu_list.add_menu_lst(m);
                }
                // With the menu rebuilt from cache, fixed_menu_screen(false) replaces this
                // activity with the no-internet screen.
                WebService.menu = menu_list.get_menu_lst();
                fixed_menu_screen(false);
            }
        }


        Body();
    }

    // Inserts "(", ")", " " and "-" into a phone number while it is typed
    public void format_mobile_no(FloatingHintEditText editText, String edit_string, int editText_length) {



        // editText_length is treated as the current text length. Each separator is inserted just
        // before the last typed character, and setText followed by setSelection at the end keeps
        // the cursor after it. Example: typing "5" into an empty field gives length 1 and the text
        // becomes "(5".
        String mobile_edit_sign = "";

        // Text ending in "-" or a space is left as it is, so nothing is inserted while the last
        // character is a separator.
        if (edit_string.endsWith("-") || edit_string.endsWith(" ") || edit_string.endsWith(" ")) {

        } else {
            if (editText_length == 1) {
                if (edit_string.contains("(")) {

                } else {
                    mobile_edit_sign = new StringBuilder(edit_string).insert(edit_string.length() - 1, "(").toString();
                    editText.setText(mobile_edit_sign);
                    editText.setSelection(editText.getText().length());
                }
            } else if (editText_length == 5) {
                if (edit_string.contains(")")) {

                } else {
                    mobile_edit_sign = new StringBuilder(edit_string).insert(edit_string.length() - 1, ")").toString();
                    editText.setText(mobile_edit_sign);
                    editText.setSelection(editText.getText().length());
                }
            } else if (editText_length == 6) {
                mobile_edit_sign = new StringBuilder(edit_string).insert(edit_string.length() - 1, " ").toString();
                editText.setText(mobile_edit_sign);
                editText.setSelection(editText.getText().length());
            } else if (editText_length == 10) {
                if (edit_string.contains("-")) {

                } else {
                    mobile_edit_sign = new StringBuilder(edit_string).insert(edit_string.length() - 1, "-").toString();
                    editText.setText(mobile_edit_sign);
                    editText.setSelection(editText.getText().length());
                }
            }
        }
    }

    /**
     * Called with true after get_menu_list succeeds and with false from the offline paths. Online,
     * it empties the shared product and video lists and starts get_product_data. Offline, it
     * finishes this activity and opens Screen_No_Internet with no transition animation.
     */
    public void fixed_menu_screen(boolean online) {
        if (online) {
            // Connectivity is checked again because it may have changed while the menu request
            // ran; if the device is now offline, only an alert is shown.
            if (uf.chkinternet()) {
                WebService.product_list.clear();
                WebService.youtube_list.clear();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new get_product_data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new get_product_data().execute();
                }
            } else {
                ah.alert(sh.get_string(R.string.no_internet_connection));
            }
        } else {
            // Because this activity is finished, back from the no-internet screen cannot return to
            // it; overridePendingTransition(0, 0) suppresses the swap animation.
            intent = new Intent(mContext, Screen_No_Internet.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wires the header. The menu block opens Screen_Menu. The unread-message badge is hidden for
     * login types "i" and "p"; a tap on it opens the dealer message screen for "d" and the
     * technician message screen for "t". Other types see the badge, but tapping it does nothing.
     */
    private void Header() {
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Menu.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a Screen_Menu already in the task and closes
                // anything above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        if(WebService.user_login_type.equals("i")||WebService.user_login_type.equals("p")){
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        }else{
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }

        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WebService.user_login_type.equals("d")){
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                    startActivity(intent);
                }else if(WebService.user_login_type.equals("t")){
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * The badge views go into static WebService fields, which Header and
     * get_product_data.onPostExecute read. This method must therefore run before Header, as it
     * does in onCreate.
     */
    private void FindViewById() {
        menu_block = findViewById(R.id.menu_block);
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
        swipeToRefresh_home = findViewById(R.id.swipeToRefresh_home);
        swipeToRefresh_home.setColorSchemeResources(R.color.app_background_orange);

        product_header = findViewById(R.id.product_header);

        btn_product_search = findViewById(R.id.btn_product_search);
        lbl_product = findViewById(R.id.lbl_product);
        lbl_youtube = findViewById(R.id.lbl_youtube);

        product_recycler_view = findViewById(R.id.product_recycler_view);
        youtube_recycler_view = findViewById(R.id.youtube_recycler_view);

    }

    /**
     * Sets up both horizontal strips and the header and refresh listeners. No adapters are set
     * here; get_product_data.onPostExecute and onResume attach them once the lists exist. Any
     * exception while wiring is shown in an alert prefixed "BODY:".
     */
    private void Body() {
        try {
            product_recycler_view.setHasFixedSize(false);
            product_layout_manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            product_recycler_view.setLayoutManager(product_layout_manager);
            product_recycler_view.setItemAnimator(new DefaultItemAnimator());
            // A tap opens the product details screen with the tapped adapter position passed as
            // the string extra "position"; a failure to start it is ignored.
            product_recycler_view.addOnItemTouchListener(new RecyclerTouchListener(mContext, product_recycler_view, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        intent = new Intent(mContext, Screen_Home_Product_Details.class);
                        intent.putExtra("position", "" + position);
                        // CLEAR_TOP returns to a details screen already in the task instead of
                        // stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } catch (Exception e) {}

                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            youtube_recycler_view.setHasFixedSize(false);
            // A GridLayoutManager with one span laid out horizontally behaves as a single row. It
            // extends LinearLayoutManager, so the field type and the findFirstVisibleItemPosition
            // call in onPause work for both strips.
            youtube_layout_manager = new GridLayoutManager(youtube_recycler_view.getContext(), 1, LinearLayoutManager.HORIZONTAL, false);
            youtube_recycler_view.setLayoutManager(youtube_layout_manager);
            youtube_recycler_view.setItemAnimator(new DefaultItemAnimator());
            // A tap opens Screen_Home_Youtube_Details with the tapped position as the "position"
            // extra.
            youtube_recycler_view.addOnItemTouchListener(new RecyclerTouchListener(mContext, product_recycler_view, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {
                    try {
                        intent = new Intent(mContext, Screen_Home_Youtube_Details.class);
                        intent.putExtra("position", "" + position);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } catch (Exception e) {}

                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));


            // The search button and the product header both open fpdf in Screen_Webview after
            // setting WebService.page_type_url. While fpdf is blank (home data not loaded yet, or
            // empty from the server), the tap does nothing.
            btn_product_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uf.chkinternet()) {
                        if (!sh.check_blank_data(fpdf)) {
                            WebService.page_type_url = true;
                            intent = new Intent(mContext, Screen_Webview.class);
                            intent.putExtra("pos", "" + 0);
                            intent.putExtra("page_url", "" + fpdf);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            });

            product_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uf.chkinternet()) {
                        if (!sh.check_blank_data(fpdf)) {
                            WebService.page_type_url = true;
                            intent = new Intent(mContext, Screen_Webview.class);
                            intent.putExtra("pos", "" + 0);
                            intent.putExtra("page_url", "" + fpdf);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            });

            // Opens the product list for pid, flagged through WebService.page_type_product; a
            // blank pid means no action.
            lbl_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uf.chkinternet()) {
                        if (!sh.check_blank_data(pid)) {

                            WebService.page_type_product = true;
                            intent = new Intent(mContext, Screen_Product_List_Layout.class);
                            intent.putExtra("pos", "" + 0);
                            intent.putExtra("page_id", "" + pid);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            });

            // Opens the video list for vid in the same way, flagged through
            // WebService.page_type_youtube.
            lbl_youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uf.chkinternet()) {
                        if (!sh.check_blank_data(vid)) {

                            WebService.page_type_youtube = true;
                            intent = new Intent(mContext, Screen_Youtube_List.class);
                            intent.putExtra("pos", "" + 0);
                            intent.putExtra("page_id", "" + vid);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                    }
                }
            });

            // Pull-to-refresh repeats the start-up menu build. swipe_page_referesh is set first,
            // so get_menu_list skips its progress dialog and get_product_data stops the swipe
            // spinner instead of closing a dialog.
            swipeToRefresh_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    WebService.swipe_page_referesh = true;
                    if (uf.chkinternet()) {
                        WebService.menu.clear();
                        ModelMenu m1 = new ModelMenu();
                        m1.menu_id("H");
                        m1.menu_title("Home");
                        m1.html_text("");
                        m1.pdf_file("");
                        m1.page_url("");
                        m1.page_type("Fixed");
                        m1.page_id("");
                        m1.is_system_page("0");
                        m1.is_sub_menu("0");
                        m1.is_multiple("0");
                        menu_list.add_menu_lst(m1);


                        if(WebService.user_login_type.equals("d")||WebService.user_login_type.equals("t")) {
                            ModelMenu m2 = new ModelMenu();
                            m2.menu_id("M");
                            m2.menu_title("Messages");
                            m2.html_text("");
                            m2.pdf_file("");
                            m2.page_url("");
                            m2.page_type("Fixed");
                            m2.page_id("");
                            m2.is_system_page("0");
                            m2.is_sub_menu("0");
                            m2.is_multiple("0");
                            menu_list.add_menu_lst(m2);
                        }

                        if(WebService.user_login_type.equals("d")) {
                            ModelMenu m3 = new ModelMenu();
                            m3.menu_id("PR");
                            m3.menu_title("Promo Builder");
                            m3.html_text("");
                            m3.pdf_file("");
                            m3.page_url("");
                            m3.page_type("Fixed");
                            m3.page_id("");
                            m3.is_system_page("0");
                            m3.is_sub_menu("0");
                            m3.is_multiple("0");
                            menu_list.add_menu_lst(m3);
                        }else if(!WebService.user_login_type.equals("i")&&!WebService.user_login_type.equals("p")) {
                            ModelMenu m4 = new ModelMenu();
                            m4.menu_id("PR");
                            m4.menu_title("My Dealer Promotions");
                            m4.html_text("");
                            m4.pdf_file("");
                            m4.page_url("");
                            m4.page_type("Fixed");
                            m4.page_id("");
                            m4.is_system_page("0");
                            m4.is_sub_menu("0");
                            m4.is_multiple("0");
                            menu_list.add_menu_lst(m4);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new get_menu_list().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new get_menu_list().execute();
                        }
                    }else {


                        // An offline refresh rebuilds the cached menu the same way onCreate does,
                        // then leaves for the no-internet screen.
                        WebService.menu.clear();
                        ModelMenu m1 = new ModelMenu();
                        m1.menu_id("H");
                        m1.menu_title("Home");
                        m1.html_text("");
                        m1.pdf_file("");
                        m1.page_url("");
                        m1.page_type("Fixed");
                        m1.page_id("");
                        m1.is_system_page("0");
                        m1.is_sub_menu("0");
                        m1.is_multiple("0");
                        menu_list.add_menu_lst(m1);

                        if(WebService.user_login_type.equals("d")||WebService.user_login_type.equals("t")) {
                            ModelMenu m2 = new ModelMenu();
                            m2.menu_id("M");
                            m2.menu_title("Messages");
                            m2.html_text("");
                            m2.pdf_file("");
                            m2.page_url("");
                            m2.page_type("Fixed");
                            m2.page_id("");
                            m2.is_system_page("0");
                            m2.is_sub_menu("0");
                            m2.is_multiple("0");
                            menu_list.add_menu_lst(m2);
                        }

                        if(WebService.user_login_type.equals("d")) {
                            ModelMenu m3 = new ModelMenu();
                            m3.menu_id("PR");
                            m3.menu_title("Promo Builder");
                            m3.html_text("");
                            m3.pdf_file("");
                            m3.page_url("");
                            m3.page_type("Fixed");
                            m3.page_id("");
                            m3.is_system_page("0");
                            m3.is_sub_menu("0");
                            m3.is_multiple("0");
                            menu_list.add_menu_lst(m3);
                        }else if(!WebService.user_login_type.equals("i")&&!WebService.user_login_type.equals("p")) {
                            ModelMenu m4 = new ModelMenu();
                            m4.menu_id("PR");
                            m4.menu_title("My Dealer Promotions");
                            m4.html_text("");
                            m4.pdf_file("");
                            m4.page_url("");
                            m4.page_type("Fixed");
                            m4.page_id("");
                            m4.is_system_page("0");
                            m4.is_sub_menu("0");
                            m4.is_multiple("0");
                            menu_list.add_menu_lst(m4);
                        }

                        ArrayList<HashMap<String, String>> data_local_main = dh.getdata("tbl_menu_details", "");
                        for(int i=0;i<data_local_main.size();i++){
                            HashMap<String, String> menu_data = data_local_main.get(i);
                            ModelMenu m = new ModelMenu();
                            m.menu_id("" + menu_data.get("menu_id"));
                            m.menu_title("" + menu_data.get("menu_title"));
                            m.html_text("" + menu_data.get("html_text"));
                            m.pdf_file("" + menu_data.get("pdf_file"));
                            m.page_url("" + menu_data.get("page_url"));
                            m.page_type("" + menu_data.get("page_type"));
                            m.page_id("" + menu_data.get("page_id"));
                            m.is_system_page("" + menu_data.get("is_system_page"));
                            m.is_sub_menu("" + menu_data.get("is_sub_menu"));
                            m.is_multiple("" + menu_data.get("is_multiple"));
                            m.bg_color("" + menu_data.get("bg_color"));

                            if(menu_data.get("is_sub_menu").equals("1")){
                                ArrayList<HashMap<String, String>> data_local_sub = dh.getdata("tbl_sub_menu_details", "");
                                for(int j=0;j<data_local_sub.size();j++) {
                                    HashMap<String, String> menu_data_sub = data_local_sub.get(j);
                                    if (!("" + menu_data.get("menu_id")).equals(menu_data_sub.get("menu_id"))) {
                                        continue;
                                    }
                                    ModelSubMenu sm = new ModelSubMenu();
                                    sm.sub_menu_id(menu_data_sub.get("sub_menu_id"));
                                    sm.sub_menu_title(menu_data_sub.get("sub_menu_title"));
                                    sm.sub_menu_html_text(menu_data_sub.get("sub_html_text"));
                                    sm.sub_menu_pdf_file(menu_data_sub.get("sub_pdf_file"));
                                    sm.sub_menu_page_url(menu_data_sub.get("sub_page_url"));
                                    sm.sub_menu_page_type(menu_data_sub.get("sub_page_type"));
                                    sm.sub_menu_page_id(menu_data_sub.get("sub_page_id"));
                                    sm.sub_menu_is_system_page(menu_data_sub.get("sub_is_system_page"));
                                    sm.sub_menu_is_multiple(menu_data_sub.get("sub_is_multiple"));
                                    sm.sub_bg_color(menu_data_sub.get("sub_bg_color"));
                                    m.addsubmenu(sm);
                                }
                            }

                            menu_list.add_menu_lst(m);
                        }
                        WebService.menu = menu_list.get_menu_lst();
                        fixed_menu_screen(false);
                    }
                }
            });
        } catch (Exception e) {
            ah.Show_Alert_Dialog("BODY:"+e.getMessage());
        }

    }

    /**
     * Shows the full-screen rating prompt. Each of its three buttons resets no_of_launches_my to
     * "0" for the current user, so the launch count starts over. Yes also opens the rating page,
     * and no also sets permanent_block to "1", which makes get_product_data skip the prompt while
     * that rating row remains.
     */
    public void show_rate_dialog() {
        dialog_rate_app = new Dialog(mContext, R.style.DialogCustomTheme);
        dialog_rate_app.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_rate_app.setContentView(R.layout.dialog_rate_app);
        // Back presses and taps outside do not close the dialog, so it is closed only through one
        // of the three buttons, each of which writes to the rating table.
        dialog_rate_app.setCancelable(false);
        dialog_rate_app.setCanceledOnTouchOutside(false);
        // The display size is read so the dialog window can be sized to fill the screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Window window = dialog_rate_app.getWindow();
        window.setLayout(width, height);

        View rate_dialog_yes = dialog_rate_app.findViewById(R.id.dialog_rate_yes);
        View rate_dialog_cancel = dialog_rate_app.findViewById(R.id.dialog_rate_cancel);
        View rate_dialog_no = dialog_rate_app.findViewById(R.id.dialog_rate_no);

        rate_dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_rate_app.dismiss();
                HashMap<String, String> update_stauts = new HashMap<String, String>();
                update_stauts.put("no_of_launches_my", "0");
                dh.UPDATE("tbl_rating_details", update_stauts, "user_id='" + WebService.user_id + "'");
                // Login details are reloaded after the write, as this class does after every
                // rating-table update.
                mydb.GET_LOGIN_USER_DETAILS();

                // If no activity can handle the rating request, the ActivityNotFoundException is
                // swallowed; the dialog has already closed and the count is already reset.
                try {
                    Intent_Helper.openAppRating(mContext);
                } catch (ActivityNotFoundException ignored) {
                }


            }
        });

        rate_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_rate_app.dismiss();
                HashMap<String, String> update_stauts = new HashMap<String, String>();
                update_stauts.put("no_of_launches_my", "0");
                dh.UPDATE("tbl_rating_details", update_stauts, "user_id='" + WebService.user_id + "'");
                mydb.GET_LOGIN_USER_DETAILS();
            }
        });

        rate_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_rate_app.dismiss();
                HashMap<String, String> update_stauts = new HashMap<String, String>();
                update_stauts.put("permanent_block", "1");
                update_stauts.put("no_of_launches_my", "0");
                dh.UPDATE("tbl_rating_details", update_stauts, "user_id='" + WebService.user_id + "'");
                mydb.GET_LOGIN_USER_DETAILS();
            }
        });
        dialog_rate_app.show();
    }

    /**
     * Opens the dealer picker; the deleted-dealer notice in get_product_data calls it. It binds
     * the dialog's views to fields that the tasks and onActivityResult use later, seeds the
     * location from the user's saved address, and loads dealers for it via call_dealer. The list
     * is filtered by name as the user types, reloaded when the radius slider is released, and
     * saved by the update button through update_dealer.
     */
    public void dealer_change() {
        // Theme_Translucent gives the picker a see-through full window, and
        // SOFT_INPUT_ADJUST_RESIZE shrinks it while the keyboard is open, so the search field and
        // list stay reachable.
        dialog_dealer_update = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog_dealer_update.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog_dealer_update.setCanceledOnTouchOutside(false);
        dialog_dealer_update.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_dealer_update.setCancelable(false);
        dialog_dealer_update.setContentView(R.layout.dialog_select_dealer);
        // These are fields, not locals, because the filter, the slider, the task callbacks and
        // onActivityResult reach them after this method returns.
        txt_technician_location = dialog_dealer_update.findViewById(R.id.txt_technician_location);
        txt_technician_search = dialog_dealer_update.findViewById(R.id.txt_technician_search);
        radious_range = dialog_dealer_update.findViewById(R.id.radious_range);
        list_dealer = dialog_dealer_update.findViewById(R.id.list_dealer);
        btn_update = dialog_dealer_update.findViewById(R.id.btn_update);

        place_Id = WebService.user_address_place_id;
        place_name = WebService.user_address;
        // Double.parseDouble throws NumberFormatException on text that is not a number, so the
        // saved address coordinates must be numeric for the picker to open.
        place_latitude = Double.parseDouble(WebService.user_address_lat);
        place_longitude = Double.parseDouble(WebService.user_address_lng);
        txt_technician_location.setText(place_name);
        // A new location comes from Places; onActivityResult reloads the dealers for it.
        fields = Arrays.asList(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        txt_technician_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(mContext), PLACE_AUTOCOMPLETE_REQUEST_CODE);
            }
        });
        // The first load starts before the listeners below are attached; its rows appear when
        // get_dealer_list finishes.
        call_dealer();

        txt_technician_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Row j of list_dealer matches dealer j because add_dealer_list adds rows in list
                // order starting at 0. Matching is a case-insensitive substring test on first or
                // last name: "jo" keeps John Smith and Tom Major ("major" contains "jo") and hides
                // the other rows. Empty text shows every row.
                for (int j = 0; j < WebService.dealer_info.size(); j++) {
                    View v = list_dealer.getChildAt(j);
                    if (txt_technician_search.getText().length() > 0) {
                        if (WebService.dealer_info.get(j).dealer_first_name().toLowerCase().contains(txt_technician_search.getText().toString().toLowerCase()) ||
                                WebService.dealer_info.get(j).dealer_last_name().toLowerCase().contains(txt_technician_search.getText().toString().toLowerCase())) {
                            v.setVisibility(View.VISIBLE);
                        } else {
                            v.setVisibility(View.GONE);
                        }
                    } else {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        radious_range.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The radius is applied only when a location is entered and the device is online;
                // offline, the new value is not even stored in miles.
                if (!sh.check_blank_data(txt_technician_location.getText().toString())) {
                    if (uf.chkinternet()) {
                        miles = "" + seekBar.getProgress();
                        call_dealer();
                    }
                } else {
                    ah.alert("Address Blank");
                }
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a tapped dealer, the blank-selection error is shown and nothing is sent.
                if (sh.check_blank_data(sel_dealer_id)) {
                    ah.alert(sh.get_string(R.string.str_signup_technician_chk_blank_error));
                } else {
                    if (uf.chkinternet()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new update_dealer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new update_dealer().execute();
                        }
                    } else {
                        ah.alert(sh.get_string(R.string.no_internet_connection));
                    }
                }
            }
        });

        dialog_dealer_update.show();
    }

    /**
     * Rebuilds the dealer rows for indexes from start_pos up to, but not including, end_pos of
     * WebService.dealer_info; get_dealer_list passes 0 and the list size. Each row shows the name,
     * the distance from the search point, a round profile image, and a tick when
     * dealer_is_selected is "1". The info icon opens dealer_info, and a tap on the row makes that
     * dealer the single selection.
     */
    public void add_dealer_list(int start_pos, int end_pos) {
        try {
            // Existing rows are removed first, so a reload replaces the list instead of appending
            // to it.
            list_dealer.removeAllViews();
            TextView txt_dealer_name, txt_dealer_distance;
            ImageView profile, dealer_info, dealer_sel;

            for (int i = start_pos; i < end_pos; i++) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView_dealer = vi.inflate(R.layout.screen_technician_dealer_list_item_design, null, false);
                // The tag "item_" plus the index marks each row with its dealer index.
                itemView_dealer.setTag("item_" + i);
                txt_dealer_name = itemView_dealer.findViewById(R.id.txt_dealer_name);
                txt_dealer_distance = itemView_dealer.findViewById(R.id.txt_dealer_distance);
                profile = itemView_dealer.findViewById(R.id.img_dealer_profile);
                dealer_info = itemView_dealer.findViewById(R.id.img_dealer_info);
                dealer_sel = itemView_dealer.findViewById(R.id.img_dealer_sel);

                txt_dealer_name.setText("" + WebService.dealer_info.get(i).dealer_full_name());
                // mah.distance gets the dealer's stored coordinates and the search point.
                // Coordinates that are not numbers raise an exception, which the outer catch shows
                // as an alert; rows after the failing one are not added.
                txt_dealer_distance.setText("Dist. " + mah.distance(Double.parseDouble("" + WebService.dealer_info.get(i).dealer_location_latitude()), Double.parseDouble("" + WebService.dealer_info.get(i).dealer_location_longitude()), Double.parseDouble("" + place_latitude), Double.parseDouble("" + place_longitude), "") + " miles");

                // skipMemoryCache(true) makes Glide skip its in-memory image cache; the
                // placeholder shows until the image loads, and the circle transform crops it round
                // with a white value passed in.
                Glide.with(mContext).load("" + WebService.dealer_info.get(i).dealer_image()).skipMemoryCache(true).placeholder(R.drawable.ic_profile_dealer).bitmapTransform(new CircleTransform(mContext, "#FFFFFF")).into(profile);

                if (WebService.dealer_info.get(i).dealer_is_selected().equals("1")) {
                    dealer_sel.setVisibility(View.VISIBLE);
                } else {
                    dealer_sel.setVisibility(View.INVISIBLE);
                }

                // Copied into a final local so both click listeners capture this row's index.
                final int position = i;
                dealer_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dealer_info(position);
                    }
                });

                itemView_dealer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The selection is kept both in the models and on screen. The tapped
                            // index gets "1", a visible tick, and becomes sel_dealer_pos and
                            // sel_dealer_id; every other row gets "0" and a hidden tick. Indexes
                            // with no child view are skipped by the null check.
                            for (int j = 0; j < WebService.dealer_info.size(); j++) {

                                View item = list_dealer.getChildAt(j);
                                if (item != null) {

                                    ImageView dealer_sel = item.findViewById(R.id.img_dealer_sel);
                                    if (j == position) {
                                        sel_dealer_pos = position;
                                        sel_dealer_id = WebService.dealer_info.get(sel_dealer_pos).dealer_id();
                                        WebService.dealer_info.get(j).dealer_is_selected("1");
                                        dealer_sel.setVisibility(View.VISIBLE);
                                    } else {
                                        WebService.dealer_info.get(j).dealer_is_selected("0");
                                        dealer_sel.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } catch (Exception ci) {
                            ah.Show_Alert_Dialog("c1:" + ci.getMessage());
                        }
                    }
                });

                list_dealer.addView(itemView_dealer);
            }
        } catch (Exception e) {
            ah.Show_Alert_Dialog(""+e.getMessage());
        }
    }

    /**
     * Shows a full-screen card for dealer pos with name, telephone, email and company, hiding each
     * section whose value is blank. It cannot be cancelled by back or outside taps, so the bottom
     * close button is the way to dismiss it.
     */
    public void dealer_info(int pos) {
        dialog_dealer = new Dialog(mContext, R.style.DialogCustomTheme);
        dialog_dealer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_dealer.setContentView(R.layout.dialog_dealer_info);
        dialog_dealer.setCancelable(false);
        dialog_dealer.setCanceledOnTouchOutside(false);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Window window = dialog_dealer.getWindow();
        window.setLayout(width, height);

        ImageView img_dialog_profile_dealer;
        TextView txt_dealer_company_name, txt_dealer_name, txt_dealer_telephone, txt_dealer_email;
        View dialog_dealer_company_name, dialog_dealer_name, dialog_dealer_telephone, dialog_dealer_email;
        View dialog_bottom_close;

        img_dialog_profile_dealer = dialog_dealer.findViewById(R.id.img_dialog_profile_dealer);
        txt_dealer_company_name = dialog_dealer.findViewById(R.id.txt_dealer_company_name);
        txt_dealer_name = dialog_dealer.findViewById(R.id.txt_dealer_name);
        txt_dealer_telephone = dialog_dealer.findViewById(R.id.txt_dealer_telephone);
        txt_dealer_email = dialog_dealer.findViewById(R.id.txt_dealer_email);
        dialog_dealer_company_name = dialog_dealer.findViewById(R.id.dialog_dealer_company_name);
        dialog_dealer_name = dialog_dealer.findViewById(R.id.dialog_dealer_name);
        dialog_dealer_telephone = dialog_dealer.findViewById(R.id.dialog_dealer_telephone);
        dialog_dealer_email = dialog_dealer.findViewById(R.id.dialog_dealer_email);
        dialog_bottom_close = dialog_dealer.findViewById(R.id.dialog_bottom_close);

        if (sh.check_blank_data(WebService.dealer_info.get(pos).dealer_full_name())) {
            dialog_dealer_name.setVisibility(View.GONE);
        } else {
            dialog_dealer_name.setVisibility(View.VISIBLE);
            txt_dealer_name.setText(WebService.dealer_info.get(pos).dealer_full_name());
        }

        if (sh.check_blank_data(WebService.dealer_info.get(pos).dealer_telephone())) {
            dialog_dealer_telephone.setVisibility(View.GONE);
        } else {
            dialog_dealer_telephone.setVisibility(View.VISIBLE);
            txt_dealer_telephone.setText(WebService.dealer_info.get(pos).dealer_telephone());
        }

        if (sh.check_blank_data(WebService.dealer_info.get(pos).dealer_email())) {
            dialog_dealer_email.setVisibility(View.GONE);
        } else {
            dialog_dealer_email.setVisibility(View.VISIBLE);
            txt_dealer_email.setText(WebService.dealer_info.get(pos).dealer_email());
        }

        if (sh.check_blank_data(WebService.dealer_info.get(pos).dealer_company_name())) {
            dialog_dealer_company_name.setVisibility(View.GONE);
        } else {
            dialog_dealer_company_name.setVisibility(View.VISIBLE);
            txt_dealer_company_name.setText(WebService.dealer_info.get(pos).dealer_company_name());
        }

        Glide.with(mContext).load("" + WebService.dealer_info.get(pos).dealer_image()).skipMemoryCache(true).placeholder(R.drawable.ic_profile_dealer).bitmapTransform(new CircleTransform(mContext, "#FFFFFF")).into(img_dialog_profile_dealer);

        dialog_bottom_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_dealer.dismiss();
            }
        });

        dialog_dealer.show();
    }

    /**
     * Handles only the autocomplete request. On success it takes the place's id, address and
     * coordinates as the new search location, shows the address and reloads the dealers. On an
     * autocomplete error it logs the status message. Other result codes, such as the user backing
     * out, change nothing. The parameter named intent hides the activity's intent field inside
     * this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode, intent);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(intent);
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                LatLng latLng = place.getLatLng();
                Log.d(TAG, "PlaceID: " + place.getId());
                Log.d(TAG, "PlaceADDRESS: " + place.getAddress());
                Log.d(TAG, "PlaceLAT: " + latLng.latitude);
                Log.d(TAG, "PlaceLNG: " + latLng.longitude);
                Log.d(TAG, "PlaceNAME: " + place.getName());
                System.out.print("PlaceID: " + place.getId());
                System.out.print("PlaceADDRESS: " + place.getAddress());
                System.out.print("PlaceLAT: " + latLng.latitude);
                System.out.print("PlaceLNG: " + latLng.longitude);
                System.out.print("PlaceNAME: " + place.getName());

                // Offline, the pick is discarded: the place fields and the location text stay as
                // they were.
                if (uf.chkinternet()) {

                    place_Id = "";
                    place_Id = place.getId();
                    place_name = "" + place.getAddress();
                    place_latitude = 0.0;
                    place_longitude = 0.0;
                    place_latitude = Double.parseDouble("" + latLng.latitude);
                    place_longitude = Double.parseDouble("" + latLng.longitude);
                    txt_technician_location.setText(place.getAddress());

                    call_dealer();
                } else {
                    ah.alert(sh.get_string(R.string.no_internet_connection));
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(intent);
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    /**
     * Clears the shared dealer list and starts get_dealer_list, which refills it and redraws the
     * rows. Offline, it only alerts and the current list stays.
     */
    public void call_dealer() {
        if (uf.chkinternet()) {
            WebService.dealer_info.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new get_dealer_list().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new get_dealer_list().execute();
            }
        } else {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }
    }

    /**
     * Saves each strip's scroll state and stops listening for the local broadcast. The offset is
     * the first child's left edge minus the padding: with padding 8 and a first card whose left
     * edge is at -22, the stored offset is -30, which onResume passes back to
     * scrollToPositionWithOffset.
     */
    @Override
    protected void onPause() {
        super.onPause();

        product_recycle_index = product_layout_manager.findFirstVisibleItemPosition();
        View product_startView = product_recycler_view.getChildAt(0);
        product_recycle_pos = (product_startView == null) ? 0 : (product_startView.getLeft() - product_recycler_view.getPaddingLeft());

        youtube_recycle_index = youtube_layout_manager.findFirstVisibleItemPosition();
        View youtube_startView = youtube_recycler_view.getChildAt(0);
        youtube_recycle_pos = (youtube_startView == null) ? 0 : (youtube_startView.getLeft() - youtube_recycler_view.getPaddingLeft());
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Points the shared lists and badge views back at this screen's own, then rebuilds each
     * adapter only when its list has data and restores the saved scroll. The -1 checks skip the
     * restore when onPause found no visible item.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens for local "custom-event-notes2" broadcasts and is unregistered in
        // onPause.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-notes2"));
        // Another screen may have pointed the shared lists and badge views at its own; they are Home's again.
        WebService.product_list = product_lst.get_product_lst();
        WebService.youtube_list = youtube_lst.get_youtube_lst();
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);
        if (WebService.product_list.size() > 0) {
            product_adapter = new ProductAdapterGrid(WebService.product_list, mContext, product_recycler_view);
            product_recycler_view.setAdapter(product_adapter);

            if (product_recycle_index != -1) {
                product_layout_manager.scrollToPositionWithOffset(product_recycle_index, product_recycle_pos);
            }
        }

        if (WebService.youtube_list.size() > 0) {
            youtube_adapter = new YoutubeAdapter(WebService.youtube_list, mContext, youtube_recycler_view);
            youtube_recycler_view.setAdapter(youtube_adapter);

            if (youtube_recycle_index != -1) {
                youtube_layout_manager.scrollToPositionWithOffset(youtube_recycle_index, youtube_recycle_pos);
            }
        }
    }

    /**
     * Requests "GetUpdatedDealerList" for the current radius, search location and user, and builds
     * dealer models in doInBackground. Each image URL is the response's profile_image_path plus
     * the dealer's profile_image; the full name is first and last name joined by a space; every
     * dealer starts unselected. onPostExecute closes the progress dialog and draws the rows on
     * status "1". On status "3" it alerts and logs out. Any other status, including "0" when the
     * response cannot be parsed, shows nothing more.
     */
    class get_dealer_list extends AsyncTask<String, String, String> {
        String resultServer;
        String strStatusID = "0";
        String strError = "";
        String strException = "";
        String str_dealer_profile_img = "";
        String is_expire = "0";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog(mContext.getResources().getColor(R.color.black));
        }

        @Override
        protected String doInBackground(String... aurl) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "GetUpdatedDealerList"));
            params.add(new BasicNameValuePair("miles", "" + miles));
            params.add(new BasicNameValuePair("location_lat", "" + place_latitude));
            params.add(new BasicNameValuePair("location_lng", "" + place_longitude));
            params.add(new BasicNameValuePair("location_place_id", "" + place_Id));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");

                // Status "1" carries data with profile_image_path and a dealers array; other
                // statuses leave the model list untouched.
                if (strStatusID.equals("1")) {
                    JSONObject json_data = new JSONObject(json.getString("data"));
                    str_dealer_profile_img = json_data.getString("profile_image_path");
                    JSONArray json_dealers = new JSONArray(json_data.getString("dealers"));

                    for (int c = 0; c < json_dealers.length(); c++) {
                        JSONObject jsonObj = json_dealers.getJSONObject(c);

                        ModelDealerInfo m1 = new ModelDealerInfo();
                        m1.dealer_id(jsonObj.getString("id"));
                        m1.dealer_company_name(jsonObj.getString("company_name"));
                        m1.dealer_first_name(jsonObj.getString("first_name"));
                        m1.dealer_last_name(jsonObj.getString("last_name"));
                        m1.dealer_full_name(jsonObj.getString("first_name")+" "+jsonObj.getString("last_name"));
                        m1.dealer_email(jsonObj.getString("email"));
                        m1.dealer_telephone(jsonObj.getString("telephone"));
                        m1.dealer_primary_wd(jsonObj.getString("primary_wd"));
                        m1.dealer_location_name(jsonObj.getString("location_name"));
                        m1.dealer_location_latitude(jsonObj.getString("location_lat"));
                        m1.dealer_location_longitude(jsonObj.getString("location_lng"));
                        m1.dealer_location_place_id(jsonObj.getString("location_place_id"));
                        m1.dealer_show_address(jsonObj.getString("show_address"));
                        m1.dealer_show_name(jsonObj.getString("show_name"));
                        m1.dealer_show_company_name(jsonObj.getString("show_company_name"));
                        m1.dealer_show_telephone(jsonObj.getString("show_telephone"));
                        m1.dealer_show_email(jsonObj.getString("show_email"));
                        m1.dealer_is_selected("0");
                        m1.dealer_image(str_dealer_profile_img + jsonObj.getString("profile_image"));
                        dealer_listing.add_dealer_lst(m1);

                    }


                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return strException;
        }

        @Override
        protected void onPostExecute(String unused) {
            ah.Close_Custom_Progress_Dialog();
            if (strStatusID.equals("1")) {
                // The shared list takes the parsed list before the rows are drawn, because
                // add_dealer_list and the name filter read WebService.dealer_info.
                WebService.dealer_info = dealer_listing.get_dealer_lst();
                add_dealer_list(0, WebService.dealer_info.size());
            }else if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Home.this);
            }
        }
    }

    /**
     * Sends "UpdateDealer" with sel_dealer_id. On status "1" it stores the role from the response
     * as WebService.user_login_type and, when that role is "t", replaces tbl_user_details with the
     * returned profile, filling the dealer columns from dealer_row or with blanks when dealer_row
     * is absent. onPostExecute alerts the server message whatever the status, closes the picker on
     * "1" and logs out on "3".
     */
    class update_dealer extends AsyncTask<String, String, String> {
        String resultServer;
        String strStatusID = "0";
        String strError = "";
        String strException = "";
        String str_profile_image_path = "";
        String is_expire = "0";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog(mContext.getResources().getColor(R.color.black));
        }

        @Override
        protected String doInBackground(String... aurl) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "UpdateDealer"));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("dealer_id", "" + sel_dealer_id));
            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");

                if (strStatusID.equals("1")) {
                    JSONObject json_data = new JSONObject(json.getString("data"));
                    // The role is stored whatever its value; only the local profile write depends
                    // on it being "t".
                    WebService.user_login_type = json_data.getString("role");
                    str_profile_image_path = json_data.getString("profile_image_path");
                    JSONObject json_profile = new JSONObject(json_data.getString("profile"));

                    if(WebService.user_login_type.equals("t")) {

                        // The table is emptied first so it holds just the profile row inserted
                        // below.
                        dh.REMOVE("tbl_user_details");
                        HashMap<String, String> user = new HashMap<String, String>();
                        user.put("uid", "" + json_profile.getString("id"));
                        user.put("first_name", "" + json_profile.getString("first_name"));
                        user.put("last_name", "" + json_profile.getString("last_name"));
                        user.put("email", "" + json_profile.getString("email"));
                        user.put("telephone", "" + json_profile.getString("telephone"));
                        user.put("phone", "" + json_profile.getString("phone_number"));
                        user.put("address", "" + json_profile.getString("location_name"));
                        user.put("address_place_id", "" + json_profile.getString("location_place_id"));
                        user.put("address_lat", "" + json_profile.getString("location_lat"));
                        user.put("address_lng", "" + json_profile.getString("location_lng"));
                        user.put("twitter_username", "");
                        user.put("facebook_username", "");
                        user.put("login_token", "" + json_profile.getString("token"));
                        user.put("acc_type", "" + WebService.user_login_type);
                        user.put("profile_image", str_profile_image_path + json_profile.getString("profile_image"));

                        // A technician may have no dealer; in that case every dealer column is
                        // stored blank rather than left out.
                        if (json_profile.has("dealer_row")) {
                            JSONObject json_profile_sub_json = new JSONObject(json_profile.getString("dealer_row"));
                            user.put("dealer_id", "" + json_profile_sub_json.getString("id"));
                            user.put("company_name", "" + json_profile_sub_json.getString("company_name"));
                            user.put("dealer_first_name", "" + json_profile_sub_json.getString("first_name"));
                            user.put("dealer_last_name", "" + json_profile_sub_json.getString("last_name"));
                            user.put("dealer_email", "" + json_profile_sub_json.getString("email"));
                            user.put("dealer_telephone", "" + json_profile_sub_json.getString("telephone"));
                            user.put("primary_wd", "" + json_profile_sub_json.getString("primary_wd"));
                            user.put("dealer_address", "" + json_profile_sub_json.getString("location_name"));
                            user.put("dealer_address_place_id", "" + json_profile_sub_json.getString("location_place_id"));
                            user.put("dealer_address_lat", "" + json_profile_sub_json.getString("location_lat"));
                            user.put("dealer_address_lng", "" + json_profile_sub_json.getString("location_lng"));
                            user.put("dealer_profile_image", str_profile_image_path + json_profile_sub_json.getString("profile_image"));
                            user.put("show_address", "" + json_profile_sub_json.getString("show_address"));
                            user.put("show_name", "" + json_profile_sub_json.getString("show_name"));
                            user.put("show_company_name", "" + json_profile_sub_json.getString("show_company_name"));
                            user.put("show_telephone", "" + json_profile_sub_json.getString("show_telephone"));
                            user.put("show_email", "" + json_profile_sub_json.getString("show_email"));
                        }else{
                            user.put("dealer_id", "");
                            user.put("company_name", "");
                            user.put("dealer_first_name", "");
                            user.put("dealer_last_name", "");
                            user.put("dealer_email", "");
                            user.put("dealer_telephone", "");
                            user.put("primary_wd", "");
                            user.put("dealer_address", "");
                            user.put("dealer_address_place_id", "");
                            user.put("dealer_address_lat", "");
                            user.put("dealer_address_lng", "");
                            user.put("dealer_profile_image", "");
                            user.put("dealer_phone", "");
                            user.put("show_address", "");
                            user.put("show_name", "");
                            user.put("show_company_name", "");
                            user.put("show_telephone", "");
                            user.put("show_email", "");
                        }

                        dh.INSERT("tbl_user_details", user);
                        user.clear();
                    }


                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return strException;
        }

        @Override
        protected void onPostExecute(String unused) {
            ah.Close_Custom_Progress_Dialog();
            ah.alert("" + strError);
            if (strStatusID.equals("1")) {
                dialog_dealer_update.dismiss();
            } else if (strStatusID.equals("3")) {
                mydb.logout(Screen_Home.this);
            }
        }
    }

    /**
     * Loads the home data with "GetHomeData": pid, vid and fpdf for the header taps, the message
     * counts, the rating settings, and the product and video lists with their comments.
     * onPostExecute binds everything on the UI thread. It closes whichever progress indicator is
     * active, updates the unread badge, attaches fresh adapters, locates menu entries by page
     * type, may show the deleted-dealer notice, and may count a launch toward the rating prompt.
     */
    class get_product_data extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        String str_product_img = "";
        String str_profile_img = "";
        String str_dealer_deleted = "";
        String str_ex = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... aurl) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "GetHomeData"));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");

                if (strStatusID.equals("1")) {

                    JSONObject json_data = new JSONObject(json.getString("data"));
                    str_product_img = json_data.getString("product_image_path");
                    str_profile_img = json_data.getString("profile_image_path");
                    // Stored on the activity so the header tap handlers set up in Body can use
                    // them once loaded.
                    pid = json_data.getString("pid");
                    vid = json_data.getString("vid");
                    fpdf = json_data.getString("fpdf_url");
                    // The three message counts are stored statically; on this screen only
                    // total_msg_count is used, for the badge.
                    WebService.total_msg_count = json_data.getString("total_msg_count");
                    WebService.dealer_tech_msg_count = json_data.getString("dealer_tech_msg_count");
                    WebService.tech_dealer_msg_count = json_data.getString("tech_dealer_msg_count");

                    mydb.GET_LOGIN_USER_DETAILS();

                    // Reset the local rating record for a new user, or when the server launch count changed
                    if (dh.TOTAL_ROW("tbl_rating_details") == 0) {
                        WebService.excute_rate_dialog = true;
                        dh.REMOVE("tbl_rating_details");
                        HashMap<String, String> rating = new HashMap<String, String>();
                        rating.put("no_of_launches_server", "" + json_data.getString("no_of_launches"));
                        rating.put("permanent_block", "0");
                        rating.put("no_of_launches_my", "0");
                        rating.put("user_id", "" + WebService.user_id);
                        rating.put("user_type", "" + WebService.user_login_type);
                        rating.put("dialog_status", "" + json_data.getString("rating_dialog_status"));
                        dh.INSERT("tbl_rating_details", rating);
                        str_ex = "IF 1";
                    } else if (dh.TOTAL_ROW("tbl_rating_details", "user_id='" + WebService.user_id + "' AND user_type='" + WebService.user_login_type + "'") == 0) {
                        WebService.excute_rate_dialog = true;
                        dh.REMOVE("tbl_rating_details");
                        HashMap<String, String> rating = new HashMap<String, String>();
                        rating.put("no_of_launches_server", "" + json_data.getString("no_of_launches"));
                        rating.put("permanent_block", "0");
                        rating.put("no_of_launches_my", "0");
                        rating.put("user_id", "" + WebService.user_id);
                        rating.put("user_type", "" + WebService.user_login_type);
                        rating.put("dialog_status", "" + json_data.getString("rating_dialog_status"));
                        dh.INSERT("tbl_rating_details", rating);
                        str_ex = "IF 2";
                    } else {
                        mydb.GET_LOGIN_USER_DETAILS();
                        // For an existing row, a change in the server's no_of_launches restarts
                        // the local count. Example: stored 5, server now 7, so no_of_launches_my
                        // becomes "0" and the stored threshold becomes 7.
                        int web_server_launch = Integer.parseInt("" + json_data.getString("no_of_launches"));
                        int absolute_launch = Integer.parseInt(WebService.user_rating_no_of_launches_server);
                        if (web_server_launch != absolute_launch) {
                            HashMap<String, String> rating = new HashMap<String, String>();
                            rating.put("no_of_launches_my", "0");
                            rating.put("no_of_launches_server", "" + json_data.getString("no_of_launches"));
                            rating.put("dialog_status", "" + json_data.getString("rating_dialog_status"));
                            dh.UPDATE("tbl_rating_details", rating, "user_id='" + WebService.user_id + "'");
                            mydb.GET_LOGIN_USER_DETAILS();
                            str_ex = "UPDATE LAUNCHES IF 3";
                        }
                        str_ex = "ELSE 1";

                    }

                    // Each product's image URL is product_image_path plus its product_image, and
                    // each comment's avatar is profile_image_path plus the commenter's
                    // profile_image.
                    JSONArray json_product = new JSONArray(json_data.getString("product_list"));

                    for (int c = 0; c < json_product.length(); c++) {
                        JSONObject jsonObj = json_product.getJSONObject(c);
                        ModelProduct m1 = new ModelProduct();
                        m1.product_id(jsonObj.getString("id"));
                        m1.product_name(jsonObj.getString("product_title"));
                        m1.product_code(jsonObj.getString("product_code"));
                        m1.product_img(str_product_img + jsonObj.getString("product_image"));
                        m1.product_datetime(jsonObj.getString("datetime"));
                        m1.product_datetime_ago(jsonObj.getString("datetime_ago"));
                        m1.is_selected("0");

                        // The comments arrive as a JSON array string under "comments", and each
                        // comment's "user" is itself a JSON object string, so both are parsed
                        // again.
                        JSONArray json_comments = new JSONArray(jsonObj.getString("comments"));
                        for (int i = 0; i < json_comments.length(); i++) {
                            JSONObject json_comments_obj = json_comments.getJSONObject(i);
                            ModelComments mc = new ModelComments();
                            mc.comment(json_comments_obj.getString("comment"));
                            mc.datetime(json_comments_obj.getString("datetime"));
                            mc.datetime_ago(json_comments_obj.getString("datetime_ago"));

                            JSONObject json_comments_user_obj = new JSONObject(json_comments_obj.getString("user"));

                            mc.first_name(json_comments_user_obj.getString("first_name"));
                            mc.last_name(json_comments_user_obj.getString("last_name"));
                            mc.profile_image(str_profile_img + json_comments_user_obj.getString("profile_image"));
                            m1.comment_list(mc);
                        }

                        // Products are appended to product_lst, which becomes
                        // WebService.product_list in onPostExecute.
                        product_lst.add_product_lst(m1);
                    }

                    JSONArray json_video = new JSONArray(json_data.getString("video_list"));

                    for (int c = 0; c < json_video.length(); c++) {
                        JSONObject jsonObj = json_video.getJSONObject(c);
                        ModelYoutube m1 = new ModelYoutube();
                        m1.id(jsonObj.getString("id"));
                        m1.title(jsonObj.getString("title"));
                        m1.url(jsonObj.getString("url"));
                        m1.datetime(jsonObj.getString("datetime"));
                        m1.datetime_ago(jsonObj.getString("datetime_ago"));
                        // The response has no description or view count, so these start empty, and
                        // is_excute starts at "0".
                        m1.desc("");
                        m1.views("");
                        m1.is_excute("0");

                        JSONArray json_comments = new JSONArray(jsonObj.getString("comments"));
                        for (int i = 0; i < json_comments.length(); i++) {
                            JSONObject json_comments_obj = json_comments.getJSONObject(i);
                            ModelComments mc = new ModelComments();
                            mc.comment(json_comments_obj.getString("comment"));
                            mc.datetime(json_comments_obj.getString("datetime"));
                            mc.datetime_ago(json_comments_obj.getString("datetime_ago"));

                            JSONObject json_comments_user_obj = new JSONObject(json_comments_obj.getString("user"));

                            mc.first_name(json_comments_user_obj.getString("first_name"));
                            mc.last_name(json_comments_user_obj.getString("last_name"));
                            mc.profile_image(str_profile_img + json_comments_user_obj.getString("profile_image"));
                            m1.comment_list(mc);
                        }

                        youtube_lst.add_youtube_lst(m1);
                    }

                    // Only for login type "t" is user_detail read, for the dealer_deleted flag
                    // that onPostExecute checks.
                    if (WebService.user_login_type.equals("t")) {
                        JSONObject json_data_sub_json = new JSONObject(json_data.getString("user_detail"));
                        str_dealer_deleted = json_data_sub_json.getString("dealer_deleted");
                    }
                }
            } catch (Exception e) {
                strException = "Catch:" + e.getMessage();
            }
            return strException;
        }

        @Override
        protected void onPostExecute(String unused) {
            // On status "3" the alert and logout come first; the binding below runs whatever the
            // status.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Home.this);
            }

            // Closes the indicator that started the load: the swipe spinner after a
            // pull-to-refresh, otherwise the progress dialog opened by get_menu_list or onCreate.
            if (WebService.swipe_page_referesh) {
                swipeToRefresh_home.setRefreshing(false);
            } else {
                ah.Close_Custom_Progress_Dialog();
            }

            // total_msg_count has to parse as an integer. The badge shows the count when it is
            // above 0 and is removed from the layout otherwise.
            if (Integer.parseInt("" + WebService.total_msg_count) > 0) {
                WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
                WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
            } else {
                WebService.txt_unread_msg_count.setVisibility(View.GONE);
            }

            // New adapters are attached on each load instead of notifying the old ones.
            WebService.product_list = product_lst.get_product_lst();
            product_adapter = new ProductAdapterGrid(WebService.product_list, mContext, product_recycler_view);
            product_recycler_view.setAdapter(product_adapter);

            WebService.youtube_list = youtube_lst.get_youtube_lst();
            youtube_adapter = new YoutubeAdapter(WebService.youtube_list, mContext, youtube_recycler_view);
            youtube_recycler_view.setAdapter(youtube_adapter);

            if (WebService.menu.size() > 0) {
                // Three scans record the menu positions of page_type "4", "2" and "5" entries into
                // the product_, fflip_ and youtube_ fields. A top-level system-page match ends its
                // scan. A sub-menu match also needs a non-blank page id, and its break leaves only
                // the sub-menu loop, so the scan goes on and a later match overwrites the
                // positions. Example: a sub-menu hit at (1, 0), then a top-level hit at 3, leaves
                // product_pos 3 and sub_product_pos 0.
                for (int i = 0; i < WebService.menu.size(); i++) {
                    if (WebService.menu.get(i).is_system_page().equals("1") && WebService.menu.get(i).page_type().equals("4")) {
                        product_pos = i;
                        break;
                    } else {
                        ArrayList<ModelSubMenu> listdata = WebService.menu.get(i).sub_menu();
                        for (int j = 0; j < listdata.size(); j++) {
                            if (listdata.get(j).sub_menu_is_system_page().equals("1") && listdata.get(j).sub_menu_page_type().equals("4") && !sh.check_blank_data(listdata.get(j).sub_menu_page_id())) {
                                product_pos = i;
                                sub_product_pos = j;
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < WebService.menu.size(); i++) {
                    if (WebService.menu.get(i).is_system_page().equals("1") && WebService.menu.get(i).page_type().equals("2")) {
                        fflip_pos = i;
                        break;
                    } else {
                        ArrayList<ModelSubMenu> listdata = WebService.menu.get(i).sub_menu();
                        for (int j = 0; j < listdata.size(); j++) {
                            if (listdata.get(j).sub_menu_is_system_page().equals("1") && listdata.get(j).sub_menu_page_type().equals("2") && !sh.check_blank_data(listdata.get(j).sub_menu_page_id())) {
                                fflip_pos = i;
                                sub_fflip_pos = j;
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < WebService.menu.size(); i++) {
                    if (WebService.menu.get(i).is_system_page().equals("1") && WebService.menu.get(i).page_type().equals("5")) {
                        youtube_pos = i;
                        break;
                    } else {
                        ArrayList<ModelSubMenu> listdata = WebService.menu.get(i).sub_menu();
                        for (int j = 0; j < listdata.size(); j++) {
                            if (listdata.get(j).sub_menu_is_system_page().equals("1") && listdata.get(j).sub_menu_page_type().equals("5") && !sh.check_blank_data(listdata.get(j).sub_menu_page_id())) {
                                youtube_pos = i;
                                sub_youtube_pos = j;
                                break;
                            }
                        }
                    }
                }
            }



            // A technician whose dealer was deleted gets a notice that cannot be cancelled; its OK
            // button closes it and opens the dealer picker.
            if(WebService.user_login_type.equals("t")){
                if(str_dealer_deleted.equals("1")){
                    final Dialog dialog_dealer_update_info = new Dialog(mContext, android.R.style.Theme_Translucent);
                    dialog_dealer_update_info.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    dialog_dealer_update_info.setCanceledOnTouchOutside(false);
                    dialog_dealer_update_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_dealer_update_info.setCancelable(false);
                    dialog_dealer_update_info.setContentView(R.layout.dialog_technician_dealer_remove);
                    RelativeLayout dialog_bottom_ok;
                    dialog_bottom_ok = dialog_dealer_update_info.findViewById(R.id.dialog_bottom_ok);

                    dialog_bottom_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_dealer_update_info.cancel();
                            dealer_change();
                        }
                    });

                    dialog_dealer_update_info.show();
                }
            }


            mydb.GET_LOGIN_USER_DETAILS();
            // Count this launch and show the rating dialog once the server's launch threshold is reached
            if (WebService.user_rating_dialog_status.equals("1")) {

                String chk_flow1 = "PRE\nNo of Server Launches:" + WebService.user_rating_no_of_launches_server + "\nPermanent Block:" + WebService.user_rating_permanent_block + "\nNo of My Launches:" + WebService.user_rating_no_of_launches_my + "\nUser Id:" + WebService.user_rating_user_id + "\nUser Type:" + WebService.user_rating_user_type + "\nDialog Status:" + WebService.user_rating_dialog_status;

                // A permanent_block of "1", set by the prompt's no button, skips the counting
                // entirely.
                if (WebService.user_rating_permanent_block.equals("0")) {
                    // excute_rate_dialog is set when doInBackground inserts a new rating row, and
                    // it is cleared here at once, so one launch is counted per time the flag is
                    // set.
                    if (WebService.excute_rate_dialog) {

                        String chk_flow2 = "PRE\nNo of Server Launches:" + WebService.user_rating_no_of_launches_server + "\nPermanent Block:" + WebService.user_rating_permanent_block + "\nNo of My Launches:" + WebService.user_rating_no_of_launches_my + "\nUser Id:" + WebService.user_rating_user_id + "\nUser Type:" + WebService.user_rating_user_type + "\nDialog Status:" + WebService.user_rating_dialog_status;

                        WebService.excute_rate_dialog = false;
                        int update_launch_count = 0;
                        int my_count = Integer.parseInt(WebService.user_rating_no_of_launches_my);
                        int server_count = Integer.parseInt(WebService.user_rating_no_of_launches_server);
                        // The count cycles from 1 up to the threshold. With server_count 3,
                        // successive counted launches store 1, 2, then 3, and the prompt shows at
                        // 3; the next one stores 1 again because 3 is not below 3.
                        if (my_count < server_count) {
                            my_count = Integer.parseInt("" + WebService.user_rating_no_of_launches_my);
                            update_launch_count = my_count + 1;
                        } else {
                            update_launch_count = 1;
                        }

                        HashMap<String, String> update_stauts = new HashMap<String, String>();
                        update_stauts.put("no_of_launches_my", "" + update_launch_count);
                        dh.UPDATE("tbl_rating_details", update_stauts, "user_id='" + WebService.user_id + "'");
                        mydb.GET_LOGIN_USER_DETAILS();

                        int server_count_new = Integer.parseInt("" + WebService.user_rating_no_of_launches_server);
                        int my_count_new = Integer.parseInt("" + WebService.user_rating_no_of_launches_my);
                        // The prompt appears only when the count read back after the update equals
                        // the threshold exactly.
                        if(server_count_new==my_count_new) {
                            show_rate_dialog();
                        }

                        String chk_flow3 = "\n\n\n\n\nPOST\nNo of Server Launches:" + WebService.user_rating_no_of_launches_server + "\nPermanent Block:" + WebService.user_rating_permanent_block + "\nNo of My Launches:" + WebService.user_rating_no_of_launches_my + "\nUser Id:" + WebService.user_rating_user_id + "\nUser Type:" + WebService.user_rating_user_type + "\nDialog Status:" + WebService.user_rating_dialog_status;

                        // When WebService.excuter_client is true, before and after snapshots of
                        // the rating fields are sent through eh's add_error_report task.
                        if (!WebService.excuter_client) {

                        } else {
                            if (!sh.check_blank_data(chk_flow2)&&!sh.check_blank_data(chk_flow3)) {
                                eh.new add_error_report().execute("Screen_HOME", "DATA:" + chk_flow2 + "\n" + chk_flow3, mydb.get_details());
                            }
                        }
                    }
                } else {
                    String chk_flow4 = "BLOCK\nNo of Server Launches:" + WebService.user_rating_no_of_launches_server + "\nPermanent Block:" + WebService.user_rating_permanent_block + "\nNo of My Launches:" + WebService.user_rating_no_of_launches_my + "\nUser Id:" + WebService.user_rating_user_id + "\nUser Type:" + WebService.user_rating_user_type + "\nDialog Status:" + WebService.user_rating_dialog_status;

                    // The blocked case reports its snapshot the same way when
                    // WebService.excuter_client is true.
                    if (!WebService.excuter_client) {

                    } else {
                        if (!sh.check_blank_data(chk_flow4)) {
                            eh.new add_error_report().execute("Screen_HOME", "BLOCK:" + chk_flow4, mydb.get_details());
                        }
                    }
                }


            }

        }
    }

    /**
     * Fetches the menu with "GetMenu". On success it deletes the cached menu and sub-menu rows.
     * For each server entry, it appends a model to WebService.menu after the fixed entries and
     * writes matching rows, with sub-menus keyed by their parent's id; PDF paths get the
     * page_pdf_path prefix in both model and table. onPostExecute hands over to
     * fixed_menu_screen(true) on status "1", leaving the progress dialog for get_product_data to
     * close. Otherwise it closes the dialog, alerts the message and logs out on status "3".
     */
    class get_menu_list extends AsyncTask<String, String, String> {
        String resultServer;
        String strStatusID = "0";
        String strError = "";
        String strException = "";
        String str_profile_img = "";
        String str_page_pdf = "";
        String unread_msg_count = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // During a pull-to-refresh the swipe spinner already shows progress, so no dialog is
            // opened.
            if (!WebService.swipe_page_referesh) {
                ah.Show_Custom_Progress_Dialog();
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "GetMenu"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                JSONObject json = new JSONObject(resultServer);
                strStatusID = json.getString("status");
                strError = json.getString("msg");
                if (strStatusID.equals("1")) {

                    JSONObject json_data = new JSONObject(json.getString("data"));
                    str_profile_img = json_data.getString("profile_image_path");
                    str_page_pdf = json_data.getString("page_pdf_path");

                    JSONArray json_menu = new JSONArray(json_data.getString("menu_list"));
                    // Replace the locally cached menu with the server's
                    dh.REMOVE("tbl_menu_details");
                    dh.REMOVE("tbl_sub_menu_details");

                    for (int c = 0; c < json_menu.length(); c++) {
                        JSONObject jsonObj = json_menu.getJSONObject(c);

                        ModelMenu m1 = new ModelMenu();
                        m1.menu_id(jsonObj.getString("id"));
                        m1.menu_title(jsonObj.getString("title"));
                        m1.html_text(jsonObj.getString("html_text"));
                        m1.pdf_file(str_page_pdf + jsonObj.getString("pdf_file"));
                        m1.page_url(jsonObj.getString("page_url"));
                        m1.page_type(jsonObj.getString("page_type"));
                        m1.page_id(jsonObj.getString("page_id"));
                        m1.is_system_page(jsonObj.getString("is_system_page"));
                        m1.is_multiple(jsonObj.getString("is_multiple"));
                        m1.bg_color(jsonObj.getString("bgcolor"));

                        m1.is_sub_menu(jsonObj.getString("is_sub_menu"));
                        if (jsonObj.getString("is_sub_menu").equals("1")) {
                            JSONArray json_sub_menu = new JSONArray(jsonObj.getString("sub_menu"));
                            for (int i = 0; i < json_sub_menu.length(); i++) {
                                JSONObject jsonObjSubMenu = json_sub_menu.getJSONObject(i);
                                ModelSubMenu sm = new ModelSubMenu();
                                sm.sub_menu_id(jsonObjSubMenu.getString("id"));
                                sm.sub_menu_title(jsonObjSubMenu.getString("title"));
                                sm.sub_menu_html_text(jsonObjSubMenu.getString("html_text"));
                                sm.sub_menu_pdf_file(str_page_pdf + jsonObjSubMenu.getString("pdf_file"));
                                sm.sub_menu_page_url(jsonObjSubMenu.getString("page_url"));
                                sm.sub_menu_page_type(jsonObjSubMenu.getString("page_type"));
                                sm.sub_menu_page_id(jsonObjSubMenu.getString("page_id"));
                                sm.sub_menu_is_system_page(jsonObjSubMenu.getString("is_system_page"));
                                sm.sub_menu_is_multiple(jsonObjSubMenu.getString("is_multiple"));
                                sm.sub_bg_color(jsonObjSubMenu.getString("bgcolor"));
                                m1.addsubmenu(sm);

                                HashMap<String, String> sub_menu = new HashMap<String, String>();
                                sub_menu.put("sub_menu_id", "" + jsonObjSubMenu.getString("id"));
                                sub_menu.put("sub_menu_title", "" + jsonObjSubMenu.getString("title"));
                                // Double quotes in the HTML become single quotes and the text goes
                                // through sh.getSqlValue before it is stored; the model above
                                // keeps the HTML as received.
                                sub_menu.put("sub_html_text", sh.getSqlValue("" + jsonObjSubMenu.getString("html_text").replace("\"", "\'")));
                                sub_menu.put("sub_pdf_file", str_page_pdf + jsonObjSubMenu.getString("pdf_file"));
                                sub_menu.put("sub_page_url", "" + jsonObjSubMenu.getString("page_url"));
                                sub_menu.put("sub_page_type", "" + jsonObjSubMenu.getString("page_type"));
                                sub_menu.put("sub_page_id", "" + jsonObjSubMenu.getString("page_id"));
                                sub_menu.put("sub_is_system_page", "" + jsonObjSubMenu.getString("is_system_page"));
                                sub_menu.put("sub_bg_color", "" + jsonObjSubMenu.getString("bgcolor"));
                                sub_menu.put("sub_is_multiple", "" + jsonObjSubMenu.getString("is_multiple"));
                                // The parent id is what the offline rebuild matches sub-menu rows
                                // on.
                                sub_menu.put("menu_id", "" + jsonObj.getString("id"));
                                dh.INSERT("tbl_sub_menu_details", sub_menu);
                                sub_menu.clear();
                            }
                        }

                        // Appended on the worker thread to the list that was seeded with the fixed
                        // entries, so server entries follow them.
                        WebService.menu.add(m1);

                        HashMap<String, String> menu = new HashMap<String, String>();
                        menu.put("menu_id", "" + jsonObj.getString("id"));
                        menu.put("menu_title", "" + jsonObj.getString("title"));
                        menu.put("html_text", sh.getSqlValue("" + jsonObj.getString("html_text").replace("\"", "\'")));
                        menu.put("pdf_file", str_page_pdf + jsonObj.getString("pdf_file"));
                        menu.put("page_url", "" + jsonObj.getString("page_url"));
                        menu.put("page_type", "" + jsonObj.getString("page_type"));
                        menu.put("page_id", "" + jsonObj.getString("page_id"));
                        menu.put("is_system_page", "" + jsonObj.getString("is_system_page"));
                        menu.put("is_sub_menu", "" + jsonObj.getString("is_sub_menu"));
                        menu.put("is_multiple", "" + jsonObj.getString("is_multiple"));
                        menu.put("bg_color", "" + jsonObj.getString("bgcolor"));
                        dh.INSERT("tbl_menu_details", menu);
                        menu.clear();
                    }


                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return strException;
        }

        @Override
        protected void onPostExecute(String unused) {
            if(strStatusID.equals("1")){
                fixed_menu_screen(true);
            }else{
                ah.Close_Custom_Progress_Dialog();
                ah.alert(strError);
                if(strStatusID.equals("3")) {
                    mydb.logout(Screen_Home.this);
                }
            }
        }
    }

    /**
     * Handles the local "custom-event-notes2" broadcast. It posts to a Handler on the receiving
     * thread's looper and then, when online, asks GetNotificationCount to refresh the notification
     * count; any exception from that call is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (uf.chkinternet()) {
                        try {
                            new GetNotificationCount(mContext).get_notify();
                        } catch (Exception e) {}
                    }
                }
            });
        }
    };
}
