/*
 * Shows one product from the shared WebService.product_list, chosen by the index in the "position"
 * extra. onCreate sets the layout, then FindViewById binds the views that Header and Body use, so
 * that order must stay. Body fills the fields once and wires the comment and share buttons, and
 * onResume reads the same list entry again to refresh the comment badge. The index must be valid
 * in WebService.product_list whenever the screen is created or resumed, or get throws.
 */
package com.dortero.gearwrench;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortero.gearwrench.model.ModelProduct;
import com.dortero.gearwrench.utils.WebService;

/**
 * Shows the product at the intent's "position" in WebService.product_list, with its comments and
 * a share link.
 */
public class Screen_Home_Product_Details extends MasterBaseActivity {

    View menu_block;
    View comment_block, share_block;
    ImageView img_product;
    TextView txt_product_name, txt_product_code, txt_product_time, txt_comment_count;

    /**
     * Index into WebService.product_list, also passed on to the comments screen.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_home_product_details);

        // The extra must be a decimal string; a missing or non-numeric value makes parseInt throw.
        pos = Integer.parseInt(getIntent().getStringExtra("position"));

        FindViewById();
        Header();
        Body();
    }

    public void FindViewById(){
        menu_block = findViewById(R.id.menu_block);
        comment_block = findViewById(R.id.comment_block);
        share_block = findViewById(R.id.share_block);
        img_product = findViewById(R.id.img_product);
        txt_product_name = findViewById(R.id.txt_product_name);
        txt_product_code = findViewById(R.id.txt_product_code);
        txt_product_time = findViewById(R.id.txt_product_time);
        txt_comment_count = findViewById(R.id.txt_comment_count);
    }

    public void Header(){
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the screen closes without an animation.
                overridePendingTransition(0, 0);
            }
        });
    }

    public void Body(){
        // Declared final so the click listeners below can read it; they keep this object, not the
        // index.
        final ModelProduct product = WebService.product_list.get(pos);

        // Loads the image as a Bitmap and sets it in the callback, so the view keeps its current
        // image until the load ends.
        Glide.with(mContext).load(product.product_img()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                img_product.setImageBitmap(resource);
            }
        });
        txt_product_name.setText(product.product_name());
        txt_product_code.setText(product.product_code());
        txt_product_time.setText(product.product_datetime_ago());

        comment_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(mContext, Screen_Comments.class);
                // Sent as decimal text, in the same form as "position" was received.
                intent.putExtra("pos", "" + pos);
                intent.putExtra("entity_type", "product");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });

        share_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // The subject is the code and the name on two lines; the shared text is only the
                // image address.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, product.product_code() + "\n" + product.product_name());
                sendIntent.putExtra(Intent.EXTRA_TEXT, product.product_img());
                startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.share_link_title)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen_Comments adds to the product's comment list, so the count is shown again on
        // return.
        int count = WebService.product_list.get(pos).comment_list().size();
        // A count of zero hides the badge rather than showing "0".
        if (count > 0) {
            txt_comment_count.setVisibility(View.VISIBLE);
            // Converted to text because setText with an int would be read as a string resource id.
            txt_comment_count.setText("" + count);
        } else {
            txt_comment_count.setVisibility(View.GONE);
        }
    }
}
