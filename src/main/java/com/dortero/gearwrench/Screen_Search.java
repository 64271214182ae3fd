/*
 * Shows a part-number search screen. The search button sends the typed part number to the web
 * service in pages of ten, and each returned product becomes a row with its image, part number,
 * description and up to three bulleted copy points. onCreate binds the views and sets up the
 * header menu and message badge. Body then either wires the search button or, when
 * WebService.excute_service is false, renders ten entries built in code. The paging fields are
 * shared by onScrollChanged, the search_result_list task and set_data: reaching the bottom of the
 * scroll view advances the offset and starts another task, whose onPostExecute renders only the
 * newly added range.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortero.gearwrench.model.ModelSearch;
import com.dortero.gearwrench.model.ModelSearchList;
import com.dortero.gearwrench.utils.EndlessScrollListener;
import com.dortero.gearwrench.utils.EndlessScrollView;
import com.dortero.gearwrench.utils.FloatingHintEditText;
import com.dortero.gearwrench.utils.ScaleImageView;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also receives scroll callbacks from its EndlessScrollView, which it uses to decide
 * when to load another page.
 */
public class Screen_Search extends MasterBaseActivity implements EndlessScrollListener {

    View menu_block;
    ImageView img_menu;

    FloatingHintEditText txt_search_part_no;
    Button btn_search;

    TextView list_search_lbl_norecord_found;
    LinearLayout list_search;

    EndlessScrollView search_list_scroll;
    /**
     * Reused by set_data for each row it inflates, so after a call it holds the last row built.
     */
    View itemView = null;
    /**
     * Accumulates every ModelSearch parsed by the task or built in Body; WebService.search_list is
     * reassigned from it after each load.
     */
    ModelSearchList search_lst = new ModelSearchList();
    /**
     * Gate for loading another page. It is cleared when a load starts or the last page was short,
     * and set again when a load adds rows, so reaching the bottom starts at most one request at a
     * time.
     */
    boolean next_record = true;
    /**
     * Offset sent to the service; it grows by length on each bottom-of-list scroll, e.g. 0, 10,
     * 20.
     */
    int next_start_idx = 0;
    /**
     * before_idx and after_idx are the list size before and after a fetch; set_data renders the
     * rows between them.
     */
    int before_idx = 0;
    int after_idx = 0;
    /**
     * Page size, sent as the limit and used to detect the last page.
     */
    int length = 10;
    /**
     * Set from total_count in each successful response.
     */
    int total_record = 0;


