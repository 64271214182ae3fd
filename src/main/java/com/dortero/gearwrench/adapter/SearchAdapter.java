/*
 * Binds search results to RecyclerView rows: a non-null entry becomes a product row and a null
 * entry becomes a loading row with a progress bar. Each product row loads its image through Glide,
 * shows the part number and long description, and builds a bulleted list from up to fifteen
 * optional text points. It shows at most three of them, and a "view more" label appears once there
 * are three or more. A scroll listener attached in the constructor asks the load-more listener for
 * the next page when the last item comes into view, then stays quiet until setLoaded() clears the
 * loading flag. Loading rows appear only where the caller puts null into the shared list.
 */
package com.dortero.gearwrench.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.MaterialProgressBar;
import com.basic.appbasiclibs.utils.Alert_Helper;
import com.basic.appbasiclibs.utils.Bitmap_Helper;
import com.basic.appbasiclibs.utils.Date_Helper;
import com.basic.appbasiclibs.utils.String_Helper;
import com.basic.appbasiclibs.utils.Utility_Function;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.model.ModelSearch;
import com.dortero.gearwrench.utils.DB_Helper;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAdapter extends RecyclerView.Adapter {
    Context mContext;
    /**
     * The two view types returned by getItemViewType; onCreateViewHolder picks the row layout by
     * comparing against VIEW_ITEM, so any other value gets the loading layout.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    LinearLayoutManager linearLayoutManager;

    int total_records,visibleItems,totalItems,pastVisibleItems;
    int  visibleCount,totalCount,firstVisibleItemIndex;

    boolean stop=false;

    private OnLoadMoreListener onLoadMoreListener;
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount, visibleItemCount;
    /**
     * Starts true, so scrolling requests nothing until setLoaded() has been called at least once.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    private boolean loadingFlag = true;

    RecyclerView recyclerView;
    /**
     * The caller's list is kept by reference, not copied, so changes made through the caller and
     * through clear() act on the same list.
     */
    private ArrayList<ModelSearch> searchList;
    Alert_Helper ah;
    String_Helper sh;
    Utility_Function uf;
    Bitmap_Helper bh;
    DB_Helper mydb;
    Activity act;
    Date_Helper dth;

    HashMap<Integer, MyViewHolder> holderlist;

    AcceptRejectAdapterListener mListener;

    public SearchAdapter(ArrayList<ModelSearch> searchList, Context mContext, Activity act,RecyclerView recyclerView, AcceptRejectAdapterListener listener) {
        this.searchList = searchList;
        this.mContext = mContext;
        this.act = act;
        this.recyclerView = recyclerView;
        this.mListener = listener;

        ah = new Alert_Helper(mContext);
        sh = new String_Helper(mContext);
        uf = new Utility_Function(mContext);
        bh = new Bitmap_Helper(mContext);
        mydb = new DB_Helper(mContext,act);

        dth = new Date_Helper();
        mydb.GET_LOGIN_USER_DETAILS();

        holderlist = new HashMap<Integer, MyViewHolder>();
        holderlist.clear();

        // Load-more is wired only when the layout manager is a LinearLayoutManager
        // (GridLayoutManager counts, being a subclass); with any other manager onLoadMore is never
        // called from here and linearLayoutManager stays null.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // These locals shadow the fields of the same names, so the fields are not
                    // updated by scrolling.
                    int visibleCount = linearLayoutManager.getChildCount();
                    int totalCount = linearLayoutManager.getItemCount();
                    int firstVisibleItemIndex = linearLayoutManager.findFirstVisibleItemPosition();
                    Log.d("VISIBLE",visibleCount+"@"+firstVisibleItemIndex+"="+totalCount);
                    // Example: 5 children shown starting at index 15 of 20 items gives 5 + 15 >=
                    // 20, so onLoadMore runs once and loading turns true; later scroll events do
                    // nothing until setLoaded(). The test ignores dy, so it can fire on any scroll
                    // event in either direction.
                    if (!loading
                            && (visibleCount + firstVisibleItemIndex) >= totalCount) {
                        if (onLoadMoreListener != null)
                            onLoadMoreListener.onLoadMore();
                        // Set even when no listener is registered, so a listener added later still
                        // waits for setLoaded() before it is called.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Empties the shared list by removing index 0 size times, then sends one range-removed notice
     * covering positions 0 to size - 1; an empty list sends no notice at all.
     */
    public void clear() {
        int size = searchList.size();
        if(size>0) {
            for (int i = 0; i < size; i++) {
                searchList.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * A null entry marks the loading row; anything else is a product row. The position must lie
     * inside the list, since get() is called unchecked.
     */
    @Override

    public int getItemViewType(int positions) {
        int viewpos;
        if(searchList.get(positions) != null) viewpos = VIEW_ITEM;
        else viewpos = VIEW_PROG;
        return viewpos;
    }

    /**
     * Holds the views of one product row, looked up once when the row is created so binding can
     * reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView img_search_product;
        TextView txt_search_part_no,txt_long_desc,txt_copy_points,lbl_copy_points_view_more;
        public MyViewHolder(View view) {
            super(view);
            img_search_product = view.findViewById(R.id.img_search_product);
            txt_search_part_no = view.findViewById(R.id.txt_search_part_no);
            txt_long_desc = view.findViewById(R.id.txt_long_desc);
            txt_copy_points = view.findViewById(R.id.txt_copy_points);
            lbl_copy_points_view_more = view.findViewById(R.id.lbl_copy_points_view_more);
        }
    }

    @Override
    public int getItemCount() {
        return searchList.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Re-arms the scroll trigger; it has to be called after each page is delivered, and once
     * before the first scroll-driven load.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Stored and returned only; nothing shown here reads it when deciding whether to load more.
     */
    public void setTotalRecords(int total_records) {
        this.total_records = total_records;
    }

    public int getTotalRecords() {
        return this.total_records ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_search_row_item_design, parent, false);
            // The parent handed in by RecyclerView is the RecyclerView itself, so the field is
            // overwritten with that same list.
            recyclerView = (RecyclerView) parent;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Forces the row to the parent's current width whatever width the layout file sets.
            layoutParams.width = parent.getWidth() * 1;
            view.setLayoutParams(layoutParams);

            return new MyViewHolder(view);

        }else{

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading,parent, false);
            return new ProgressViewHolder(view);

        }
    }

    /**
     * Holds the loading row's progress bar from item_loading.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public MaterialProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progress_wheel);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A holder that is not a MyViewHolder is the loading row, and it is bound with its
        // progress bar shown.
        if(holder instanceof MyViewHolder) {
            final MyViewHolder holderView = (MyViewHolder)holder;

            // Only reached for non-null entries, since a null entry gets a ProgressViewHolder.
            ModelSearch tmp_search = searchList.get(position);

            // The bitmap is set from the Glide callback. The target is tied to the row's
            // ImageView, so binding the row again cancels its earlier request and shows the
            // placeholder.
            BitmapImageViewTarget target = new BitmapImageViewTarget(holderView.img_search_product) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    holderView.img_search_product.setImageBitmap(resource);
                }
            };
            Glide.with(mContext)
                    .load(tmp_search.partnumber_products_img())
                    .asBitmap()
                    .placeholder(R.drawable.ic_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(target);
            holderView.txt_search_part_no.setText(tmp_search.partnumber());
            holderView.txt_long_desc.setText(tmp_search.long_description());

            final ArrayList<String> copy_point_list = new ArrayList<String>();
            copy_point_list.clear();

            // Blank points, as judged by check_blank_data, are skipped, and the order runs from 01
            // to 15. Example: only points 01, 04 and 09 filled gives result "a\nb\nc\n" and
            // total_point 3.
            String result = "";
            int total_point = 0;

            if (!sh.check_blank_data(tmp_search.copy_point_01().toString())) {
                result = result + tmp_search.copy_point_01().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_01().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_02().toString())) {
                result = result + tmp_search.copy_point_02().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_02().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_03().toString())) {
                result = result + tmp_search.copy_point_03().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_03().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_04().toString())) {
                result = result + tmp_search.copy_point_04().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_04().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_05().toString())) {
                result = result + tmp_search.copy_point_05().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_05().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_06().toString())) {
                result = result + tmp_search.copy_point_06().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_06().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_07().toString())) {
                result = result + tmp_search.copy_point_07().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_07().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_08().toString())) {
                result = result + tmp_search.copy_point_08().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_08().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_09().toString())) {
                result = result + tmp_search.copy_point_09().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_09().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_10().toString())) {
                result = result + tmp_search.copy_point_10().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_10().toString() + "\n");
                total_point = total_point + 1;
            }

            if (!sh.check_blank_data(tmp_search.copy_point_11().toString())) {
                result = result + tmp_search.copy_point_11().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_11().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_12().toString())) {
                result = result + tmp_search.copy_point_12().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_12().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_13().toString())) {
                result = result + tmp_search.copy_point_13().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_13().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_14().toString())) {
                result = result + tmp_search.copy_point_14().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_14().toString() + "\n");
                total_point = total_point + 1;
            }
            if (!sh.check_blank_data(tmp_search.copy_point_15().toString())) {
                result = result + tmp_search.copy_point_15().toString() + "\n";
                copy_point_list.add(tmp_search.copy_point_15().toString() + "\n");
                total_point = total_point + 1;
            }


            // Exactly three points also shows the label.
            if (total_point >= 3) {
                holderView.lbl_copy_points_view_more.setVisibility(View.VISIBLE);
            } else {
                holderView.lbl_copy_points_view_more.setVisibility(View.GONE);
            }

            // Show at most the first three points as a bulleted list
            if (total_point >= 3) {
                // split drops the trailing empty string, so "a\nb\nc\nd\n" yields four elements
                // and the loop takes the first three. A newline goes only between bullets, never
                // after the last.
                String[] split_string = result.split("\n");
                // A 10dp gap between bullet and text, converted to pixels: at density 2.0 this is
                // 20 px.
                int gap_width = (int) dp(10);
                int total_split_string = 3;
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                for (int j_bullet = 0; j_bullet < total_split_string; j_bullet++) {
                    String line = split_string[j_bullet];
                    SpannableString line_span = new SpannableString(line);
                    line_span.setSpan(new BulletSpan(gap_width), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(line_span);
                    if ((j_bullet + 1) < total_split_string) {
                        ssb.append("\n");
                    }
                }
                holderView.txt_copy_points.setText(ssb);
            } else {
                // Fewer than three points: every split line is bulleted. With no points result is
                // empty, split returns one empty string, and the text becomes a single empty line
                // carrying a zero-length span.
                String[] split_string = result.split("\n");
                int gap_width = (int) dp(10);
                int total_split_string = split_string.length;
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                for (int j_bullet = 0; j_bullet < total_split_string; j_bullet++) {
                    String line = split_string[j_bullet];
                    SpannableString line_span = new SpannableString(line);
                    line_span.setSpan(new BulletSpan(gap_width), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(line_span);
                    if ((j_bullet + 1) < total_split_string) {
                        ssb.append("\n");
                    }
                }
                holderView.txt_copy_points.setText(ssb);
            }

        }
        else{
            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts dp to pixels with the display density; 10 at density 3.0 gives 30.0.
     */
    private float dp(int value) {
        return mContext.getResources().getDisplayMetrics().density * value;
    }


    /**
     * The id is just the position, so an item's id changes whenever items ahead of it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called from the scroll listener when the end of the list is reached and no load is pending.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface AcceptRejectAdapterListener {
        public void onClickViewMore(int index);
        public void onClickViewBanner(int index);

    }

}
