/*
 * Binds each ModelProduct to a card. Glide loads the product image through a
 * BitmapImageViewTarget, and the code and relative time fill the two text views. The count follows
 * the list given to the constructor.
 */
package com.dortero.gearwrench.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.model.ModelProduct;

import java.util.List;

/**
 * The home screen's row of product cards: image, code and age. It takes any layout manager (the
 * home row is a horizontal LinearLayoutManager); taps are handled by the activity's touch
 * listener. The row's comment/share block stays hidden, as the layout starts it.
 */
public class ProductAdapterGrid extends RecyclerView.Adapter {

    /**
     * Shared with the caller; the adapter reads it on every bind and count, so changes need a
     * notify call.
     */
    private List<ModelProduct> productList;
    Context mContext;
    RecyclerView recyclerView;

    public ProductAdapterGrid(List<ModelProduct> product_list, Context context, RecyclerView recyclerView) {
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder myHolder = (MyViewHolder) holder;
        final ModelProduct objProduct = productList.get(position);

        // BitmapImageViewTarget ties the load to the ImageView, so Glide cancels the earlier
        // request when a recycled card is bound again.
        Glide.with(mContext).load(objProduct.product_img()).asBitmap().into(new BitmapImageViewTarget(myHolder.img_product));

        // product_datetime_ago is shown as stored, with no formatting here.
        myHolder.txt_product_time.setText(objProduct.product_datetime_ago());
        myHolder.txt_product_code.setText(objProduct.product_code());
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_product;
        TextView txt_product_time, txt_product_code;

        public MyViewHolder(View view) {
            super(view);
            img_product = view.findViewById(R.id.img_product);
            txt_product_time = view.findViewById(R.id.txt_product_time);
            txt_product_code = view.findViewById(R.id.txt_product_code);
        }
    }
}
