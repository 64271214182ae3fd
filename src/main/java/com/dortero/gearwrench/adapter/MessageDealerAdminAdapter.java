/*
 * Lists the admin conversation for the signed-in user as chat bubbles and pages in more messages
 * on scroll. Each row has both a received and a sent layout. onBindViewHolder compares the sender
 * id with WebService.user_id to show one layout and hide the other, fills it from the message or
 * the user's WebService profile, and sets a tap handler that opens a detail screen chosen by
 * message type. Load-more works as in the event grid: the scroll listener fires once, sets loading
 * and waits for setLoaded. Null entries in the list render as progress rows.
 */
package com.dortero.gearwrench.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.Screen_Event_List_Details_Message;
import com.dortero.gearwrench.Screen_Html_Message;
import com.dortero.gearwrench.Screen_PDF_Message;
import com.dortero.gearwrench.Screen_Product_List_Layout_Message;
import com.dortero.gearwrench.Screen_Webview_Message;
import com.dortero.gearwrench.Screen_Youtube_List_Details_Message;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.WebService;

import java.util.List;

public class MessageDealerAdminAdapter extends RecyclerView.Adapter {

    String main_article_img_url;
    private List<ModelMessageAdmin> mssageList;
    Context mContext;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private final int SENT_MESSAGE = 1;
    private final int RECEIVED_MESSAGE = 2;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    /**
     * Refreshed on each scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a load is requested until the caller calls setLoaded; while it is true,
     * scrolling requests nothing.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private LinearLayoutManager mManager;


    RecyclerView recyclerView;


    /**
     * Expects the RecyclerView to already have a LinearLayoutManager (a GridLayoutManager also
     * qualifies); the cast below throws for any other manager.
     */
    public MessageDealerAdminAdapter(List<ModelMessageAdmin> message_list, Context context, RecyclerView recyclerView) {

        this.mssageList = message_list;
        this.mContext = context;
        this.recyclerView = recyclerView;
        mManager = (LinearLayoutManager) recyclerView.getLayoutManager();


        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 30 items and the last visible at position 25, 30 <= 25 + 5 holds, so a
                    // downward scroll requests more; an upward scroll (dy <= 0) never does.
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


    public void Set_Base_Image_Url(String url) {
        this.main_article_img_url = url;
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress layout; every other entry is a message.
        return mssageList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Call once new messages are in the list; until then the listener asks for nothing more.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both message directions share one layout; the direction is picked at bind time, not by
        // view type.
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_admin_message_item_design1, parent, false);

            return new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_progressbar, parent, false);

            return new ProgressViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any holder that is not a message holder is a progress row, which only spins.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            final ModelMessageAdmin tmp_message_admin = mssageList.get(position);

