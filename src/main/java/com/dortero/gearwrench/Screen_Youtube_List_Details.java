/*
 * Shows one video from WebService.youtube_list, chosen by the "position" extra, with its title,
 * date and views, a description, an embedded player, text-size buttons and a share action. The
 * first time an item is opened (is_excute "0"), GetYoutubeDetail posts the video id, writes the
 * description and view count into the shared item, marks it "1" and then calls Body. Items already
 * marked go straight to Body. Body fills the text and sets up the player, which cues the video
 * once ready and loads its title through YouTubeDataEndpoint. Footer wires buttons that step the
 * description size between min and max.
 */
package com.dortero.gearwrench;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.appbasiclibs.utils.Date_Helper;
import com.basic.appbasiclibs.utils.Utility_Function;
import com.dortero.gearwrench.model.ModelYoutube;
import com.dortero.gearwrench.utils.WebService;
import com.dortero.gearwrench.youtubeutils.YouTubeDataEndpoint;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Screen_Youtube_List_Details extends MasterBaseActivity
{
    View menu_block;
    ImageView img_header_logo;
    ImageView img_menu;

    YouTubePlayerView business_video_view;

    TextView txt_title;
    TextView txt_posted_date;
    TextView txt_desc;

    View text_inc_block, text_dec_block;
    View share_block;

    ImageView img_inc_text, img_dec_text;

    /**
     * Static and overwritten in Body with the item's URL. The player's ready listener reads it
     * later and extracts the id from it.
     */
    public static String VIDEO_ID = "EhfvTkO8Ac4";

    int pos = 0;
    /**
     * The size runs from 18 sp in steps of 2 and is bounded by 16 and 26, so the reachable sizes
     * are 16, 18, 20, 22, 24 and 26. The buttons disable only on exact equality, so these values
     * must stay on that even grid.
     */
    int min = 16;
    int max = 26;
    int step = 2;
    int textSize = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_youtube_list_details);

        // Position sent by the list screen. It must be present and numeric, and it indexes the
        // static WebService.youtube_list.
        pos = Integer.parseInt(getIntent().getStringExtra("position"));

        FindViewById();
        Header();

        if (uf.chkinternet()) {
            // is_excute caches whether the details were already fetched. "0" sends a request, and
            // any other value renders at once.
            if (WebService.youtube_list.get(pos).is_excute().equals("0")) {
                // The server takes the video id extracted from the stored URL, not the URL itself.
                String youTubeVID = Utility_Function.extractVideoIdFromUrl(WebService.youtube_list.get(pos).url());
                new GetYoutubeDetail().execute("" + youTubeVID);
            } else {
                Body();
            }

        } else {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }

        // The size and share buttons are wired even when there is no connection.
        Footer();
    }

    private void FindViewById()
    {
        menu_block = findViewById(R.id.menu_block);
        img_header_logo = findViewById(R.id.img_header_logo);
        img_menu = findViewById(R.id.img_menu);
        business_video_view = findViewById(R.id.business_video_view);

        txt_title = findViewById(R.id.txt_title);
        txt_posted_date = findViewById(R.id.txt_posted_date);
        txt_desc = findViewById(R.id.txt_desc);

        text_inc_block = findViewById(R.id.text_inc_block);
        text_dec_block = findViewById(R.id.text_dec_block);
        share_block = findViewById(R.id.share_block);
        img_inc_text = findViewById(R.id.img_inc_text);
        img_dec_text = findViewById(R.id.img_dec_text);
    }

    public void Header()
    {
        menu_block.setVisibility(View.VISIBLE);
        img_header_logo.setVisibility(View.VISIBLE);
        img_menu.setImageResource(R.drawable.ic_fill_header_back);
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void Body()
    {
        if (pos >= 0)
        {
            // Reads from the shared list, so details written by GetYoutubeDetail for this position
            // appear here.
            ModelYoutube mdl_youtube = WebService.youtube_list.get(pos);
            txt_title.setText(mdl_youtube.title());
            // Shown as MM/dd/yyyy. If the detail fetch didn't succeed, the views count is blank.
            txt_posted_date.setText("Posted on " + Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", mdl_youtube.datetime()) + "\n| " + mdl_youtube.views() + " views");
            txt_desc.setText(mdl_youtube.desc());
            // Applies the current textSize, so calling Body again keeps the size the user chose.
            txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // Native youtube
            VIDEO_ID = mdl_youtube.url();
            PlayerUIController playerUIController = business_video_view.getPlayerUIController();
            playerUIController.showYouTubeButton(true);
            playerUIController.showFullscreenButton(false);
            playerUIController.enableLiveVideoUI(false);
            playerUIController.showMenuButton(false);
            playerUIController.showVideoTitle(true);

            business_video_view.initialize(new YouTubePlayerInitListener() {
                @Override
                public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                    initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady() {
                            // The id is extracted when the player is ready, from the URL that Body
                            // stored in VIDEO_ID.
                            String videoId = Utility_Function.extractVideoIdFromUrl(VIDEO_ID);
                            // cueVideo loads the video at 0 seconds without starting playback.
                            initializedYouTubePlayer.cueVideo(videoId, 0);
                            setVideoTitle(business_video_view.getPlayerUIController(), videoId);
                        }
                    });
                }
            }, true);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The player's web view ends with the screen.
        business_video_view.release();
    }

    public void Footer()
    {
        text_inc_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Any increase re-enables the decrease button. A white MULTIPLY filter leaves its
                // icon colors as they are, which removes the gray tint.
                text_dec_block.setEnabled(true);
                img_dec_text.setColorFilter(ContextCompat.getColor(mContext, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

                textSize = textSize + step;

                // For example, from 18 the presses give 20, 22, 24 and then 26, and at 26 this
                // button is disabled and grayed.
                if (textSize == max) {
                    text_inc_block.setEnabled(false);
                    img_inc_text.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                }

                txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        });

        text_dec_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                text_inc_block.setEnabled(true);
                img_inc_text.setColorFilter(ContextCompat.getColor(mContext, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

                textSize = textSize - step;

                // For example, one press from 18 reaches 16, which disables and grays the decrease
                // button.
                if (textSize == min) {
                    text_dec_block.setEnabled(false);
                    img_dec_text.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_color), android.graphics.PorterDuff.Mode.MULTIPLY);
                }

                txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        });

        share_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (pos >= 0){
                    ModelYoutube mdl_youtube = WebService.youtube_list.get(pos);
                    // Shares the title as the subject and the stored URL as the text, through a
                    // chooser with a localized title.
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    share.putExtra(Intent.EXTRA_SUBJECT, "" + mdl_youtube.title());
                    share.putExtra(Intent.EXTRA_TEXT, mdl_youtube.url());
                    mContext.startActivity(Intent.createChooser(share, mContext.getResources().getString(R.string.share_link_title)));
                }
            }
        });
    }

    public class GetYoutubeDetail extends AsyncTask<String, String, String>
    {
        /**
         * resultServer and strError are filled by the background step and read in onPostExecute.
         */
        String resultServer = "";
        String strException = "";

        String strStatusID = "0";
        String strError = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            // Preparing post params
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("action", "GetYoutubeDetail"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            params.add(new BasicNameValuePair("video_id", "" + arg0[0]));
            resultServer = jh.callApi(WebService.BASE_URL, params);

            try {
                JSONObject objJson = new JSONObject(resultServer);
                strStatusID = objJson.getString("status");
                strError = objJson.getString("msg");

                // On success the fetched fields go into the shared item, and the item is marked
                // "1" so later openings skip the request.
                if (strStatusID.equals("1"))
                {
                    JSONObject objData = new JSONObject(objJson.getString("data"));
                    JSONObject objYoutubeData = new JSONObject(objData.getString("youtube_data"));
                    WebService.youtube_list.get(pos).desc(objYoutubeData.getString("description"));
                    WebService.youtube_list.get(pos).views(objYoutubeData.getString("total_view"));
                    WebService.youtube_list.get(pos).is_excute("1");
                }

            } catch (Exception e) {
                strException = "" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String resultServer) {

            ah.Close_Custom_Progress_Dialog();

            // Every outcome other than "3", including a failed parse, still renders the item with
            // whatever fields it holds.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Youtube_List_Details.this);

            } else {
                Body();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void setVideoTitle(PlayerUIController playerUIController, String videoId) {
        // The title lookup runs on an io thread and sets the title on the main thread. A failure
        // is only logged, and the player keeps its own title.
        YouTubeDataEndpoint.getVideoInfoFromYouTubeDataAPIs(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoInfo -> {
                    playerUIController.setVideoTitle(videoInfo.getVideoTitle());
                }, error -> {
                    Log.e(getClass().getSimpleName(), "Can't retrieve video title, are you connected to the internet?");
                });
    }
}
