/*
 * Shows video entries in a RecyclerView that uses a GridLayoutManager, each with a thumbnail
 * derived from the video URL, a title and a reformatted posting date. A null entry becomes a
 * progress row. The constructor makes progress rows span every column and attaches a scroll
 * listener. That listener calls the load-more listener when a downward scroll brings the last
 * visible item within five positions of the end. Once a load is requested, no further request
 * fires until setLoaded() is called.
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
import com.dortero.gearwrench.model.ModelYoutube;

import java.util.List;

public class YoutubeAdapter extends RecyclerView.Adapter {
    Context mContext;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * How many positions before the end a downward scroll may reach before a load is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Defaults to false, so the first qualifying downward scroll requests a load without any prior
     * setLoaded() call.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    RecyclerView recyclerView;
    private List<ModelYoutube> youtubeList;
    Utility_Function uf;
    String_Helper sh;
    private GridLayoutManager mManager;


    /**
     * Leaves the list, context and layout manager unset.
     */
    public YoutubeAdapter() {

        // do nothing
    }

    public YoutubeAdapter(List<ModelYoutube> youtubeList,Context context,RecyclerView recycler) {
        this.youtubeList = youtubeList;
        this.mContext = context;
        this.recyclerView = recycler;

        uf = new Utility_Function(mContext);

        // The recycler must already have a GridLayoutManager: this cast runs before the instanceof
        // check below.
        mManager = ((GridLayoutManager)recycler.getLayoutManager());
        // The context is cast to Activity, so it has to be one.
        sh = new String_Helper(context,(Activity)context);

        mManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, a progress row spans 2 columns and each video row takes
                // 1, so the spinner spans a full line of its own.
                return (getItemViewType(position) == VIEW_PROG) ? mManager.getSpanCount() : 1;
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
                    // Example: 20 items with the last visible index 16 gives 20 <= 16 + 5, so with
                    // dy > 0 onLoadMore runs once and loading turns true. Upward scrolls never
                    // trigger a load.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && dy > 0) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    @Override

    public int getItemViewType(int position) {
        // With an empty list this returns VIEW_PROG without reading the list; otherwise a null
        // entry marks the progress row.
        int viewpos =VIEW_PROG;
        if(youtubeList.size() > 0) {
            if (youtubeList.get(position) != null) viewpos = VIEW_ITEM;
            else viewpos = VIEW_PROG;
        }
        return viewpos;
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

            View view  =  LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_youtube, parent, false);
            vh = new MyViewHolder(view);
        }
        else{

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_progressbar, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_youtube_video_posted_on, txt_video_title;
        public ImageView img_youtube;
        public MyViewHolder(View view) {
            super(view);
            img_youtube = view.findViewById(R.id.img_youtube);
            txt_youtube_video_posted_on  = view.findViewById(R.id.txt_youtube_video_posted_on);
            txt_video_title  = view.findViewById(R.id.txt_video_title);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MyViewHolder) {
            final MyViewHolder myHolder = (MyViewHolder)holder;
            final ModelYoutube youtube = youtubeList.get(position);
            // The thumbnail URL is derived from the video URL. The target on the row's image
            // cancels a recycled row's earlier request and clears its old bitmap.
            Glide.with(mContext).load(uf.getYoutubeThumbnailUrlFromVideoUrl(youtube.url())).asBitmap()
                    .into(new BitmapImageViewTarget(myHolder.img_youtube));
            Date_Helper dth = new Date_Helper();
            // The stored date is shown as month/day/year.
            myHolder.txt_youtube_video_posted_on.setText("Posted on "+dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy",youtube.datetime()));
            myHolder.txt_video_title.setText(youtube.title());
        }
        else{
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return youtubeList.size();
    }
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
