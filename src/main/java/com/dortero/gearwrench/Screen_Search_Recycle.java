/*
 * Searches products by part number and shows the matches as a paged list in a RecyclerView,
 * loading more pages as the user scrolls. A tap on the search button checks the input and the
 * connection, then populateData resets the paging state and runs search_result_list_1 for the
 * first page. That task's load-more listener later runs search_result_list_2 for each further
 * page. Both tasks post the same request with an offset and limit, parse the JSON reply into
 * ModelSearch rows off the main thread, and add them to the list shared through
 * WebService.search_list and search_lst, using a null entry as a loading row. The paging fields
 * are shared state that the tasks read and update in turn.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortero.gearwrench.adapter.SearchAdapter;
import com.dortero.gearwrench.model.ModelSearch;
import com.dortero.gearwrench.model.ModelSearchList;
import com.dortero.gearwrench.utils.FloatingHintEditText;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Search_Recycle extends MasterBaseActivity implements SearchAdapter.AcceptRejectAdapterListener {

    /**
     * Its list becomes WebService.search_list once the first-page task starts, and both page tasks
     * append their parsed rows to the list it returns.
     */
    ModelSearchList search_lst = new ModelSearchList();

    View menu_block;
    ImageView img_menu;

    FloatingHintEditText txt_search_part_no;
    Button btn_search;
    TextView list_search_lbl_norecord_found;
    RecyclerView list_search;
    SearchAdapter list_search_adapter;

    /**
     * Whether another page may exist. It is set from the size of the page the server returned, and
     * the load-more listener checks it before starting search_result_list_2.
     */
    boolean next_record = true;
    /**
     * Offset sent to the server. It starts at 0 and grows by length on each load-more, so the
     * third page asks for offset 20.
     */
    int next_start_idx = 0;
    /**
     * before_idx and after_idx hold the list size before and after a page is added. Their
     * difference is the number of rows inserted, which drives both the insert notification and the
     * last-page test.
     */
    int before_idx = 0;
    int after_idx = 0;
    /**
     * Page size sent as limit. A page shorter than this marks the end of the results.
     */
    int length = 10;
    /**
     * Index of the null loading row that search_result_list_2 appends, kept so onPostExecute
     * removes that exact entry.
     */
    int loading_pos = 0;
    /**
     * Total match count parsed from the server's total_count and passed to the adapter after the
     * first page.
     */
    int total_record = 0;

    /**
     * The steps must run in this order: the views have to be found before Header and Body attach
     * listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.screen_search_recycle);
        FindViewById();
        Header();
        Body();
    }

    private void FindViewById() {
        menu_block = findViewById(R.id.menu_block);
        img_menu = findViewById(R.id.img_menu);

        // Points the shared WebService badge fields at this screen's views, so any code that
        // writes through those static fields updates the badge shown here.
        WebService.msg_block_unread_count = findViewById(R.id.msg_block_unread_count);
        WebService.txt_unread_msg_count = findViewById(R.id.txt_unread_msg_count);

        txt_search_part_no = findViewById(R.id.txt_search_part_no);
        btn_search = findViewById(R.id.btn_search);
        list_search_lbl_norecord_found = findViewById(R.id.list_search_lbl_norecord_found);
        list_search = findViewById(R.id.list_search);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        list_search.setLayoutManager(llm);
        // Turning off change animations makes item change notifications rebind rows in place
        // without the default cross-fade.
        final RecyclerView.ItemAnimator animator = list_search.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Wires the menu button and the unread-message badge, then shows the current unread count.
     */
    public void Header() {
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Menu.class);
                // If Screen_Menu is already in this task, the activities above it are closed
                // instead of another copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Login types i and p keep the badge invisible, though it still takes space; every other
        // type sees it.
        if (WebService.user_login_type.equals("i") || WebService.user_login_type.equals("p")) {
            WebService.msg_block_unread_count.setVisibility(View.INVISIBLE);
        } else {
            WebService.msg_block_unread_count.setVisibility(View.VISIBLE);
        }

        WebService.msg_block_unread_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type d opens the dealer message screen and type t opens the technician one.
                if (WebService.user_login_type.equals("d")) {
                    intent = new Intent(mContext, Screen_Messages_Dealer.class);
                } else if (WebService.user_login_type.equals("t")) {
                    intent = new Intent(mContext, Screen_Messages_Technician.class);
                }
                startActivity(intent);
            }
        });
        // The count is turned into a string and parsed, so a non-numeric value throws
        // NumberFormatException here. A count of zero or less removes the count text from the
        // layout.
        if (Integer.parseInt(WebService.total_msg_count + "") > 0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else {
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the paging fields and empties the shared list, the same reset populateData performs,
     * but leaves the adapter, the RecyclerView and loading_pos untouched.
     */
    public void clear_data() {
        next_record = true;
        next_start_idx = 0;
        before_idx = 0;
        after_idx = 0;
        length = 10;
        total_record = 0;
        WebService.search_list.clear();
    }

    public void Body() {
        try {
            // The search button is wired only when WebService.excute_service is true; otherwise
            // tapping it does nothing.
            if (WebService.excute_service) {
                btn_search.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A blank part number is rejected before the connection is checked.
                        if (sh.check_blank_data(txt_search_part_no.getText().toString())) {
                            ah.alert("Part number can not be blank.");
                        } else if (uf.chkinternet()) {
                            populateData();
                        } else {
                            ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a fresh search. It detaches the old adapter and its scroll listeners, resets paging
     * to offset 0 with pages of 10, installs an empty adapter and then runs the first-page task.
     */
    private void populateData() {
        if (list_search != null) {
            list_search.setAdapter(null);
            list_search.clearOnScrollListeners();   // each old adapter's load-more listener
        }
        // Paging must restart here because the load-more listener only ever adds to
        // next_start_idx. Without this reset, a new search would begin at the previous search's
        // offset.
        next_record = true;
        total_record = 0;
        before_idx = 0;
        after_idx = 0;
        next_start_idx = 0;
        length = 10;
        WebService.search_list.clear();
        list_search.removeAllViewsInLayout();
        list_search_adapter = new SearchAdapter(WebService.search_list, mContext, act, list_search, this);
        list_search.setAdapter(list_search_adapter);
        list_search_adapter.clear();
        if (list_search_adapter != null) {
            list_search_adapter.notifyDataSetChanged();
        }
        if (uf.chkinternet()) {
            new search_result_list_1().execute();
        } else {
            ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
        }
    }


    /**
     * First-page task. It shows a loading row and a progress dialog, fetches one page in the
     * background, then adds the rows and installs the load-more listener that chains
     * search_result_list_2.
     */
    public class search_result_list_1 extends AsyncTask<String, String, String> {

        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        String str_product_img = "";
        String str_profile_img = "";
        String str_partnumber_products_img_path = "";
        int total = 0;
        // The page's rows, handed to the adapter's list on the main thread in onPostExecute.
        ArrayList<ModelSearch> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both indexes are taken before the loading row is added, so if no rows arrive,
            // before_idx equals after_idx and no insert is announced.
            before_idx = WebService.search_list.size();
            after_idx = WebService.search_list.size();
            // null entry shows the loading row until results arrive
            search_lst.add_search_lst(null);
            // From here on the adapter and WebService.search_list use the list held by search_lst.
            // onPostExecute adds the page's rows to that list.
            WebService.search_list = search_lst.get_search_lst();
            // A new adapter is bound to the list that now holds the loading row, so the
            // placeholder shows while the request runs.
            list_search_adapter = new SearchAdapter(WebService.search_list, mContext, act, list_search, Screen_Search_Recycle.this);
            list_search.setAdapter(list_search_adapter);
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Posts the search with the session token, user id, role, trimmed part number, offset
            // and limit. The same body is built for every page.
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("action", "SearchProductPartNumber"));
            parameters.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            parameters.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            parameters.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            parameters.add(new BasicNameValuePair("partnumber", "" + txt_search_part_no.getText().toString().trim()));
            parameters.add(new BasicNameValuePair("offset", "" + next_start_idx));
            parameters.add(new BasicNameValuePair("limit", "" + length));
            resultServer = jh.callApi(WebService.BASE_URL, parameters);
            try {
                // Only status 1 carries data. A reply that is not JSON leaves the status at 0,
                // with the message kept in strException.
                JSONObject object = new JSONObject(resultServer);
                strStatusID = object.getString("status");
                strError = object.getString("msg");
                if (strStatusID.equals("1")) {
                    JSONObject dataObject = new JSONObject(object.getString("data"));
                    str_product_img = dataObject.getString("product_image_path");
                    str_profile_img = dataObject.getString("profile_image_path");
                    str_partnumber_products_img_path = dataObject.getString("partnumber_products_img_path");
                    // total_record and next_record belong to the activity and are written from
                    // this worker thread; onPostExecute reads them after the task finishes.
                    total_record = Integer.parseInt(dataObject.getString("total_count") + "");
                    JSONArray listArray = new JSONArray(dataObject.getString("list"));
                    // With length 10, a page of 10 keeps next_record true, and a page of 0 to 9
                    // sets it false, so the listener stops asking.
                    if (listArray.length() >= length) {
                        next_record = true;
                    } else if (listArray.length() > 0) {
                        if (listArray.length() < length) {
                            next_record = false;
                        }
                    } else {
                        next_record = false;
                    }
                    // If a row lacks one of these keys, getString throws and the loop stops, but
                    // rows parsed before it stay in rows and are still shown.
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject temp = listArray.getJSONObject(i);
                        ModelSearch model = new ModelSearch();
                        model.mid(temp.getString("mid"));
                        model.ID(temp.getString("ID"));
                        model.partnumber(temp.getString("partnumber"));
                        model.long_description(temp.getString("long_description"));
                        // The image URL is the server-supplied base path joined with the row's
                        // image_name.
                        model.partnumber_products_img(str_partnumber_products_img_path + temp.getString("image_name"));
                        model.copy_point_01(temp.getString("copy_point_01"));
                        model.copy_point_02(temp.getString("copy_point_02"));
                        model.copy_point_03(temp.getString("copy_point_03"));
                        model.copy_point_04(temp.getString("copy_point_04"));
                        model.copy_point_05(temp.getString("copy_point_05"));
                        model.copy_point_06(temp.getString("copy_point_06"));
                        model.copy_point_07(temp.getString("copy_point_07"));
                        model.copy_point_08(temp.getString("copy_point_08"));
                        model.copy_point_09(temp.getString("copy_point_09"));
                        model.copy_point_10(temp.getString("copy_point_10"));
                        model.copy_point_11(temp.getString("copy_point_11"));
                        model.copy_point_12(temp.getString("copy_point_12"));
                        model.copy_point_13(temp.getString("copy_point_13"));
                        model.copy_point_14(temp.getString("copy_point_14"));
                        model.copy_point_15(temp.getString("copy_point_15"));

                        rows.add(model);
                    }
                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return resultServer;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog closes on every outcome, including a failed parse.
            ah.Close_Custom_Progress_Dialog();
            // Status 3 shows the server's message and logs the user out. The rest of the method
            // still runs, so the loading row is removed either way.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Search_Recycle.this);
            }
            // Rows are appended after the null loading row, then index 0, where that row sits, is
            // removed. Example: an empty list becomes [null, r0..r9] of size 11, then [r0..r9] of
            // size 10.
            search_lst.get_search_lst().addAll(rows);
            WebService.search_list.remove(0);
            list_search_adapter.notifyItemRemoved(0);
            // after_idx - before_idx is the number of new rows, 10 in the example above, so the
            // range starting at 0 with 10 items is announced.
            after_idx = WebService.search_list.size();
            list_search_adapter.setTotalRecords(total_record);
            // Either check ends paging: fewer than length rows in the whole list, or fewer than
            // length rows added by this page, as with a first page of 4 rows.
            if (WebService.search_list.size() < length) {
                next_record = false;
            }
            if ((after_idx - before_idx) < length) {
                next_record = false;
            }
            // When no rows arrived, no load-more listener is set, so scrolling cannot request
            // another page.
            if (before_idx != after_idx) {
                list_search_adapter.notifyItemRangeInserted(before_idx, after_idx - before_idx);
                list_search_adapter.setLoaded();
                // Each call advances the offset by one page and starts search_result_list_2, but
                // only while next_record is true.
                list_search_adapter.setOnLoadMoreListener(new SearchAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        if (next_record) {
                            next_start_idx += length;
                            new search_result_list_2().execute();
                        }
                    }
                });
            }
            // The no-record label shows when the list ends up empty, as after a reply with a
            // status other than 1 or an empty page.
            if (WebService.search_list.size() > 0) {
                list_search_lbl_norecord_found.setVisibility(View.GONE);
            } else {
                list_search_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callbacks required by AcceptRejectAdapterListener; this screen takes no action on either.
     */
    @Override
    public void onClickViewMore(int position) {

    }

    @Override
    public void onClickViewBanner(int position) {

    }

    /**
     * Next-page task. It appends a loading row to the end of the current list, fetches the page at
     * next_start_idx and replaces the loading row with the new rows, reusing the adapter and
     * load-more listener set up by search_result_list_1.
     */
    public class search_result_list_2 extends AsyncTask<String, String, String> {

        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        String str_product_img = "";
        String str_profile_img = "";
        String str_partnumber_products_img_path = "";
        int total = 0;
        // The page's rows, handed to the adapter's list on the main thread in onPostExecute.
        ArrayList<ModelSearch> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Example: with 10 rows shown, both indexes are 10, the null goes at index 10, and
            // loading_pos records 10.
            before_idx = WebService.search_list.size();
            after_idx = WebService.search_list.size();
            // null entry shows the loading row at the end of the list
            WebService.search_list.add(null);
            list_search_adapter.notifyItemInserted(WebService.search_list.size() - 1);
            loading_pos = (WebService.search_list.size() - 1);
            ah.Show_Custom_Progress_Dialog();
        }

        /**
         * Request and parsing match search_result_list_1; only the list handling before and after
         * differs.
         */
        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("action", "SearchProductPartNumber"));
            parameters.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            parameters.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            parameters.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            parameters.add(new BasicNameValuePair("partnumber", "" + txt_search_part_no.getText().toString().trim()));
            parameters.add(new BasicNameValuePair("offset", "" + next_start_idx));
            parameters.add(new BasicNameValuePair("limit", "" + length));
            resultServer = jh.callApi(WebService.BASE_URL, parameters);
            try {
                JSONObject object = new JSONObject(resultServer);
                strStatusID = object.getString("status");
                strError = object.getString("msg");
                if (strStatusID.equals("1")) {
                    JSONObject dataObject = new JSONObject(object.getString("data"));
                    str_product_img = dataObject.getString("product_image_path");
                    str_profile_img = dataObject.getString("profile_image_path");
                    str_partnumber_products_img_path = dataObject.getString("partnumber_products_img_path");
                    total_record = Integer.parseInt(dataObject.getString("total_count") + "");
                    JSONArray listArray = new JSONArray(dataObject.getString("list"));
                    if (listArray.length() >= length) {
                        next_record = true;
                    } else if (listArray.length() > 0) {
                        if (listArray.length() < length) {
                            next_record = false;
                        }
                    } else {
                        next_record = false;
                    }
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject temp = listArray.getJSONObject(i);
                        ModelSearch model = new ModelSearch();
                        model.mid(temp.getString("mid"));
                        model.ID(temp.getString("ID"));
                        model.partnumber(temp.getString("partnumber"));
                        model.long_description(temp.getString("long_description"));
                        model.partnumber_products_img(str_partnumber_products_img_path + temp.getString("image_name"));
                        model.copy_point_01(temp.getString("copy_point_01"));
                        model.copy_point_02(temp.getString("copy_point_02"));
                        model.copy_point_03(temp.getString("copy_point_03"));
                        model.copy_point_04(temp.getString("copy_point_04"));
                        model.copy_point_05(temp.getString("copy_point_05"));
                        model.copy_point_06(temp.getString("copy_point_06"));
                        model.copy_point_07(temp.getString("copy_point_07"));
                        model.copy_point_08(temp.getString("copy_point_08"));
                        model.copy_point_09(temp.getString("copy_point_09"));
                        model.copy_point_10(temp.getString("copy_point_10"));
                        model.copy_point_11(temp.getString("copy_point_11"));
                        model.copy_point_12(temp.getString("copy_point_12"));
                        model.copy_point_13(temp.getString("copy_point_13"));
                        model.copy_point_14(temp.getString("copy_point_14"));
                        model.copy_point_15(temp.getString("copy_point_15"));

                        rows.add(model);
                    }
                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return resultServer;
        }

        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Search_Recycle.this);
            }
            // Rows land after the loading row. With 4 new rows the list is [r0..r9, null, s0..s3]
            // of size 15, and removing loading_pos 10 leaves 14 rows, with the new ones at 10 to
            // 13.
            search_lst.get_search_lst().addAll(rows);
            // WebService.search_list is pointed at search_lst's list again before the removal, so
            // the removal and the size read below both act on the list the rows went into.
            WebService.search_list = search_lst.get_search_lst();
            WebService.search_list.remove(loading_pos);
            list_search_adapter.notifyItemRemoved(loading_pos);
            after_idx = WebService.search_list.size();
            // In the 4-row example, 14 - 10 = 4 is below length, so next_record turns false and
            // later scrolls stop requesting pages.
            if ((after_idx - before_idx) < length) {
                next_record = false;
            }
            // In the example, rows 10 to 13 are announced as inserted. setLoaded is then called,
            // and notifyDataSetChanged rebinds every row.
            if (before_idx != after_idx) {
                list_search_adapter.notifyItemRangeInserted(before_idx, after_idx - before_idx);
                list_search_adapter.setLoaded();
                list_search_adapter.notifyDataSetChanged();
            }
        }
    }
}
