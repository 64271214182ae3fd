/*
 * Lists one product's comments, newest first, with a button to add a comment. onCreate reads the
 * "pos" and "entity_type" extras, stores them in WebService.comment_pos and
 * WebService.entity_type, and wires the views and click handlers. Each onResume takes the comment
 * list of WebService.product_list at comment_pos. If it has entries, a worker thread waits one
 * second, then the UI thread sorts the list and rebuilds the rows through set_data; an empty list
 * shows default_comment_block instead.
 */
package com.dortero.gearwrench;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.appbasiclibs.mycustom.CircleTransform;
import com.basic.appbasiclibs.utils.Date_Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dortero.gearwrench.model.ModelComments;
import com.dortero.gearwrench.utils.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Screen_Comments extends MasterBaseActivity
{
    View menu_block, itemView = null;
    TextView txt_title;
    ImageView btn_add_new_comment;
    int pos = 0;
    String entity_type = "";

    LinearLayout list_comment;
    RelativeLayout default_comment_block;

    ArrayList<ModelComments> tmp_comments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_comments);

        // The + "" turns a missing extra into the text "null", which parseInt rejects, so callers
        // must pass pos as a numeric string.
        pos = Integer.parseInt(getIntent().getStringExtra("pos") + "");
        entity_type = getIntent().getStringExtra("entity_type") + "";

        // onResume reads the position back from WebService.comment_pos rather than from pos.
        WebService.comment_pos = pos;
        WebService.entity_type = entity_type;

        FindViewById();
        Header();
        Body();

    }

    public void FindViewById()
    {
        menu_block = findViewById(R.id.menu_block);
        txt_title = findViewById(R.id.txt_title);
        default_comment_block = findViewById(R.id.default_comment_block);
        list_comment = findViewById(R.id.list_comment);
        btn_add_new_comment = findViewById(R.id.btn_add_new_comment);
    }

    public void Header()
    {
        txt_title.setText(mContext.getResources().getString(R.string.str_comments_title));

        // Closing slides the screen down, the reverse of the slide_up used when Body opens the
        // add-comment screen.
        menu_block.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();

                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Read again on every resume, including a return from Screen_Your_Comments, so the rows
        // reflect the list as it is now.
        tmp_comments = WebService.product_list.get(WebService.comment_pos).comment_list();

        if (tmp_comments.size() > 0)
        {
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sleep(1 * 1000);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    // View changes must run on the UI thread, so after the wait the work is posted
                    // back with runOnUiThread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            default_comment_block.setVisibility(View.GONE);

                            //SORT COMMENTS
                            Collections.sort(tmp_comments, new Comparator<ModelComments>()
                            {
                                @Override
                                public int compare(ModelComments o1, ModelComments o2)
                                {
                                    // Sorts descending on the datetime string; in the fixed-width
                                    // "yyyy-MM-dd HH:mm:ss" form that set_data parses, text order
                                    // is time order, so "10:00:00" sorts before "09:30:00" on the
                                    // same day.
                                    return o2.datetime().compareTo(o1.datetime());
                                }
                            });

                            list_comment.removeAllViews();

                            set_data(0, tmp_comments.size());
                        }
                    });
                }
            };
            thread.start();
        }
        else
        {
            default_comment_block.setVisibility(View.VISIBLE);
        }
    }

    public void Body()
    {
        btn_add_new_comment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes on the same pos and entity_type that this screen received.
                intent = new Intent(mContext, Screen_Your_Comments.class);
                intent.putExtra("pos", pos + "");
                intent.putExtra("entity_type", entity_type + "");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });
    }

    /**
     * Clears the existing rows, then inflates one row per comment from index start up to but not
     * including end; onResume passes the full range.
     */
    public void set_data(int start, int end)
    {
        try
        {
            list_comment.removeAllViews();
            for (int i = start; i < end; i++)
            {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.screen_comments_item_design, null, false);

                itemView.setTag("commentitem_" + i);

                TextView txt_comment_name = itemView.findViewById(R.id.txt_comment_email);
                TextView txt_comment_date_time = itemView.findViewById(R.id.txt_comment_date_time);
                TextView txt_comment_text = itemView.findViewById(R.id.txt_comment_block);
                ImageView img_comment_profile = itemView.findViewById(R.id.img_comment_profile);

                txt_comment_name.setText(tmp_comments.get(i).first_name() + " " + tmp_comments.get(i).last_name());

                // The datetime must hold a date and a time separated by one space. The date is
                // reformatted from year-month-day to day/month/two-digit year, and the time from
                // 24-hour to 12-hour with a marker, so "14:05:00" shows as "02:05 PM".
                String[] date_time = tmp_comments.get(i).datetime().split(" ");
                String date = Date_Helper.FormateDateFromString("yyyy-MM-dd", "dd/MM/yy", date_time[0]);
                String time = Date_Helper.FormateDateFromString("HH:mm:ss", "hh:mm aa", date_time[1]);

                String date_txt = "";

                date_txt = "on " + date + " at " + time;

                txt_comment_date_time.setText(date_txt + "");

                txt_comment_text.setText(tmp_comments.get(i).comment());

                // Glide loads the image asynchronously, showing the dealer profile drawable until
                // it arrives, with CircleTransform applied.
                Glide.with(mContext)
                        .load(tmp_comments.get(i).profile_image())
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_profile_dealer)
                        .transform(new CircleTransform(mContext, ""))
                        .into(img_comment_profile);

                list_comment.addView(itemView);
            }
        }
        catch (Exception ex)
        {
            // Any failure, such as a datetime without a space, ends the loop and shows the
            // message; rows already added stay on screen.
            ah.Show_Alert_Dialog(ex.getMessage() + "");
        }
    }
}
