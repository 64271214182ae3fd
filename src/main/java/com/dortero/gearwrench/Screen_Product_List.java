/*
 * Shows the products of one menu page and lets the user mark at most one of them as selected.
 * onCreate reads the "pos" extra, binds the views, sets up the menu button and then, when online,
 * empties the shared WebService.product_list and starts the product_list task. That task posts the
 * session fields and the page_id of WebService.menu at pos, and parses the reply into product_lst
 * with each product's comments. On the UI thread it then makes that list the shared one and binds
 * it to a new ProductListAdapter, which the tap handler and onResume refresh afterwards.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.basic.appbasiclibs.mylistener.RecyclerTouchListener;
import com.dortero.gearwrench.adapter.ProductListAdapter;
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

public class Screen_Product_List extends MasterBaseActivity {
    View menu_block;

    RecyclerView list_product;
    ProductListAdapter adapter;
    TextView list_product_lbl_norecord_found;
    /**
     * Collects the products parsed by the task; one instance per screen, handed over as the shared
     * list once the task finishes.
     */
    ModelProductList product_lst = new ModelProductList();

    /**
     * Index into WebService.menu; the task reads that entry's page_id, so it must name an existing
     * menu entry.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_product);
        pos = Integer.parseInt("" + getIntent().getStringExtra("pos"));
        // FindViewById has to run first because Header and Body use the views it looks up.
        FindViewById();
        Header();
        Body();
    }

    private void FindViewById() {
        menu_block = findViewById(R.id.menu_block);

        list_product_lbl_norecord_found = findViewById(R.id.list_product_lbl_norecord_found);
        list_product = findViewById(R.id.list_product);

        // Change animations are switched off so that flipping a row's selection redraws it at
        // once, without a cross-fade.
        list_product.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) list_product.getItemAnimator()).setSupportsChangeAnimations(false);
        list_product.setHasFixedSize(true);
        // A grid with a span count of 1 lays the products out as a single vertical column.
        GridLayoutManager rl = new GridLayoutManager(mContext, 1);
        list_product.setLayoutManager(rl);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        list_product.addItemDecoration(dividerItemDecoration);


        // Setting a new animator drops the earlier change-animation setting, so the check below
        // switches it off again on the new one.
        list_product.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemAnimator animator = list_product.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        list_product.addOnItemTouchListener(new RecyclerTouchListener(mContext, list_product, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // Toggle the tapped item and deselect all others
                    for (int i = 0; i < WebService.product_list.size(); i++) {
                        // With three rows all at "0", tapping row 1 sets it to "1" and the others
                        // to "0"; tapping row 1 again sets it back to "0", so no row is selected.
                        if (i == position) {
                            Log.d("TAG", "" + WebService.product_list.get(i).is_selected());
                            if (WebService.product_list.get(i).is_selected().equals("0")) {
                                WebService.product_list.get(i).is_selected("1");
                            } else {
                                WebService.product_list.get(i).is_selected("0");
                            }
                        } else {
                            WebService.product_list.get(i).is_selected("0");
                        }
                    }

                    // Every row is refreshed, not just the tapped one, because the loop may have
                    // cleared a selection on any other row.
                    adapter.notifyItemRangeChanged(0, WebService.product_list.size());
                } catch (Exception e) {
                    // Any exception raised while walking the shared list or notifying the adapter
                    // is shown in a dialog, prefixed with CATCH:.
                    ah.Show_Alert_Dialog("CATCH:" + e.getMessage());
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    public void Header() {
        menu_block.setVisibility(View.VISIBLE);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Menu.class);
                // CLEAR_TOP finishes the activities above an existing Screen_Menu in the task and
                // brings that instance forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
    }

    private void Body() {
        if (uf.chkinternet()) {
            // Clearing first means onResume, which runs right after onCreate and before the task
            // sets adapter, sees a size of 0 and skips the refresh.
            WebService.product_list.clear();
            new product_list().execute();
        } else {
            // Offline, no task runs, so no adapter is set and the no-record label keeps the
            // visibility given by the layout.
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The size check stops the refresh from running while adapter is still unset. After
            // that, it redraws every row from the current state of the shared list.
            if (WebService.product_list.size() > 0) {
                adapter.notifyItemRangeChanged(0, WebService.product_list.size());
            }
        } catch (Exception e) {
            ah.Show_Alert_Dialog("" + e.getMessage());
        }

    }

    public class product_list extends AsyncTask<String, String, String> {
        /**
         * The status defaults to "0", so a reply that can't be parsed takes neither the success
         * path nor the logout path.
         */
        String resultServer = "", strException = "", strStatusID = "0", strError = "", str_product_img = "", str_profile_img = "";
        int total = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            /** Getting Data **/
            nvp.add(new BasicNameValuePair("action", "GetSingleMenuItem"));
            nvp.add(new BasicNameValuePair("token", WebService.user_login_token + ""));
            nvp.add(new BasicNameValuePair("uid", WebService.user_id + ""));
            nvp.add(new BasicNameValuePair("role", WebService.user_login_type + ""));
            // Concatenating with "" sends the page id as text.
            nvp.add(new BasicNameValuePair("page_id", "" + WebService.menu.get(pos).page_id()));

            // The network call runs here, on the background thread, and returns the raw reply text
            // that is parsed below.
            resultServer = jh.callApi(WebService.BASE_URL, nvp);
            try {
                JSONObject jsonObj = new JSONObject(resultServer);
                strStatusID = jsonObj.getString("status");
                strError = jsonObj.getString("msg");

                // Only status "1" is parsed into products; any other status leaves product_lst
                // empty.
                if (strStatusID.equals("1")) {
                    // getString returns a nested object as JSON text, which is then parsed again
                    // into its own object.
                    JSONObject json_data = new JSONObject(jsonObj.getString("data"));
                    str_product_img = json_data.getString("product_image_path");
                    str_profile_img = json_data.getString("profile_image_path");


                    JSONObject json_page_detail = new JSONObject(json_data.getString("page_detail"));
                    JSONArray jr_product = new JSONArray(json_page_detail.getString("product_list"));
                    for (int i = 0; i < jr_product.length(); i++) {
                        JSONObject json_product = jr_product.getJSONObject(i);
                        ModelProduct product = new ModelProduct();
                        product.product_id(json_product.getString("id"));
                        product.product_name(json_product.getString("product_title"));
                        product.product_code(json_product.getString("product_code"));
                        // The product image is the shared base path joined with the file name, for
                        // example "img/p/" + "12.png" gives "img/p/12.png".
                        product.product_img(str_product_img + json_product.getString("product_image"));
                        product.product_datetime(json_product.getString("datetime"));
                        product.product_datetime_ago(json_product.getString("datetime_ago"));
                        // Every product starts unselected, which the tap handler's toggle depends
                        // on.
                        product.is_selected("0");

                        JSONArray jr_comment = new JSONArray(json_product.getString("comments"));
                        for (int j = 0; j < jr_comment.length(); j++) {
                            JSONObject json_comment = jr_comment.getJSONObject(j);
                            ModelComments comment = new ModelComments();
                            comment.comment_id(json_comment.getString("comment_id"));
                            comment.comment(json_comment.getString("comment"));
                            comment.datetime(json_comment.getString("datetime"));
                            comment.datetime_ago(json_comment.getString("datetime_ago"));

                            JSONObject json_user = new JSONObject(json_comment.getString("user"));
                            comment.first_name(json_user.getString("first_name"));
                            comment.last_name(json_user.getString("last_name"));
                            // Commenter images are built the same way, from the profile base path
                            // plus the file name.
                            comment.profile_image(str_profile_img + json_user.getString("profile_image"));

                            product.comment_list(comment);
                        }
                        product_lst.add_product_lst(product);
                    }
                }

            } catch (Exception e) {
                // A missing key or malformed JSON stops parsing at that point; products already
                // added to product_lst are kept and still bound.
                strException = "" + e.getMessage();
            }
            return resultServer;
        }

        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // Status "3" shows the server message and then logs out. The list below is still
            // bound, empty. A failed call or an unreadable reply shows its error.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Product_List.this);
            } else if (!strException.equals("")) {
                ah.alert(strException);
            }

            // The adapter, the tap handler and onResume all work on this one list object, so
            // selection changes made through WebService.product_list show up in the rows.
            WebService.product_list = product_lst.get_product_lst();
            adapter = new ProductListAdapter(WebService.product_list, mContext, list_product);
            list_product.setAdapter(adapter);

            // The no-record label is shown only when parsing produced no products, whether the
            // reply was empty, had a non-success status or failed.
            if (WebService.product_list.size() > 0) {
                list_product_lbl_norecord_found.setVisibility(View.GONE);
            } else {
                list_product_lbl_norecord_found.setVisibility(View.VISIBLE);
            }
        }

    }

}
