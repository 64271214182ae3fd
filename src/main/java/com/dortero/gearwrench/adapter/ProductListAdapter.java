/*
 * Binds each ModelProduct to the same row layout as the grid adapter and adds per-row state. The
 * comment/share block follows is_selected, and a badge shows the size of comment_list. The comment
 * button marks the product selected and opens Screen_Comments with the row position and the entity
 * type "product". The share button sends the code, name and image URL through a chooser.
 */
package com.dortero.gearwrench.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.Screen_Comments;
import com.dortero.gearwrench.model.ModelProduct;

import java.util.List;

/**
 * List of products. The activity's touch listener toggles is_selected; a selected row shows its
 * comment/share block. The context must be an Activity (the comments screen opens with an
 * animation).
 */
public class ProductListAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller. Bind reads is_selected and comment_list from these same objects, so
     * changes made elsewhere show once the adapter is notified.
     */
    private List<ModelProduct> productList;
    Context mContext;
    RecyclerView recyclerView;

    public ProductListAdapter(List<ModelProduct> product_list, Context context, RecyclerView recyclerView) {
        this.productList = product_list;
        this.mContext = context;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_product_row_item_design, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myHolder = (MyViewHolder) holder;
        final ModelProduct objProduct = productList.get(position);

        Glide.with(mContext).load(objProduct.product_img()).asBitmap().into(new BitmapImageViewTarget(myHolder.img_product));

        myHolder.txt_product_time.setText(objProduct.product_datetime_ago());
        myHolder.txt_product_code.setText(objProduct.product_code());

        // is_selected is compared with "1", and any other value hides the block. Both branches set
        // visibility because rows are recycled.
        if (objProduct.is_selected().equals("1")) {
            myHolder.comment_share_block.setVisibility(View.VISIBLE);
        } else {
            myHolder.comment_share_block.setVisibility(View.GONE);
        }

        // The badge shows the number of comments and is hidden when there are none.
        if (objProduct.comment_list().size() > 0) {
            myHolder.txt_unread_msg_count.setVisibility(View.VISIBLE);
            myHolder.txt_unread_msg_count.setText(objProduct.comment_list().size() + "");
        } else {
            myHolder.txt_unread_msg_count.setVisibility(View.GONE);
        }

        // The row is marked selected before Screen_Comments opens, so its block shows again on
        // return.
        myHolder.comment_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objProduct.is_selected("1");

                Intent intent = new Intent(mContext, Screen_Comments.class);
                // position is captured when the row is bound, so it refers to the list as it was
                // at that bind.
                intent.putExtra("pos", "" + position);
                intent.putExtra("entity_type", "product");
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        myHolder.share_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the chooser's activity to be cleared
                // when the task is reset from the launcher.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, objProduct.product_code() + "\n" + objProduct.product_name());
                // The shared text is the product image URL, and the subject puts the code and the
                // name on separate lines.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, objProduct.product_img());
                mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getResources().getString(R.string.share_link_title)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Looks up the row views once per holder, including the comment, share and badge views that
     * the grid adapter leaves unused.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_product;
        TextView txt_product_time, txt_product_code, txt_unread_msg_count;
        View comment_share_block, comment_block, share_block;

        public MyViewHolder(View view) {
            super(view);
            img_product = view.findViewById(R.id.img_product);
            txt_product_time = view.findViewById(R.id.txt_product_time);
            txt_product_code = view.findViewById(R.id.txt_product_code);
            txt_unread_msg_count = view.findViewById(R.id.txt_unread_msg_count);
            comment_share_block = view.findViewById(R.id.comment_share_block);
            comment_block = view.findViewById(R.id.comment_block);
            share_block = view.findViewById(R.id.share_block);
        }
    }
}
