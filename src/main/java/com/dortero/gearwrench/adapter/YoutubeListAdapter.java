/*
 * Binds a list of video models to a RecyclerView grid, drawing each entry as a row with a
 * Glide-loaded thumbnail, a title and a reformatted posting date. The constructor wires the
 * adapter to the grid: a span lookup makes progress rows fill the whole width, and a scroll
 * listener calls the registered OnLoadMoreListener when a downward scroll nears the end. The
 * loading flag links the two: the listener sets it after triggering and only setLoaded clears it,
 * so each page load must end with setLoaded or no further load is requested.
 */
package com.dortero.gearwrench.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.dortero.gearwrench.model.ModelYoutube;

import java.util.List;

/**
 * Adapter for a paged grid of video rows. A null entry in youtubeList marks the loading row at
 * the end, not a video.
 */
public class YoutubeListAdapter extends RecyclerView.Adapter {
    Context mContext;
    RecyclerView recyclerView;
    private List<ModelYoutube> youtubeList;
    Utility_Function uf;
    private GridLayoutManager mManager;
    String_Helper sh;

    /**
     * View type for real entries; getItemViewType returns it for any non-null element, and
     * onCreateViewHolder picks the video row layout from it.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type for null elements, which get the progress layout and, through the span lookup,
     * every column of the grid.
     */
    private final int VIEW_PROG = 0;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load-more is triggered until setLoaded runs; while it is set,
     * scrolling triggers nothing, which stops repeated calls for the same page.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_name;
        TextView txt_name,txt_posted_date;

        public MyViewHolder(View view) {
            super(view);
            img_name = view.findViewById(R.id.img_name);
            txt_name = view.findViewById(R.id.txt_name);
            txt_posted_date = view.findViewById(R.id.txt_posted_date);
        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return youtubeList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public YoutubeListAdapter() {

    }

    /**
     * Requires that recyclerView already has a GridLayoutManager, since the manager is cast
     * without a check, and that mContext is an Activity, since it is cast for String_Helper.
     */
    public YoutubeListAdapter(final List<ModelYoutube> youtubeList, Context mContext, RecyclerView recyclerView) {
        this.youtubeList = youtubeList;
        this.mContext = mContext;
        this.recyclerView =recyclerView;

        uf = new Utility_Function(mContext);
        mManager = (GridLayoutManager) recyclerView.getLayoutManager();
        sh = new String_Helper(mContext,(Activity)mContext);


        mManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // With a span count of 2, a progress row gets size 2 and takes a whole line below the last
        // videos, while each video row gets size 1 and sits beside another.
        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (getItemViewType(position) == VIEW_PROG) ? (mManager.getSpanCount()) : 1;
            }
        });

        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {

            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = layoutManager.getItemCount();
                            lastVisibleItem = layoutManager
                                    .findLastVisibleItemPosition();
                            // With 20 items and the last visible row at position 17, 20 <= 17 + 3
                            // holds and a load is requested, while at position 16 it does not; dy
                            // > 0 keeps upward scrolls from triggering.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)
                                    && dy > 0) {
                                // End has been reached

                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }

                                // Set even when no listener is registered, so a listener added
                                // later still waits for setLoaded before it is first called.
                                loading = true;
                            }
                        }
                    });
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_youtube_row_item_design, parent, false);
            vh = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_progressbar, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            final MyViewHolder myHolder = (MyViewHolder) holder;
            // Position indexes youtubeList directly; this branch only runs for non-null entries,
            // because null ones were given the progress holder.
            final ModelYoutube youtube = youtubeList.get(position);
            Log.d("YOUTUBE","" + uf.getYoutubeThumbnailUrlFromVideoUrl(youtube.url()));
            // The bitmap goes into the holder's ImageView through a target that cancels a recycled
            // row's earlier request and clears its old bitmap.
            Glide.with(mContext).load(uf.getYoutubeThumbnailUrlFromVideoUrl(youtube.url())).asBitmap().into(new BitmapImageViewTarget(myHolder.img_name));
            myHolder.txt_name.setText(youtube.title());

            Date_Helper dh = new Date_Helper();
            // The datetime string goes to Date_Helper with the input pattern yyyy-MM-dd HH:mm:ss
            // and the output pattern MM/dd/yyyy, and its result follows the prefix.
            myHolder.txt_posted_date.setText("Posted on " + dh.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", youtube.datetime()) );
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts null progress entries as rows, so the spinner is part of the item count and of
        // the scroll listener's totalItemCount.
        return youtubeList.size();
    }
}