    /**
     * Order matters: views must be found before Header and Body touch them, and mContext is set
     * first because the listeners and dialogs use it.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.screen_search);
        FindViewById();
        Header();
        Body();
    }

    private void FindViewById() {

        menu_block = findViewById(R.id.menu_block);
        img_menu = findViewById(R.id.img_menu);
        // The badge views are kept in static WebService fields, so Header reads and updates them
        // through WebService rather than through fields of this activity.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);

        txt_search_part_no = findViewById(R.id.txt_search_part_no);
        btn_search = findViewById(R.id.btn_search);

        list_search_lbl_norecord_found = findViewById(R.id.list_search_lbl_norecord_found);
        list_search = findViewById(R.id.list_search);

        search_list_scroll = findViewById(R.id.search_list_scroll);
        // Registers this activity so that scroll changes reach onScrollChanged, which drives
        // paging.
        search_list_scroll.setScrollViewListener(this);

    }

    /**
     * Sets up the header: the menu button, the unread-message badge's visibility and click target
     * by login type, and the unread count.
     */
    public void Header() {
        //-----------after click in menu-----------//

        //--set visible menu--//
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Menu.class);
                // CLEAR_TOP means an existing Screen_Menu in the back stack is brought forward
                // with the activities above it removed, rather than a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Login types "i" and "p" get no messages badge (INVISIBLE keeps its space in the layout);
        // every other type sees it.
        if (WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")) {
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        } else {
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }

        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login type "d" opens the dealer inbox and "t" opens the technician inbox.
                if (WebService.user_login_type.equals("d")) {
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);

                } else if (WebService.user_login_type.equals("t")) {
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                }
                startActivity(intent);
            }
        });

        // The count is concatenated into a string and parsed, so "5" shows the badge with 5 and
        // "0" hides it with GONE; a non-numeric value throws NumberFormatException.
        if (Integer.parseInt("" + WebService.total_msg_count) > 0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else {
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * Resets paging to the first page and empties both the shared list and the rendered rows. The
     * search button calls it before each new search, so the next task asks for offset 0 and its
     * onPreExecute sees an empty list.
     */
    public void clear_data() {
        next_record = true;
        next_start_idx = 0;
        before_idx = 0;
        after_idx = 0;
        length = 10;
        total_record = 0;
        WebService.search_list.clear();
        list_search.removeAllViews();
    }

    /**
     * With the service enabled, only the search button is wired here and rows appear after a task
     * finishes; otherwise ten entries are built in code and rendered at once. Exceptions in either
     * branch are caught and ignored.
     */
    public void Body() {
        try {
            //-----------after click on other-----------//

            if (WebService.excute_service) {

                btn_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank part number only shows an alert; no request is sent.
                        if (sh.check_blank_data(txt_search_part_no.getText().toString())) {
                            ah.alert("Part number can not be blank.");
                        } else {
                            if (uf.chkinternet()) {
                                // Resets paging before starting the task, so the new results are
                                // not appended after an earlier search's rows.
                                clear_data();
                                new search_result_list().execute();
                            } else {
                                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                            }
                        }

                    }
                });

            } else {
                WebService.search_list.clear();
                // i runs from 1 to 10, and the if blocks below pick an image and a set of copy
                // points for each index. Entries 1, 6 and 9 end with 15 points; 2, 4, 7 and 10
                // with 2; 3, 5 and 8 with 3. Index 3 matches two blocks, and the later one
                // overwrites it with 3.
                for (int i = 1; i <= 10; i++) {
                    ModelSearch tmp_msg = new ModelSearch();
                    tmp_msg.mid("4025");
                    tmp_msg.ID("89102");
                    tmp_msg.partnumber("89102");
                    tmp_msg.long_description("9mm x 11mm Ratcheting Flex Head Flare Nut Wrench");

                    // Each index from 1 to 10 falls into exactly one of the four image groups.
                    if (i == 1 || i == 5 || i == 10) {
                        tmp_msg.partnumber_products_img("http://203.0.113.10/apps/wrenchgear/assets/uploads/partnumber_products_img/GW_69-163G_MAIN.jpg");
                    }
                    if (i == 2 || i == 7) {
                        tmp_msg.partnumber_products_img("http://203.0.113.10/apps/wrenchgear/assets/uploads/partnumber_products_img/GW_69-169G_MAIN.jpg");
                    }
                    if (i == 3 || i == 6 || i == 9) {
                        tmp_msg.partnumber_products_img("http://203.0.113.10/apps/wrenchgear/assets/uploads/partnumber_products_img/GW_70-335G_FRNT_MAIN.jpg");
                    }
                    if (i == 4 || i == 8) {
                        tmp_msg.partnumber_products_img("http://203.0.113.10/apps/wrenchgear/assets/uploads/partnumber_products_img/GW_70-567G_FRNT_MAIN.jpg");
                    }

                    if (i == 1 || i == 3 || i == 6 || i == 9) {
                        tmp_msg.copy_point_01("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_02("Hex shaped heads maintain a more secure grip on fasteners");
                        tmp_msg.copy_point_03("Ideal for use on hex nuts made of softer materials");
                        tmp_msg.copy_point_04("Quickly ratchet flare nuts and bolts without removing the wrench from the fastener");
                        tmp_msg.copy_point_05("180° flexible head provides better access to hard-to-reach places");
                        tmp_msg.copy_point_06("Manufactured from alloy steel for better strength and longer tool life");
                        tmp_msg.copy_point_07("Bright, full polish chrome finish easily wipes clean and resists corrosion");
                        tmp_msg.copy_point_08("Meets or exceeds ANSI requirements");
                        tmp_msg.copy_point_09("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_10("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_11("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_12("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_13("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_14("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_15("Opening in the head gives greater access to fittings used on tubing");
                    }

                    if (i == 2 || i == 4 || i == 7 || i == 10) {
                        tmp_msg.copy_point_01("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_02("Hex shaped heads maintain a more secure grip on fasteners");
                        tmp_msg.copy_point_03("");
                        tmp_msg.copy_point_04("");
                        tmp_msg.copy_point_05("");
                        tmp_msg.copy_point_06("");
                        tmp_msg.copy_point_07("");
                        tmp_msg.copy_point_08("");
                        tmp_msg.copy_point_09("");
                        tmp_msg.copy_point_10("");
                        tmp_msg.copy_point_11("");
                        tmp_msg.copy_point_12("");
                        tmp_msg.copy_point_13("");
                        tmp_msg.copy_point_14("");
                        tmp_msg.copy_point_15("");
                    }

                    if (i == 3 || i == 5 || i == 8) {
                        tmp_msg.copy_point_01("Opening in the head gives greater access to fittings used on tubing");
                        tmp_msg.copy_point_02("Hex shaped heads maintain a more secure grip on fasteners");
                        tmp_msg.copy_point_03("Ideal for use on hex nuts made of softer materials");
                        tmp_msg.copy_point_04("");
                        tmp_msg.copy_point_05("");
                        tmp_msg.copy_point_06("");
                        tmp_msg.copy_point_07("");
                        tmp_msg.copy_point_08("");
                        tmp_msg.copy_point_09("");
                        tmp_msg.copy_point_10("");
                        tmp_msg.copy_point_11("");
                        tmp_msg.copy_point_12("");
                        tmp_msg.copy_point_13("");
                        tmp_msg.copy_point_14("");
                        tmp_msg.copy_point_15("");
                    }

                    search_lst.add_search_lst(tmp_msg);
                }
                // The shared list now points at the entries built above, and set_data renders the
                // whole range from 0 to its size.
                WebService.search_list = search_lst.get_search_lst();
                set_data(0, WebService.search_list.size());
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Inflates one row per entry from idx up to, but not including, the second argument, which is
     * an end index rather than a count; e.g. set_data(10, 14) adds rows for entries 10 to 13 below
     * the existing ones. Any exception stops the loop and is shown in an alert, and rows added so
     * far stay.
     */
    public void set_data(int idx, int length) {
        try {
            for (int i = idx; i < length; i++) {

                itemView = LayoutInflater.from(mContext).inflate(R.layout.screen_search_row_item_design, null);
                // Entries that share an ID get the same tag; the ten entries built in Body all use
                // 89102.
                itemView.setTag("lst_sample_block_" + WebService.search_list.get(i).ID());

                final TextView txt_search_part_no = itemView.findViewById(R.id.txt_search_part_no);
                final TextView txt_long_desc = itemView.findViewById(R.id.txt_long_desc);
                final TextView txt_copy_points= itemView.findViewById(R.id.txt_copy_points);
                final TextView lbl_copy_points_view_more = itemView.findViewById(R.id.lbl_copy_points_view_more);
                final ScaleImageView img_search_product = itemView.findViewById(R.id.img_search_product);

                // Captured as final so that the image callback and the text setters use this
                // iteration's entry.
                final ModelSearch currentMessage = WebService.search_list.get(i);

                // Glide loads the image asynchronously, so the row is added to the list before the
                // bitmap arrives and onResourceReady fills the image view later.
                Glide.with(mContext)
                        .load(currentMessage.partnumber_products_img())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                int imageViewWidth = img_search_product.getMeasuredWidth(); // Ensure you have the measured width
                                int bitmapWidth = resource.getWidth();
                                Bitmap resizedBitmap = null;

                                // A zero width would divide by zero in the height formula, and a view
                                // not yet laid out (a cached image arrives at once) has no width, so
                                // the unscaled bitmap is used instead.
                                if (bitmapWidth > 0 && imageViewWidth > 0) {
                                    int bounding = imageViewWidth;
                                    int xwidth = bitmapWidth;
                                    int yheight = resource.getHeight();
                                    // Keeps the aspect ratio at the view's width: an 800x600
                                    // bitmap in a 400 px wide view becomes 400x300.
                                    int newheight = (yheight * bounding) / xwidth;
                                    resizedBitmap = Bitmap.createScaledBitmap(resource, bounding, newheight, false);
                                } else {
                                    resizedBitmap = resource; // Fallback to original if width is invalid
                                }

                                img_search_product.setImageBitmap(resizedBitmap);
                            }
                        });

                txt_search_part_no.setText(currentMessage.partnumber());
                txt_long_desc.setText(currentMessage.long_description());

                ArrayList<String> copy_points = new ArrayList();
                copy_points.clear();
                int cnt_copy_points = 0;
                // Each non-blank copy point, in order 01 to 15, is appended to cp with a trailing
                // newline and counted; blank ones are skipped, so no empty lines appear between
                // points.
                String cp = "";
                if(!sh.check_blank_data(currentMessage.copy_point_01().toString())){
                    cp = cp + currentMessage.copy_point_01().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_01().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_02().toString())){
                    cp = cp + currentMessage.copy_point_02().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_02().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_03().toString())){
                    cp = cp + currentMessage.copy_point_03().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_03().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_04().toString())){
                    cp = cp + currentMessage.copy_point_04().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_04().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_05().toString())){
                    cp = cp + currentMessage.copy_point_05().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_05().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_06().toString())){
                    cp = cp + currentMessage.copy_point_06().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_06().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_07().toString())){
                    cp = cp + currentMessage.copy_point_07().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_07().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_08().toString())){
                    cp = cp + currentMessage.copy_point_08().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_08().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_09().toString())){
                    cp = cp + currentMessage.copy_point_09().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_09().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_10().toString())){
                    cp = cp + currentMessage.copy_point_10().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_10().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_11().toString())){
                    cp = cp + currentMessage.copy_point_11().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_11().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_12().toString())){
                    cp = cp + currentMessage.copy_point_12().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_12().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_13().toString())){
                    cp = cp + currentMessage.copy_point_13().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_13().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_14().toString())){
                    cp = cp + currentMessage.copy_point_14().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_14().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }
                if(!sh.check_blank_data(currentMessage.copy_point_15().toString())){
                    cp = cp + currentMessage.copy_point_15().toString() + "\n";
                    copy_points.add(currentMessage.copy_point_15().toString() + "\n");
                    cnt_copy_points = cnt_copy_points + 1;
                }

                // -----show button view all hide or show----//
                if(cnt_copy_points >= 3){
                    // Three or more points show the "view more" label; fewer hide it with GONE.
                    lbl_copy_points_view_more.setVisibility(View.VISIBLE);
                }else{
                    lbl_copy_points_view_more.setVisibility(View.GONE);
                }
                // -----show button view all hide or show----//

                if(cnt_copy_points >= 3){
                    // Only the first three lines are bulleted, so an entry with 15 points shows
                    // points 01, 02 and 03. split drops the trailing empty string left by the last
                    // newline, and at least three elements exist whenever the count is three or
                    // more.
                    String[] copy_points_array = cp.split("\n");

                    // The bullet gap is 10 dp converted to pixels, so it looks the same across
                    // screen densities.
                    int bulletGapPx = (int) dp(10);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    for (int j = 0; j < 3; j++) {
                        String line = copy_points_array[j];
                        SpannableString s = new SpannableString(line);
                        s.setSpan(new BulletSpan(bulletGapPx), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(s);
                        // Newlines go only between lines, so no empty line follows the last
                        // bullet.
                        if (j < 2) ssb.append("\n");
                    }
                    txt_copy_points.setText(ssb);
                }else{
                    // With fewer than three points every line is bulleted. With none, cp is empty
                    // and split returns one empty string, giving a single empty line.
                    String[] copy_points_array = cp.split("\n");

                    int bulletGapPx = (int) dp(10);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    for (int j = 0; j < copy_points_array.length; j++) {
                        String line = copy_points_array[j];
                        SpannableString s = new SpannableString(line);
                        s.setSpan(new BulletSpan(bulletGapPx), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(s);
                        if (j < copy_points_array.length - 1) ssb.append("\n");
                    }
                    txt_copy_points.setText(ssb);
                }

                // Appends below the existing rows, which is how later pages extend the list.
                list_search.addView(itemView);
            }
        } catch (Exception ex) {
            ah.Show_Alert_Dialog("CATCH SET VIEW:" + ex.getMessage());
        }
    }

    /**
     * Converts dp to pixels using the display density; at density 2.0, dp(10) is 20.0.
     */
    private float dp(int d) {
        return getResources().getDisplayMetrics().density * d;
    }


    /**
     * Runs on every scroll; a page is requested only when the last child's bottom meets the
     * visible bottom and next_record allows it.
     */
    @Override
    public void onScrollChanged(EndlessScrollView scrollView,
                                int x, int y, int oldx, int oldy) {

        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Zero means the bottom of the content lines up with the bottom of the visible area, i.e.
        // fully scrolled down; only exactly zero counts.
        int distanceToEnd = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        if (next_record) {
            if (distanceToEnd == 0) {
                // Cleared before the request so that further scroll events at the bottom don't
                // start a second task; onPostExecute sets it again only if rows were added.
                next_record = false;
                // Offset of the next page: after a first page of 10, the next request asks for
                // offset 10.
                next_start_idx = next_start_idx + length;

                // With the service disabled, the offset still advances but next_record stays
                // false, so no further paging happens.
                if (WebService.excute_service) {
                    new search_result_list().execute();
                }
            } else {
                int count_list_chid = view.getTop();
            }

        }

    }

    /**
     * Fetches one page of search results. onPreExecute records the list size and shows a progress
     * dialog, doInBackground posts the request and parses the items into search_lst, and
     * onPostExecute renders the new range and updates the paging gate.
     */
    public class search_result_list extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        /**
         * Stays "0" unless the response is parsed; "1" means data follows and "3" leads to logout
         * in onPostExecute.
         */
        String strStatusID = "0";
        String strError = "";
        String str_product_img = "", str_profile_img = "", str_partnumber_products_img_path = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both start at the current size; after_idx is updated once the fetch ends, and an
            // unchanged value means nothing new is rendered.
            before_idx = WebService.search_list.size();
            after_idx = WebService.search_list.size();

            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> data;
            data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("action", "SearchProductPartNumber"));
            data.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            data.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            data.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            // Read from the edit text when the task runs, so every page request uses whatever text
            // the field holds at that moment.
            data.add(new BasicNameValuePair("partnumber", "" + txt_search_part_no.getText().toString().trim()));
            // offset and limit select the page from next_start_idx and length, e.g. offset 20 and
            // limit 10 for the third page.
            data.add(new BasicNameValuePair("offset", "" + next_start_idx));
            data.add(new BasicNameValuePair("limit", "" + length));

            // callApi returns raw text; the parsing below expects a JSON object with status and
            // msg and, on success, a data object.
            resultServer = jh.callApi(WebService.BASE_URL, data);

            try {
                JSONObject jsonObj = new JSONObject(resultServer);
                strStatusID = jsonObj.getString("status");
                strError = jsonObj.getString("msg");

                if (strStatusID.equals("1")) {

                    // data is read as a string and parsed again; it carries the image base paths,
                    // total_count and the list array.
                    JSONObject wsObj = new JSONObject(jsonObj.getString("data"));
                    str_product_img = wsObj.getString("product_image_path");
                    str_profile_img = wsObj.getString("profile_image_path");
                    str_partnumber_products_img_path = wsObj.getString("partnumber_products_img_path");

                    total_record = Integer.parseInt("" + wsObj.getString("total_count"));
                    JSONArray jsonArray = new JSONArray(wsObj.getString("list"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ModelSearch tmp_msg = new ModelSearch();

                        tmp_msg.mid(jsonObject.getString("mid"));
                        tmp_msg.ID(jsonObject.getString("ID"));
                        tmp_msg.partnumber(jsonObject.getString("partnumber"));
                        tmp_msg.long_description(jsonObject.getString("long_description"));
                        // The full image URL is the base path from data followed by the item's
                        // image_name.
                        tmp_msg.partnumber_products_img(str_partnumber_products_img_path + jsonObject.getString("image_name"));
                        tmp_msg.copy_point_01(jsonObject.getString("copy_point_01"));
                        tmp_msg.copy_point_02(jsonObject.getString("copy_point_02"));
                        tmp_msg.copy_point_03(jsonObject.getString("copy_point_03"));
                        tmp_msg.copy_point_04(jsonObject.getString("copy_point_04"));
                        tmp_msg.copy_point_05(jsonObject.getString("copy_point_05"));
                        tmp_msg.copy_point_06(jsonObject.getString("copy_point_06"));
                        tmp_msg.copy_point_07(jsonObject.getString("copy_point_07"));
                        tmp_msg.copy_point_08(jsonObject.getString("copy_point_08"));
                        tmp_msg.copy_point_09(jsonObject.getString("copy_point_09"));
                        tmp_msg.copy_point_10(jsonObject.getString("copy_point_10"));
                        tmp_msg.copy_point_11(jsonObject.getString("copy_point_11"));
                        tmp_msg.copy_point_12(jsonObject.getString("copy_point_12"));
                        tmp_msg.copy_point_13(jsonObject.getString("copy_point_13"));
                        tmp_msg.copy_point_14(jsonObject.getString("copy_point_14"));
                        tmp_msg.copy_point_15(jsonObject.getString("copy_point_15"));

                        // Items are appended to search_lst one by one; getString throws on a
                        // missing key, which stops parsing and keeps the items already added.
                        search_lst.add_search_lst(tmp_msg);
                    }
                }
            } catch (Exception ex) {
                // Any parse or field error is recorded here, and strStatusID keeps whatever was
                // read before the error.
                strException = "" + ex.getMessage();
            }

            return resultServer;
        }


        @Override
        protected void onPostExecute(String result) {

            // The progress dialog is closed first, whatever the outcome.
            ah.Close_Custom_Progress_Dialog();

            // Status "3" shows the server message and logs the user out through mydb.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Search.this);
            }

            // Rebinds the shared list to the accumulated list, so its size now includes the items
            // this task added.
            WebService.search_list = search_lst.get_search_lst();

            after_idx = WebService.search_list.size();

            // Example: a first page of 10 items gives before 0 and after 10, so rows 0 to 9 are
            // rendered and paging is re-enabled. A second page of 4 gives 10 to 14, rows 10 to 13
            // are added, and the checks below turn paging off.
            if (before_idx != after_idx) {
                set_data(before_idx, after_idx);
                next_record = true;
            }

            // A whole list shorter than one page means there is nothing more to fetch.
            if (WebService.search_list.size() < length) {
                next_record = false;
            }

            // A page shorter than length is treated as the last page; this includes a request that
            // added no items.
            if ((after_idx - before_idx) < length) {
                next_record = false;
            }

            // The no-records label shows only when the list has no entries after this fetch.
            if (WebService.search_list.size() > 0) {

                list_search_lbl_norecord_found.setVisibility(View.GONE);

            } else {
                list_search_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }

}
