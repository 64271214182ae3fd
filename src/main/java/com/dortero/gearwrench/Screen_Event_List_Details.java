/*
 * Displays one event from the shared WebService.event_list, picked by the "position" extra that
 * the list screen sets when a row is tapped. onCreate wires the views, then makes the header menu
 * button act as a back button that finishes the activity. It then fills in the image, the title,
 * the formatted date and time, the location and the description.
 */
package com.dortero.gearwrench;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.utils.Date_Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortero.gearwrench.model.ModelEvent;
import com.dortero.gearwrench.model.ModelEventList;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;

public class Screen_Event_List_Details extends MasterBaseActivity {
    ImageView img_name_placeholder;
    ImageView img_name;
    ImageView img_menu;
    ImageView img_header_logo;

    TextView txt_event_title;
    TextView txt_event_place;
    TextView txt_event_date;
    TextView txt_event_time;
    TextView txt_event_desc;

    View menu_block;

    int pos = 0;

    ArrayList<ModelEvent> event_list = new ArrayList<ModelEvent>();
    ModelEventList event_lst = new ModelEventList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_event_list_details);
        // The position must index WebService.event_list as it was bound when the row was tapped.
        pos = Integer.parseInt(getIntent().getStringExtra("position"));

        FindViewById();
        Header();
        Body();
    }

    private void FindViewById(){
        menu_block = findViewById(R.id.menu_block);
        img_header_logo = findViewById(R.id.img_header_logo);
        img_menu = findViewById(R.id.img_menu);

        img_name = findViewById(R.id.img_name);
        img_name_placeholder = findViewById(R.id.img_name_placeholder);

        txt_event_title = findViewById(R.id.txt_event_title);
        txt_event_place = findViewById(R.id.txt_event_place);
        txt_event_date = findViewById(R.id.txt_event_date);
        txt_event_time = findViewById(R.id.txt_event_time);
        txt_event_desc = findViewById(R.id.txt_event_desc);
    }

    public void Header(){
        menu_block.setVisibility(View.VISIBLE);

        img_header_logo.setVisibility(View.VISIBLE);
        // The header icon becomes a back arrow, and tapping the block closes this screen instead
        // of opening a menu.
        img_menu.setImageResource(R.drawable.ic_fill_header_back);

        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void Body(){
        if(pos>=0){
            ModelEvent event = WebService.event_list.get(pos);
            // Glide loads the image as a Bitmap into a SimpleTarget and sets it on img_name once
            // the bitmap is ready.
            Glide.with(mContext).load(event.event_image()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    img_name.setImageBitmap(resource);
                }
            });

            txt_event_title.setText(event.event_title());
            // FormateDateFromString takes the input pattern, then the output pattern; the date
            // goes from yyyy-MM-dd to MM/dd/yyyy.
            txt_event_date.setText(Date_Helper.FormateDateFromString("yyyy-MM-dd","MM/dd/yyyy",event.event_date()));
            // Reads the 24-hour time and writes it with an AM/PM marker.
            txt_event_time.setText(Date_Helper.FormateDateFromString("HH:mm:ss","hh:mm a",event.event_time()));
            txt_event_place.setText(event.event_location());
            txt_event_desc.setText(event.event_desc());
        }
    }
}
