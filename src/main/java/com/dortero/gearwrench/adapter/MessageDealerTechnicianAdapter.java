/*
 * Binds a chat thread between the signed-in user and one technician to a RecyclerView that uses a
 * linear layout. Each non-null list entry becomes a message row, and each null entry becomes a
 * spinner row. A message goes on the sender side when its sender id equals WebService.user_id,
 * using the WebService name and image; otherwise it goes on the receiver side, using the
 * technician name and image passed to the constructor. A scroll listener calls the
 * OnLoadMoreListener near the end of the list and sets a loading flag. The caller must clear that
 * flag with setLoaded after it appends the next page.
 */
package com.dortero.gearwrench.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.basic.appbasiclibs.mylistener.OnLoadMoreListener;
import com.basic.appbasiclibs.utils.Date_Helper;
import com.basic.appbasiclibs.utils.String_Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.haozhang.lib.SlantedTextView;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.Screen_Promo_Details;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide views to RecyclerView with the messages between the user and a technician.
 */
public class MessageDealerTechnicianAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes returned by getItemViewType: a non-null list entry is a message row (1) and
     * a null entry is a spinner row (0).
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Backing list, taken by reference from the constructor; setItems and notify empty and refill
     * this same object while it is non-null, instead of replacing it.
     */
    private List<ModelMessageAdmin> mssageList;
    Context mContext;
    RecyclerView recyclerView;
    String_Helper sh;
    String main_article_img_url;
    private LinearLayoutManager mManager;

    // The minimum amount of items remaining when we need to load more.
    private int visibleThreshold = 5;
    /**
     * Refreshed on every scroll event and compared against visibleThreshold to decide when the
     * next page is needed.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load-more request fires until the caller calls setLoaded, so further
     * scroll events near the end do not fire it again.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Shown on every receiver-side row; they come from the constructor, not from each message.
     */
    String technician_name,technician_img;
    /**
     * Initialize the dataset of the Adapter.
     *
     */
    public MessageDealerTechnicianAdapter(List<ModelMessageAdmin> list_msg, Context context, RecyclerView recycler,String tech_name,String tech_img) {
        mssageList = list_msg;
        mContext = context;
        recyclerView = recycler;
        technician_name=tech_name;
        technician_img=tech_img;
        sh=new String_Helper(context);
        // The recycler must already have a LinearLayoutManager, or a subclass of it, attached
        // before this adapter is built, or this cast throws.
        mManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (recycler.getLayoutManager() instanceof LinearLayoutManager)
        {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible row at position 15, 20 <= 15 + 5
                    // holds and the next page is requested; with the last visible row at 14 it is
                    // not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold))
                    {
                        // End has been reached
                        if (dy > 0) //scrolling down
                        {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is registered, so paging stays blocked
                            // until setLoaded is called.
                            loading = true;
                        }
                    }
                }
            });
        }
    }

    public void Set_Base_Image_Url(String main_url){
        main_article_img_url=main_url;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry shows as a spinner row until the list is refilled without it.
        return mssageList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called after each page is appended; otherwise the scroll listener never calls
     * onLoadMore again.
     */
    public void setLoaded() {
        loading = false;
    }


    /**
     * An existing list is cleared and refilled in place, so a caller holding that list object sees
     * the change; only a null list is replaced by the given reference.
     */
    public void setItems(ArrayList<ModelMessageAdmin> items){
        if (mssageList!=null){
            mssageList.clear();
            mssageList.addAll(items);
        }else {
            mssageList=items;
        }
        notifyDataSetChanged();
    }

    //method to replace the items with the given list and notify data set
    public void notify(List<ModelMessageAdmin> items) {
        if (mssageList!=null){
            mssageList.clear();
            mssageList.addAll(items);
        }else {
            mssageList=items;
        }
        notifyDataSetChanged();
    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == VIEW_ITEM) {
            // create a new view
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.screen_admin_message_item_design1, viewGroup, false);
            return new MyViewHolder(view);
        }

        else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_item, viewGroup, false);
            return new ProgressViewHolder(view);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Spinner holders fall to the else branch, which only starts the indeterminate animation.
        if (holder instanceof MyViewHolder) {
            final MyViewHolder viewHolder = (MyViewHolder) holder;
            final ModelMessageAdmin tmp_message_admin = mssageList.get(position);
            // Both ids are turned into strings and parsed as ints, so each must hold a decimal
            // integer or parsing throws. A mismatch means someone else sent the message, so it
            // goes on the receiver side; for example, sender id 42 with user_id 7 gives a receiver
            // row.
            if (Integer.parseInt(tmp_message_admin.message_from_uid()+"")!= (Integer.parseInt(WebService.user_id+""))){
                // One layout holds both halves, and holders are recycled, so each bind sets both
                // visibilities; otherwise a row that earlier showed the other side could keep both
                // halves visible.
                viewHolder.sender_layout.setVisibility(View.GONE);
                viewHolder.receiver_layout.setVisibility(View.VISIBLE);
                viewHolder.receiver_txt_name.setText(technician_name);

                // Type "1" marks a promotion: the row shows the slanted promo label and renders
                // the title, description and prices as HTML instead of plain message text.
                if (tmp_message_admin.message_type().equals("1")){
                    viewHolder.lbl_promo_receiver.setVisibility(View.VISIBLE);

                    String message_value="<big><b>"+tmp_message_admin.promo_title()+"</b></big><br/>";
                    message_value=message_value+tmp_message_admin.promo_desc()+"<br/>";
                    message_value=message_value+"Price: <b>$"+tmp_message_admin.promo_new_price()+"</b>&nbsp;&nbsp;";
                    // The struck-out old price is added only when it is non-blank and parses to
                    // more than zero. Example: new 19.99 and old 24.99 give "Price: $19.99"
                    // followed by a red, struck-through "($24.99)"; an old price of 0 leaves only
                    // the new price.
                    if (!sh.check_blank_data(tmp_message_admin.promo_old_price())&&Double.parseDouble(tmp_message_admin.promo_old_price()+"")>0){
                        message_value=message_value+"<font color=#FF0000><strike><b>($"+tmp_message_admin.promo_old_price()+")</b></strike></font>";
                    }

                    viewHolder.receiver_txt_msg.setText(Html.fromHtml(message_value));
                }else{
                    viewHolder.lbl_promo_receiver.setVisibility(View.GONE);
                    viewHolder.receiver_txt_msg.setText(tmp_message_admin.message());
                }

                Date_Helper dh = new Date_Helper();
                // The stored timestamp must match "yyyy-MM-dd HH:mm:ss". One label gets the
                // "MM/dd/yy" form and the other gets the "hh:mm a" form.
                viewHolder.receiver_txt_time.setText(dh.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", tmp_message_admin.message_datetime()));
                viewHolder.receiver_txt_date.setText(dh.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", tmp_message_admin.message_datetime()));

                // The placeholder drawable shows until the technician image given to the
                // constructor loads.
                Glide.with(mContext)
                        .load(technician_img)
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_profile_dealer)
                        .transform(new CircleTransform(mContext, ""))
                        .into(viewHolder.receiver_img_profile);


            }else{
                // Sender side: the current user's own message, with the name and image taken from
                // the WebService globals.
                viewHolder.receiver_layout.setVisibility(View.GONE);
                viewHolder.sender_layout.setVisibility(View.VISIBLE);
                viewHolder.sender_txt_name.setText(WebService.user_name);

                // Same promo HTML as the receiver side, written into the sender half.
                if (tmp_message_admin.message_type().equals("1")){
                    viewHolder.lbl_promo_sender.setVisibility(View.VISIBLE);

                    String message_value="<big><b>"+tmp_message_admin.promo_title()+"</b></big><br/>";
                    message_value=message_value+tmp_message_admin.promo_desc()+"<br/>";
                    message_value=message_value+"Price: <b>$"+tmp_message_admin.promo_new_price()+"</b>&nbsp;&nbsp;";
                    if (!sh.check_blank_data(tmp_message_admin.promo_old_price())&&Double.parseDouble(tmp_message_admin.promo_old_price()+"")>0){
                        message_value=message_value+"<font color=#FF0000><strike><b>($"+tmp_message_admin.promo_old_price()+")</b></strike></font>";
                    }

                    viewHolder.sender_txt_msg.setText(Html.fromHtml(message_value));
                }else{
                    viewHolder.lbl_promo_sender.setVisibility(View.GONE);
                    viewHolder.sender_txt_msg.setText(tmp_message_admin.message());
                }

                Date_Helper dh = new Date_Helper();
                // Same source format and the same two display forms as the receiver side.
                viewHolder.sender_txt_time.setText(dh.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", tmp_message_admin.message_datetime()));
                viewHolder.sender_txt_date.setText(dh.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", tmp_message_admin.message_datetime()));

                Glide.with(mContext)
                        .load(WebService.user_profile_image)
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_profile_dealer)
                        .transform(new CircleTransform(mContext, ""))
                        .into(viewHolder.sender_img_profile);


            }


            viewHolder.receiver_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            // A tap on the sender half acts only for promo messages. It passes the promo id as the
            // string extra "id" to the promo detail screen, started from the adapter's context.
            viewHolder.sender_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (tmp_message_admin.message_type().equals("1")){
                        Intent i = new Intent(mContext, Screen_Promo_Details.class);
                        i.putExtra("id", tmp_message_admin.promo_id()+"");
                        mContext.startActivity(i);
                    }
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }


    /**
     * Changes only the bottom margin and keeps the other three; it does nothing when the view's
     * layout params carry no margins.
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts null spinner entries too, since each one takes a row.
        return mssageList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class MyViewHolder extends RecyclerView.ViewHolder {


        /**
         * Sender and receiver views live in one inflated layout; the lookups are done once here so
         * binding reuses them.
         */
        TextView receiver_txt_name,receiver_txt_msg,receiver_txt_time,receiver_txt_date,sender_txt_name,sender_txt_msg,sender_txt_time,sender_txt_date;
        ImageView receiver_img_profile,sender_img_profile;
        RelativeLayout receiver_layout,sender_layout;
        SlantedTextView lbl_promo_receiver,lbl_promo_sender;

        public MyViewHolder(View view) {
            super(view);
            receiver_txt_name= view.findViewById(R.id.receiver_txt_name);
            receiver_txt_msg= view.findViewById(R.id.receiver_txt_msg);
            receiver_img_profile = view.findViewById(R.id.receiver_img_profile);
            receiver_txt_time= view.findViewById(R.id.receiver_txt_time);
            receiver_txt_date= view.findViewById(R.id.receiver_txt_date);
            receiver_layout= view.findViewById(R.id.receiver_layout);
            lbl_promo_receiver= view.findViewById(R.id.lbl_promo_receiver);

            sender_txt_name= view.findViewById(R.id.sender_txt_name);
            sender_txt_msg= view.findViewById(R.id.sender_txt_msg);
            sender_img_profile = view.findViewById(R.id.sender_img_profile);
            sender_txt_time= view.findViewById(R.id.sender_txt_time);
            sender_txt_date= view.findViewById(R.id.sender_txt_date);
            sender_layout= view.findViewById(R.id.sender_layout);
            lbl_promo_sender= view.findViewById(R.id.lbl_promo_sender);
        }
    }


    /**
     * Holder for the spinner row inflated from progress_item.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progress_wheel);
        }
    }
}