            // Ids are compared as integers after conversion to strings, so "07" and 7 count as the
            // same sender; a null or non-numeric id throws NumberFormatException.
            if (Integer.parseInt("" + tmp_message_admin.message_from_uid()) != Integer.parseInt("" + WebService.user_id)) {

                // Both layouts are set on every bind because holders are reused: a row that showed
                // a sent message must hide it when it shows a received one.
                myHolder.sender_layout.setVisibility(View.GONE);
                myHolder.receiver_layout.setVisibility(View.VISIBLE);

                // Received messages always carry the fixed label "Admin", not a name taken from
                // the message.
                myHolder.receiver_txt_name.setText("Admin");
                myHolder.receiver_txt_msg.setText(tmp_message_admin.message());

                // The time field gets the date and the date field gets the clock time. For
                // example, "2017-03-05 14:30:00" shows "03/05/17" and "02:30 PM".
                myHolder.receiver_txt_time.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", tmp_message_admin.message_datetime()));

                myHolder.receiver_txt_date.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", tmp_message_admin.message_datetime()));

                // Loads at high priority with a circular crop; the placeholder shows while the
                // image loads.
                Glide.with(mContext)
                        .load(tmp_message_admin.message_profile())
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_profile_dealer)
                        .transform(new CircleTransform(mContext,""))
                        .into(myHolder.receiver_img_profile);
            } else {

                myHolder.receiver_layout.setVisibility(View.GONE);
                myHolder.sender_layout.setVisibility(View.VISIBLE);

                // Sent rows take the name and photo from the signed-in user's WebService fields,
                // not from the message.
                myHolder.sender_txt_name.setText(WebService.user_name);
                myHolder.sender_txt_msg.setText(tmp_message_admin.message());

                // Same swap as on the received side: the time view gets the date and the date view
                // gets the clock time.
                myHolder.sender_txt_time.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", tmp_message_admin.message_datetime()));

                myHolder.sender_txt_date.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", tmp_message_admin.message_datetime()));

                Glide.with(mContext)
                        .load(WebService.user_profile_image)
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_profile_dealer)
                        .transform(new CircleTransform(mContext,""))
                        .into(myHolder.sender_img_profile);
            }

            // Set on every bind so the handler captures this row's message; on sent rows the
            // received layout is GONE, so only received messages can be tapped.
            myHolder.receiver_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Types 2 to 7 each open their own screen; any other type does nothing, and a
                    // null type throws NullPointerException.
                    if (tmp_message_admin.message_type().equals("2")) {

                        // Every branch passes page_id, the message id under a key named for the
                        // content (here product_id), type repeating the code, and back_option set
                        // to 1.
                        Intent intent = new Intent(mContext, Screen_Product_List_Layout_Message.class);
                        intent.putExtra("page_id", "" + tmp_message_admin.page_id());
                        intent.putExtra("product_id", "" + tmp_message_admin.message_id());
                        intent.putExtra("type", "2");
                        intent.putExtra("back_option", "1");
                        mContext.startActivity(intent);

                    } else if (tmp_message_admin.message_type().equals("3")) {

                        Intent intent = new Intent(mContext, Screen_Event_List_Details_Message.class);
                        intent.putExtra("page_id", "" + tmp_message_admin.page_id());
                        intent.putExtra("event_id", "" + tmp_message_admin.message_id());
                        intent.putExtra("type", "3");
                        intent.putExtra("back_option", "1");
                        mContext.startActivity(intent);

                    } else if (tmp_message_admin.message_type().equals("4")) {

                        Intent intent = new Intent(mContext, Screen_Youtube_List_Details_Message.class);
                        intent.putExtra("page_id", "" + tmp_message_admin.page_id());
                        intent.putExtra("youtube_item_id", "" + tmp_message_admin.message_id());
                        intent.putExtra("type", "4");
                        intent.putExtra("back_option", "1");
                        mContext.startActivity(intent);

                    } else if (tmp_message_admin.message_type().equals("5")) {

                        Intent intent = new Intent(mContext, Screen_Webview_Message.class);
                        intent.putExtra("page_id", "" + tmp_message_admin.page_id());
                        intent.putExtra("url_id", "" + tmp_message_admin.message_id());
                        intent.putExtra("type", "5");
                        intent.putExtra("back_option", "1");
                        mContext.startActivity(intent);

                    } else if (tmp_message_admin.message_type().equals("6")) {

                        Intent intent = new Intent(mContext, Screen_PDF_Message.class);
                        intent.putExtra("page_id", "" + tmp_message_admin.page_id());
                        intent.putExtra("pdf_id", "" + tmp_message_admin.message_id());
                        intent.putExtra("type", "6");
                        intent.putExtra("back_option", "1");
                        mContext.startActivity(intent);

                    } else if (tmp_message_admin.message_type().equals("7")) {

                        Intent intent = new Intent(mContext, Screen_Html_Message.class);
                        intent.putExtra("page_id", "" + tmp_message_admin.page_id());
                        intent.putExtra("html_id", "" + tmp_message_admin.message_id());
                        intent.putExtra("type", "7");
                        intent.putExtra("back_option", "1");
                        mContext.startActivity(intent);

                    }
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Keeps the left, top and right margins and replaces only the bottom one; views whose layout
     * params are not MarginLayoutParams are left unchanged.
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            view.requestLayout();
        }
    }


    @Override
    public int getItemCount() {
        // Includes any null progress entries, so a footer appended to the list shows as the last
        // row.
        return mssageList.size();
    }


    /**
     * Holds both bubble layouts of a row; onBindViewHolder shows exactly one of them per message.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView receiver_txt_name, receiver_txt_msg, receiver_txt_time, receiver_txt_date;
        TextView sender_txt_name, sender_txt_msg, sender_txt_time, sender_txt_date;
        ImageView receiver_img_profile, sender_img_profile;
        RelativeLayout receiver_layout, sender_layout;

        public MyViewHolder(View view) {
            super(view);

            receiver_txt_name = view.findViewById(R.id.receiver_txt_name);
            receiver_txt_msg = view.findViewById(R.id.receiver_txt_msg);
            receiver_img_profile = view.findViewById(R.id.receiver_img_profile);
            receiver_txt_time = view.findViewById(R.id.receiver_txt_time);
            receiver_txt_date = view.findViewById(R.id.receiver_txt_date);

            receiver_layout = view.findViewById(R.id.receiver_layout);

            sender_txt_name = view.findViewById(R.id.sender_txt_name);
            sender_txt_msg = view.findViewById(R.id.sender_txt_msg);
            sender_img_profile = view.findViewById(R.id.sender_img_profile);
            sender_txt_time = view.findViewById(R.id.sender_txt_time);
            sender_txt_date = view.findViewById(R.id.sender_txt_date);

            sender_layout = view.findViewById(R.id.sender_layout);

        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            // The id must exist in row_item_progressbar; otherwise progressBar is null and binding
            // throws.
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

}
