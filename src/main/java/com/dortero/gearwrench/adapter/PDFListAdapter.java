/*
 * Binds each ModelPDF to a row. Glide loads the thumbnail as a bitmap and sets it when it is
 * ready, while the title and age go straight into the text views. getItemCount follows the list
 * passed in, so the caller has to keep that list and the adapter in step.
 */
package com.dortero.gearwrench.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.model.ModelPDF;

import java.util.List;

/**
 * List of PDFs: thumbnail, title and how long ago it was posted. Taps are handled by the
 * activity's touch listener. The row reuses the video list's row layout (image, name, date).
 */
public class PDFListAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller and read on every bind and count.
     */
    private List<ModelPDF> pdfList;
    Context mContext;
    RecyclerView recyclerView;

    public PDFListAdapter(List<ModelPDF> pdf_list, Context context, RecyclerView recyclerView) {
        this.pdfList = pdf_list;
        this.mContext = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_youtube_row_item_design, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder myHolder = (MyViewHolder) holder;
        final ModelPDF pdf = pdfList.get(position);

        // The bitmap is set on the holder captured at bind time when Glide calls back; until then
        // the view keeps whatever image it last showed.
        Glide.with(mContext).load(pdf.thumb_img()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                myHolder.img_name.setImageBitmap(bitmap);
            }
        });

        myHolder.txt_name.setText(pdf.title());
        // datetime_ago is shown as given, with no date formatting here.
        myHolder.txt_posted_date.setText(pdf.datetime_ago());
    }

    @Override
    public int getItemCount() {
        return pdfList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_name;
        TextView txt_name, txt_posted_date;

        public MyViewHolder(View view) {
            super(view);
            img_name = view.findViewById(R.id.img_name);
            txt_name = view.findViewById(R.id.txt_name);
            txt_posted_date = view.findViewById(R.id.txt_posted_date);
        }
    }
}
