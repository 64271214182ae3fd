/*
 * Shows events in a grid and asks for more when the user scrolls near the end. The constructor
 * takes the list and sets a span rule so a null entry fills a whole row. It also hooks a scroll
 * listener that fires the load-more callback once and then sets a loading flag, which the caller
 * clears with setLoaded after adding results. getItemViewType reads null entries as progress rows,
 * and onCreateViewHolder and onBindViewHolder build and fill the matching holder.
 */
package com.dortero.gearwrench.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.basic.appbasiclibs.mylistener.OnLoadMoreListener;
import com.basic.appbasiclibs.utils.Date_Helper;
import com.basic.appbasiclibs.utils.String_Helper;
import com.basic.appbasiclibs.utils.Utility_Function;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.model.ModelEvent;

import java.util.List;

/**
 * Grid of events with endless scrolling. A null entry in eventList marks a progress footer row
 * rather than an event.
 */
public class EventListAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference, so appending to or removing from it changes what the
     * grid shows once the adapter is notified.
     */
    private List<ModelEvent> eventList;
    Context mContext;
    Utility_Function utilityFunction;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * How close, in items, the last visible position must come to the end of the list before more
     * are requested.
     */
    private int visibleThreshold = 3;
    /**
     * Set when a load is requested and cleared only by setLoaded, so one request is made per batch
     * however often the scroll listener runs.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    String_Helper stringHelper;
    private GridLayoutManager mManager;

    private int lastVisibleItem, totalItemCount;

    RecyclerView recyclerView;


    public EventListAdapter() {
    }

    /**
     * The RecyclerView must already have a GridLayoutManager, and context must be an Activity;
     * otherwise the casts here throw ClassCastException.
     */
    public EventListAdapter(List<ModelEvent> event_list, Context context, RecyclerView recyclerView) {

        this.eventList = event_list;
        this.mContext = context;
        this.recyclerView = recyclerView;
        utilityFunction = new Utility_Function(mContext);
        mManager = (GridLayoutManager) recyclerView.getLayoutManager();
        stringHelper = new String_Helper(mContext, (Activity) mContext);
        mManager = (GridLayoutManager) recyclerView.getLayoutManager();

        // With a span count of 2, each event takes one cell while the progress row takes both, so
        // the spinner sits alone on its own row.
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == VIEW_PROG ? mManager.getSpanCount() : 1;
            }
        });

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and the last visible at position 17, 20 <= 17 + 3 holds, so a
                    // downward scroll (dy > 0) starts a load; scrolling up never triggers one.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && dy > 0) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so nothing further is requested
                        // until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return eventList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_event_row_item_design, parent, false);

            return new EventListAdapter.MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_progressbar, parent, false);

            return new EventListAdapter.ProgressViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders come only from onCreateViewHolder, so anything other than an event row is a
        // progress row.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myHolder = (MyViewHolder) holder;
            final ModelEvent tmp_event = eventList.get(position);

            // Loaded as a bitmap into a target on the row's ImageView, so a recycled row's earlier
            // request is cancelled and its old image cleared before this one arrives.
            Glide.with(mContext).load(tmp_event.event_image())
                    .asBitmap()
                    .into(new BitmapImageViewTarget(myHolder.img_event_name));

            myHolder.txt_event_title.setText(tmp_event.event_title());

            // Reorders a year-first date string into month/day/year with a four-digit year for
            // display.
            String tmp_date = Date_Helper.FormateDateFromString("yyyy-MM-dd", "MM/dd/yyyy", tmp_event.event_date());
            myHolder.txt_event_date.setText(tmp_date);

            // Turns a 24-hour time into a 12-hour one, so 14:30:00 shows as 02:30 PM.
            String tmp_time = Date_Helper.FormateDateFromString("HH:mm:ss", "hh:mm a", tmp_event.event_time());
            myHolder.txt_event_time.setText(tmp_time);

            myHolder.txt_event_place.setText(tmp_event.event_location());


        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }


    }


    @Override
    public int getItemCount() {
        // Counts null footer entries too, which is what lets the progress row appear as the last
        // item.
        return eventList.size();
    }

    /**
     * Holds the views of one event row, looked up once so each rebind only sets text and the
     * image.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView img_event_name, img_event_name_placeholder;
        TextView txt_event_title, txt_event_date, txt_event_time, txt_event_place;

        public MyViewHolder(View view) {
            super(view);

            img_event_name = view.findViewById(R.id.img_event_name);
            img_event_name_placeholder = view.findViewById(R.id.img_event_name_placeholder);
            txt_event_title = view.findViewById(R.id.txt_event_title);
            txt_event_date = view.findViewById(R.id.txt_event_date);
            txt_event_time = view.findViewById(R.id.txt_event_time);
            txt_event_place = view.findViewById(R.id.txt_event_place);


        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

}
