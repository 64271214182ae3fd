/*
 * Binds each message in the list to a row whose layout holds both a receiver half and a sender
 * half, showing one and hiding the other. A message counts as the dealer's when its sender uid
 * differs from WebService.user_id. The dealer's name and image are fixed in the constructor, while
 * the technician's come from WebService. Promo messages are turned into styled HTML from their
 * promo fields, and other messages show their plain text.
 */
package com.dortero.gearwrench.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.basic.appbasiclibs.utils.Date_Helper;
import com.basic.appbasiclibs.utils.String_Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.haozhang.lib.SlantedTextView;
import com.dortero.gearwrench.R;
import com.dortero.gearwrench.Screen_Promo_Details;
import com.dortero.gearwrench.model.ModelMessageAdmin;
import com.dortero.gearwrench.utils.WebService;

import java.util.List;

/**
 * The technician's conversation with a dealer. Messages from the dealer show on the receiver side
 * with the dealer's name and image, the technician's own on the sender side. Promo messages
 * (type "1") come from the dealer, and tapping one opens Screen_Promo_Details.
 */
public class MessageTechnicianDealerAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the caller. getItemCount reads its size directly, so any change to it has to be
     * followed by a notify call on the adapter.
     */
    private List<ModelMessageAdmin> mssageList;
    Context mContext;
    RecyclerView recyclerView;
    String_Helper sh;

    /**
     * Name and image URL of the other party, taken from the constructor's user_name and user_img
     * and used on every receiver row.
     */
    String dealer_name, dealer_img;

    public MessageTechnicianDealerAdapter(List<ModelMessageAdmin> list_msg, Context context, RecyclerView recycler, String user_name, String user_img) {
        mssageList = list_msg;
        mContext = context;
        recyclerView = recycler;
        dealer_name = user_name;
        dealer_img = user_img;
        sh = new String_Helper(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.screen_admin_message_item_design1, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelMessageAdmin tmp_message_admin = mssageList.get(position);

        // Type "1" is a promo, shown as HTML: title, description, then the price with the old
        // price struck through in red when it is above zero.
        CharSequence message_text = tmp_message_admin.message();
        if (tmp_message_admin.message_type().equals("1")) {
            String message_value = "<big><b>" + tmp_message_admin.promo_title() + "</b></big><br/>";
            message_value = message_value + tmp_message_admin.promo_desc() + "<br/>";
            message_value = message_value + "Price: <b>$" + tmp_message_admin.promo_new_price() + "</b>&nbsp;&nbsp;";
            // The old price is added only when it is not blank and parses above zero. Example: new
            // price 40 and old price 55 give "Price: $40" followed by a red, struck-through
            // "($55)". parseDouble throws on an old price that is not a number.
            if (!sh.check_blank_data(tmp_message_admin.promo_old_price()) && Double.parseDouble(tmp_message_admin.promo_old_price() + "") > 0) {
                message_value = message_value + "<font color=#FF0000><strike><b>($" + tmp_message_admin.promo_old_price() + ")</b></strike></font>";
            }
            // Html.fromHtml turns the markup into styled text with a big bold title, line breaks
            // and a bold price.
            message_text = Html.fromHtml(message_value);
        }

        // Both uids are parsed as integers, so "07" and "7" match, and a uid that is not a number
        // throws. Both halves have their visibility set on every bind because a recycled row may
        // have shown the other side last.
        if (Integer.parseInt(tmp_message_admin.message_from_uid() + "") != (Integer.parseInt(WebService.user_id + ""))) {
            viewHolder.sender_layout.setVisibility(View.GONE);
            viewHolder.receiver_layout.setVisibility(View.VISIBLE);
            viewHolder.receiver_txt_name.setText(dealer_name);
            viewHolder.lbl_promo_receiver.setVisibility(tmp_message_admin.message_type().equals("1") ? View.VISIBLE : View.GONE);
            viewHolder.receiver_txt_msg.setText(message_text);
            // Both labels come from the same yyyy-MM-dd HH:mm:ss datetime: receiver_txt_time gets
            // the MM/dd/yy date and receiver_txt_date gets the hh:mm a time.
            viewHolder.receiver_txt_time.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", tmp_message_admin.message_datetime()));
            viewHolder.receiver_txt_date.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", tmp_message_admin.message_datetime()));

            // The dealer's image is drawn as a circle, with the dealer placeholder shown while it
            // loads.
            Glide.with(mContext)
                    .load(dealer_img)
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.ic_profile_dealer)
                    .transform(new CircleTransform(mContext, ""))
                    .into(viewHolder.receiver_img_profile);
        } else {
            viewHolder.receiver_layout.setVisibility(View.GONE);
            viewHolder.sender_layout.setVisibility(View.VISIBLE);
            viewHolder.sender_txt_name.setText(WebService.user_name);
            viewHolder.lbl_promo_sender.setVisibility(tmp_message_admin.message_type().equals("1") ? View.VISIBLE : View.GONE);
            viewHolder.sender_txt_msg.setText(message_text);
            viewHolder.sender_txt_time.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yy", tmp_message_admin.message_datetime()));
            viewHolder.sender_txt_date.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "hh:mm a", tmp_message_admin.message_datetime()));

            // The technician's own image comes from WebService.user_profile_image, with the same
            // placeholder and circle transform.
            Glide.with(mContext)
                    .load(WebService.user_profile_image)
                    .priority(Priority.HIGH)
                    .placeholder(R.drawable.ic_profile_dealer)
                    .transform(new CircleTransform(mContext, ""))
                    .into(viewHolder.sender_img_profile);
        }

        // Set on every bind so a recycled row opens the promo now bound to it.
        viewHolder.receiver_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps on non-promo rows are ignored. A promo passes its promo_id to
                // Screen_Promo_Details as the extra "id".
                if (tmp_message_admin.message_type().equals("1")) {
                    Intent i = new Intent(mContext, Screen_Promo_Details.class);
                    i.putExtra("id", tmp_message_admin.promo_id() + "");
                    mContext.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mssageList.size();
    }

    /**
     * Looks up the views of both halves once per holder, so bind can switch sides without new
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView receiver_txt_name, receiver_txt_msg, receiver_txt_time, receiver_txt_date, sender_txt_name, sender_txt_msg, sender_txt_time, sender_txt_date;
        ImageView receiver_img_profile, sender_img_profile;
        RelativeLayout receiver_layout, sender_layout;
        SlantedTextView lbl_promo_receiver, lbl_promo_sender;

        public MyViewHolder(View view) {
            super(view);
            receiver_txt_name = view.findViewById(R.id.receiver_txt_name);
            receiver_txt_msg = view.findViewById(R.id.receiver_txt_msg);
            receiver_img_profile = view.findViewById(R.id.receiver_img_profile);
            receiver_txt_time = view.findViewById(R.id.receiver_txt_time);
            receiver_txt_date = view.findViewById(R.id.receiver_txt_date);
            receiver_layout = view.findViewById(R.id.receiver_layout);
            lbl_promo_receiver = view.findViewById(R.id.lbl_promo_receiver);

            sender_txt_name = view.findViewById(R.id.sender_txt_name);
            sender_txt_msg = view.findViewById(R.id.sender_txt_msg);
            sender_img_profile = view.findViewById(R.id.sender_img_profile);
            sender_txt_time = view.findViewById(R.id.sender_txt_time);
            sender_txt_date = view.findViewById(R.id.sender_txt_date);
            sender_layout = view.findViewById(R.id.sender_layout);
            lbl_promo_sender = view.findViewById(R.id.lbl_promo_sender);
        }
    }
}
