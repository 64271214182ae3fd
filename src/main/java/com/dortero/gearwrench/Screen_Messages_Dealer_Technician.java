package com.dortero.gearwrench;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.basic.appbasiclibs.utils.Alert_Helper;
import com.basic.appbasiclibs.utils.Bitmap_Helper;
import com.basic.appbasiclibs.utils.Database_Helper;
import com.basic.appbasiclibs.utils.Date_Helper;
import com.basic.appbasiclibs.utils.Intent_Helper;
import com.basic.appbasiclibs.utils.Json_Helper;
import com.basic.appbasiclibs.utils.Map_Helper;
import com.basic.appbasiclibs.utils.Preferences_Helper;
import com.basic.appbasiclibs.utils.String_Helper;
import com.basic.appbasiclibs.utils.Utility_Function;
import com.basic.appbasiclibs.utils.Zip_Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortero.gearwrench.model.ModelTechnicianList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Messages_Dealer_Technician extends MasterBaseFragment {

    public static Alert_Helper ah;
    public static Json_Helper jh;
    public static Context mContext;
    public static Date_Helper dth;
    public static Utility_Function uf;

    public Map_Helper mah;
    public Bitmap_Helper bh;
    public static Activity act;
    public static String_Helper sh;
    public Preferences_Helper ph;
    public Zip_Helper zh;
    public Database_Helper dh;
    public Intent_Helper ih;

    public Intent intent;
    View item_view;
    ImageView btn_send_all;
    protected boolean mIsVisibleToUser;

    static TextView list_technician_messages_lbl_norecord_found;
    static LinearLayout list_technician_messages;
    static ScrollView scroll_technician_message_list;
    static View itemView;
    View remove_view;

    static Dialog dealer_technician;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        item_view = inflater.inflate(R.layout.screen_message_dealer_technician, container, false);

        mContext = getActivity();
        act = getActivity();
        uf = new Utility_Function(mContext, act);
        ah = new Alert_Helper(mContext);
        jh = new Json_Helper(mContext);
        bh = new Bitmap_Helper(mContext);
        dth = new Date_Helper();
        dh = new Database_Helper(mContext, act);
        mah = new Map_Helper();
        sh = new String_Helper(mContext, act);
        ph = new Preferences_Helper(mContext, act);
        zh = new Zip_Helper(mContext);
        ih = new Intent_Helper(mContext, act);

        uf.permission_StrictMode();

        btn_send_all = item_view.findViewById(R.id.btn_send_all);

        list_technician_messages_lbl_norecord_found = item_view.findViewById(R.id.list_technician_messages_lbl_norecord_found);
        list_technician_messages = item_view.findViewById(R.id.list_technician_messages);

        btn_send_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, Screen_Send_Message_All_Technician.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_up, R.anim.stay);

            }
        });
        return item_view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsVisibleToUser) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(mContext).registerReceiver((mMessageReceiver),
                new IntentFilter("custom-event-notes2"));

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mIsVisibleToUser) {
            onInVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (isResumed()) {
            if (mIsVisibleToUser) {
                onVisible();

            } else {
                onInVisible();
            }
        }
    }

    public void onVisible() {
        setTechnicianTab();
    }

    // Reloads the technician list when a new-message broadcast arrives while this tab is visible
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {

                    if (uf.chkinternet()) {
                        try {
                            if (mIsVisibleToUser) {
                                onVisible();
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            };

            handler.post(r);
        }
    };

    public void setTechnicianTab() {
        try {
            if (uf.chkinternet()) {
                WebService.dealer_technician_list.clear();
                WebService.dealer_message_technician_details.clear();
                new get_technician_list().execute();
            } else {
                ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception ex) {

        }
    }

    public void onInVisible() {

    }

    public static void read_msg() {
        act.runOnUiThread(new Runnable() {
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (WebService.txt_unread_msg_count_dealer_technician.getVisibility() == View.VISIBLE) {
                            header_msg_unread();
                        }
                    }
                }, 5000);
            }
        });
    }

    public static void header_msg_unread(){
        if (Integer.parseInt("" + WebService.dealer_tech_msg_count) > 0) {
            WebService.txt_unread_msg_count_dealer_technician.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count_dealer_technician.setText(WebService.dealer_tech_msg_count);
        } else {
            WebService.txt_unread_msg_count_dealer_technician.setVisibility(View.GONE);
        }

        if (Integer.parseInt("" + WebService.total_msg_count) > 0) {
            WebService.txt_unread_msg_count.setVisibility(View.VISIBLE);
            WebService.txt_unread_msg_count.setText(WebService.total_msg_count);
        } else {
            WebService.txt_unread_msg_count.setVisibility(View.GONE);
        }
    }

    public static void set_data(int start, int end) {
        try {
            list_technician_messages.removeAllViews();

            ModelTechnicianList list;

            int pos;
            for (pos = start; pos < end; pos++) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.screen_admin_technician_list_item_design, null, false);
                itemView.setTag("leftitem_" + pos);

                final ImageView img_profile;
                TextView txt_name;
                final RelativeLayout technician_block;
                TextView txt_unread;

                ImageView img_delete;

                img_profile = itemView.findViewById(R.id.img_technician_profile);
                txt_name = itemView.findViewById(R.id.txt_technician_name);
                technician_block = itemView.findViewById(R.id.technician_block);
                txt_unread = itemView.findViewById(R.id.txt_unread_msg_count_friend);

                img_delete = itemView.findViewById(R.id.img_delete_technician);


                list = WebService.dealer_technician_list.get(pos);


                /*set unread count*/
                txt_unread.setVisibility(View.GONE);

                if (!sh.check_blank_data(list.unread_msg())) {
                    if (Integer.parseInt("" + list.unread_msg()) >= 1) {
                        txt_unread.setVisibility(View.VISIBLE);
                        txt_unread.setText(list.unread_msg());
                        txt_name.setTypeface(null, Typeface.BOLD);
                    } else {
                        txt_name.setTypeface(null, Typeface.NORMAL);
                    }
                } else {
                    txt_unread.setVisibility(View.GONE);
                    txt_name.setTypeface(null, Typeface.NORMAL);
                }

                txt_name.setText(list.full_name());

                Glide.with(mContext)
                        .load(list.profile_image())
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_profile_dealer)
                        .transform(new CircleTransform(mContext, ""))
                        .into(img_profile);

                final int position=pos;
                final String id=list.id();

                img_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        technician_info(position);
                    }
                });

                technician_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, Screen_Messages_Dealer_Technician_Details1.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("pos", "" + position);
                        mContext.startActivity(intent);
                    }
                });

                /* archive button click listener*/
                img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(mContext.getResources().getString(R.string.alert_archive_technician_dialog_title));
                        builder.setMessage(mContext.getResources().getString(R.string.alert_archive_technician_dialog_message));

                        builder.setPositiveButton(mContext.getResources().getString(R.string.alert_archive_technician_dialog_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (uf.chkinternet()) {
                                    new archive_technician().execute("" + position, id);
                                } else {
                                    ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                                }
                            }
                        });

                        builder.setNegativeButton(mContext.getResources().getString(R.string.alert_archive_technician_dialog_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                });

                list_technician_messages.addView(itemView);

                if (WebService.user_login_type.equals("d")) {
                    if (pos+1 == WebService.dealer_technician_list.size()) {
                        setBottomMargin(itemView, (int) (72 * Resources.getSystem().getDisplayMetrics().density));
                    } else {
                        setBottomMargin(itemView, 0);
                    }
                }
            }
        } catch (Exception ex) {
            ah.Show_Alert_Dialog("" + ex.getMessage());
        }
    }

    public static void setBottomMargin(View view, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

    public static class get_technician_list extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";
        String str_profile_img = "";
        int total = 0;
        List<ModelTechnicianList> items = new ArrayList<ModelTechnicianList>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG","TECH");
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "GetMyTechnicianList"));
            nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));

            resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);

            try {
                JSONObject jsonObject = new JSONObject(resultServer);

                strStatusID = jsonObject.getString("status");
                strError = jsonObject.getString("msg");

                if (strStatusID.equals("1")) {
                    JSONObject jobj_data = new JSONObject(jsonObject.getString("data"));

                    str_profile_img = jobj_data.getString("profile_image_path");
                    JSONArray jarray_list = new JSONArray(jobj_data.getString("list"));

                    for (int i = 0; i < jarray_list.length(); i++) {
                        JSONObject c = jarray_list.getJSONObject(i);

                        ModelTechnicianList list = new ModelTechnicianList();

                        list.id(c.getString("id"));
                        list.first_name(c.getString("first_name"));
                        list.last_name(c.getString("last_name"));
                        list.full_name(c.getString("first_name")+" "+c.getString("last_name"));
                        list.email(c.getString("email"));
                        list.telephone(c.getString("telephone"));
                        list.location_name(c.getString("location_name"));
                        list.location_lat(c.getString("location_lat"));
                        list.location_lng(c.getString("location_lng"));
                        list.location_place_id(c.getString("location_place_id"));
                        list.profile_image(str_profile_img + c.getString("profile_image"));
                        list.unread_msg(c.getString("unread_msg"));

                        items.add(list);
                    }
                }
            } catch (Exception ex) {
                strException = "" + ex.getMessage();
            }
            return resultServer;
        }

        @Override
        protected void onPostExecute(String s) {
            ah.Close_Custom_Progress_Dialog();
            WebService.dealer_technician_list.clear();
            WebService.dealer_technician_list.addAll(items);

            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(mContext);
            }

            if (WebService.dealer_technician_list.size() > 0) {
                list_technician_messages_lbl_norecord_found.setVisibility(View.GONE);
                set_data(0, WebService.dealer_technician_list.size());
                read_msg();
            } else {
                list_technician_messages_lbl_norecord_found.setVisibility(View.VISIBLE);
                list_technician_messages.removeAllViews();
            }
        }
    }

    public static void technician_info(final int pos){

        final ModelTechnicianList list=WebService.dealer_technician_list.get(pos);

        dealer_technician = new Dialog(mContext, R.style.DialogCustomTheme);
        dealer_technician.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dealer_technician.setContentView(R.layout.dialog_technician_info);
        dealer_technician.setCancelable(false);
        dealer_technician.setCanceledOnTouchOutside(false);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        dealer_technician.getWindow().setLayout(width, height);

        final ImageView img_profile_technician;
        TextView txt_technician_name, txt_technician_telephone, txt_technician_email, txt_technician_location, btn_remove_technician, btn_close;
        View view_technician_name, view_technician_telephone, view_technician_email, view_technician_location;

        img_profile_technician = dealer_technician.findViewById(R.id.img_dialog_profile_technician);

        txt_technician_name=dealer_technician.findViewById(R.id.txt_technician_name);
        txt_technician_telephone=dealer_technician.findViewById(R.id.txt_technician_telephone);
        txt_technician_email=dealer_technician.findViewById(R.id.txt_technician_email);
        txt_technician_location=dealer_technician.findViewById(R.id.txt_technician_location);

        btn_remove_technician=dealer_technician.findViewById(R.id.btn_remove_technician);
        btn_close = dealer_technician.findViewById(R.id.btn_close);

        view_technician_name=dealer_technician.findViewById(R.id.dialog_technician_name);
        view_technician_telephone=dealer_technician.findViewById(R.id.dialog_technician_telephone);
        view_technician_email=dealer_technician.findViewById(R.id.dialog_technician_email);
        view_technician_location=dealer_technician.findViewById(R.id.dialog_technician_address);

        if (sh.check_blank_data(list.full_name())) {
            view_technician_name.setVisibility(View.GONE);
        }else {
            view_technician_name.setVisibility(View.VISIBLE);
            txt_technician_name.setText(list.full_name());
        }

        if (sh.check_blank_data(list.telephone())) {
            view_technician_telephone.setVisibility(View.GONE);
        }else {
            view_technician_telephone.setVisibility(View.VISIBLE);
            txt_technician_telephone.setText(list.telephone());
        }

        if (sh.check_blank_data(list.email())) {
            view_technician_email.setVisibility(View.GONE);
        }else {
            view_technician_email.setVisibility(View.VISIBLE);
            txt_technician_email.setText(list.email());
        }

        if (sh.check_blank_data(list.location_name())) {
            view_technician_location.setVisibility(View.GONE);
        }else {
            view_technician_location.setVisibility(View.VISIBLE);
            txt_technician_location.setText(list.location_name());
        }

        Glide.with(mContext).load("" + list.profile_image())
                .skipMemoryCache(true)
                .placeholder(R.drawable.ic_profile_dealer)
                .bitmapTransform(new CircleTransform(mContext, "#FFFFFF"))
                .into(img_profile_technician);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealer_technician.dismiss();
            }
        });


        btn_remove_technician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(R.string.alert_technician_remove_dialog_title));
                builder.setMessage(mContext.getResources().getString(R.string.alert_technician_remove_dialog_message));

                builder.setPositiveButton(mContext.getResources().getString(R.string.alert_technician_remove_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (uf.chkinternet()) {
                            new remove_technician().execute("" + pos, list.id());
                        } else {
                            ah.alert(sh.get_string(R.string.no_internet_connection));
                        }
                    }
                });

                builder.setNegativeButton(mContext.getResources().getString(R.string.alert_technician_remove_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert11 = builder.create();
                alert11.show();


            }
        });

        dealer_technician.show();
    }

    static class remove_technician extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";

        int remove_pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            remove_pos = Integer.parseInt("" + params[0]);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "DeleteMytechnician"));
            nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            nameValuePairs.add(new BasicNameValuePair("t_id", "" + params[1]));

            resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);

            try {
                JSONObject jsonObject = new JSONObject(resultServer);

                strStatusID = jsonObject.getString("status");
                strError = jsonObject.getString("msg");

                if (strStatusID.equals("1")) {

                }
            } catch (Exception ex) {
                strException = "" + ex.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String s) {
            ah.Close_Custom_Progress_Dialog();

            ah.alert("" + strError);

            if (strStatusID.equals("1")) {
                dealer_technician.dismiss();

                if (uf.chkinternet()) {
                    WebService.dealer_technician_list.clear();
                    new get_technician_list().execute();
                } else {
                    ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                }
            } else if (strStatusID.equals("3")) {
                mydb.logout(mContext);
            }
        }
    }


    static class archive_technician extends AsyncTask<String, String, String> {
        String resultServer = "";
        String strException = "";
        String strStatusID = "0";
        String strError = "";

        int remove_pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            remove_pos = Integer.parseInt("" + params[0]);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("action", "ArchiveTechnician"));
            nameValuePairs.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            nameValuePairs.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            nameValuePairs.add(new BasicNameValuePair("t_id", "" + params[1]));

            resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);

            try {
                JSONObject jsonObject = new JSONObject(resultServer);

                strStatusID = jsonObject.getString("status");
                strError = jsonObject.getString("msg");

                if (strStatusID.equals("1")) {

                }
            } catch (Exception ex) {
                strException = "" + ex.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String s) {
            ah.Close_Custom_Progress_Dialog();

            ah.alert("" + strError);

            if (strStatusID.equals("1")) {
                if (uf.chkinternet()) {
                    WebService.dealer_technician_list.clear();
                    new get_technician_list().execute();
                } else {
                    ah.alert(mContext.getResources().getString(R.string.no_internet_connection));
                }
            } else if (strStatusID.equals("3")) {
                mydb.logout(mContext);
            }
        }
    }
}
