/*
 * Shows one video item in three stages. onCreate reads the item's keys from the intent, wires the
 * header and, when online, starts youtube_details, which posts UniversalGetDetail and builds
 * mdl_youtube. Its onPostExecute chains GetYoutubeDetail with the video id taken from the item's
 * URL. That task fills in the description and view count and then calls Body, which fills the text
 * views and starts the embedded player. mdl_youtube is shared by both tasks, Body and the share
 * button, and is null until the first request succeeds.
 */
package com.dortero.gearwrench;

import android.annotation.SuppressLint;
import android.content.Intent;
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

/**
 * Shows one video sent in a message, fetched by the page_id, youtube_item_id and type passed in
 * the intent extras, then completed with its description and views by GetYoutubeDetail.
 */
public class Screen_Youtube_List_Details_Message extends MasterBaseActivity
{
    /**
     * Keys of the item to fetch, sent as type, page_id and id in the UniversalGetDetail request;
     * back_option picks the header button. onCreate replaces these defaults with the intent
     * extras.
     */
    String page_id = "", youtube_item_id = "", type = "", back_option = "";

    /**
     * Null until youtube_details parses a status "1" reply. GetYoutubeDetail then writes desc and
     * views into this same object before Body reads it.
     */
    ModelYoutube mdl_youtube;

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
     * Text-size bounds in sp for txt_desc. Starting at 18 and moving by 2, the size goes 18, 20,
     * 22, 24, 26 upward and 18, 16 downward, so it lands exactly on max and min, which the ==
     * checks in Footer rely on.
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
        // The caller must supply back_option, since Header calls equals on it.
        page_id = getIntent().getStringExtra("page_id");
        youtube_item_id = getIntent().getStringExtra("youtube_item_id");
        type = getIntent().getStringExtra("type");
        back_option = getIntent().getStringExtra("back_option");

        // Views must be bound before Header and Footer attach listeners to them.
        FindViewById();
        Header();

        // Offline, no request runs: mdl_youtube stays null, Body never runs and the share button
        // does nothing. Footer still runs, so the text-size buttons work either way.
        if (uf.chkinternet()) {
            new youtube_details().execute();
        } else {
            ah.alert(sh.get_string(R.string.no_internet_connection));
        }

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
        // "1" turns the header button into a back arrow that closes this screen; any other value
        // opens the menu.
        if (back_option.equals("1")) {
            img_menu.setImageResource(R.drawable.ic_fill_header_back);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            img_menu.setImageResource(R.drawable.ic_header_menu);
            menu_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing Screen_Menu to the front and
                    // finishes the activities above it, this screen included, instead of stacking
                    // a second menu.
                    intent = new Intent(mContext, Screen_Menu.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Called only from GetYoutubeDetail.onPostExecute, and that task starts only once mdl_youtube
     * is set. The date line turns the server's yyyy-MM-dd HH:mm:ss datetime into MM/dd/yyyy and
     * appends the view count, which is blank when the details request did not return it.
     */
    private void Body()
    {
        txt_title.setText(mdl_youtube.title());
        txt_posted_date.setText("Posted on " + Date_Helper.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", mdl_youtube.datetime()) + "\n| " + mdl_youtube.views() + " views");
        txt_desc.setText(mdl_youtube.desc());
        // Reapplies the current size, so a size picked with the Footer buttons before loading
        // finished carries over.
        txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        PlayerUIController playerUIController = business_video_view.getPlayerUIController();
        playerUIController.showYouTubeButton(true);
        playerUIController.showFullscreenButton(false);
        playerUIController.enableLiveVideoUI(false);
        playerUIController.showMenuButton(false);
        playerUIController.showVideoTitle(true);

        // The player is set up only after the data arrives, because onReady needs the item's URL
        // and is the point where the player accepts commands.
        business_video_view.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // The id is pulled from the stored URL, the same way youtube_details
                        // extracts it for GetYoutubeDetail. cueVideo loads it at 0 seconds without
                        // starting playback.
                        String videoId = Utility_Function.extractVideoIdFromUrl(mdl_youtube.url());
                        initializedYouTubePlayer.cueVideo(videoId, 0);
                        // The title is fetched separately and set on the player's controls once it
                        // arrives.
                        setVideoTitle(business_video_view.getPlayerUIController(), videoId);
                    }
                });
            }
        }, true);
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
                // Any increase moves the size off min, so the decrease button is enabled again and
                // its icon goes back to white.
                text_dec_block.setEnabled(true);
                img_dec_text.setColorFilter(ContextCompat.getColor(mContext, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

                textSize = textSize + step;

                // Example: at 24 a tap gives 26, which equals max, so the increase button is
                // disabled and its icon greyed.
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
                // Any decrease moves the size off max, so the increase button is enabled again and
                // its icon goes back to white.
                text_inc_block.setEnabled(true);
                img_inc_text.setColorFilter(ContextCompat.getColor(mContext, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

                textSize = textSize - step;

                // Example: from the starting 18 one tap gives 16, which equals min, so the
                // decrease button is disabled and greyed.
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
                // Nothing to share until the item has loaded.
                if (mdl_youtube != null){
                    // The subject carries the title and the text carries the video URL.
                    // FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen app open as its own entry in
                    // recents.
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

    //-------- Get Youtube Item Details ----------
    public class youtube_details extends AsyncTask<String, String, String>
    {
        /**
         * Results are written in doInBackground and read in onPostExecute on the main thread.
         * strStatusID starts at "0", so a failed call or an unparsable reply falls into the alert
         * branch.
         */
        String resultServer = "", strException = "";
        String strStatusID = "0", strError = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... urls)
        {
            // Session values from WebService go with every request, and the "" + prefix turns each
            // value into a string.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "UniversalGetDetail"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            params.add(new BasicNameValuePair("type", "" + type));
            params.add(new BasicNameValuePair("page_id", "" + page_id));
            params.add(new BasicNameValuePair("id", "" + youtube_item_id));
            resultServer = jh.callApi(WebService.BASE_URL, params);
            try {
                // Any exception here, including a missing key, is caught, and strStatusID keeps
                // whatever was read before it.
                JSONObject jObj = new JSONObject(resultServer);
                strStatusID = jObj.getString("status");
                strError = jObj.getString("msg");

                if (strStatusID.equals("1")) {
                    // data is read as a string and parsed again, which accepts it either as a
                    // nested object or as a JSON-encoded string.
                    JSONObject json_data = new JSONObject(jObj.getString("data"));
                    JSONObject json_detail = json_data.getJSONObject("detail");
                    ModelYoutube youtube = new ModelYoutube();
                    youtube.id("" + youtube_item_id);
                    youtube.title(json_detail.getString("title"));
                    youtube.url(json_detail.getString("url"));
                    youtube.datetime(json_detail.getString("datetime"));
                    youtube.datetime_ago(json_detail.getString("datetime_ago"));
                    // Description and views start blank and are filled in by GetYoutubeDetail. If
                    // that request fails they are still blank when Body shows them.
                    youtube.desc("");
                    youtube.views("");
                    // Assigned only after every field has parsed, so a partial reply never leaves
                    // a half-filled item.
                    mdl_youtube = youtube;
                }
            } catch (Exception e) {
                strException = "" + e.getMessage();
            }
            return resultServer;
        }

        @Override
        protected void onPostExecute(String result)
        {
            ah.Close_Custom_Progress_Dialog();
            // Status "0" shows the server's message, and "3" also logs the user out. Any other
            // status goes on only when an item was built; otherwise the dialog closes and nothing
            // more happens.
            if (strStatusID.equals("0")) {
                ah.alert(strError);
            } else if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Youtube_List_Details_Message.this);
            } else if (mdl_youtube != null) {
                // Description and views come from GetYoutubeDetail, which then calls Body().
                new GetYoutubeDetail().execute("" + Utility_Function.extractVideoIdFromUrl(mdl_youtube.url()));
            }
        }
    }

    /**
     * Posts GetYoutubeDetail for one video id and stores description and total views on the item.
     */
    public class GetYoutubeDetail extends AsyncTask<String, String, String>
    {
        String resultServer = "";
        String strException = "";

        /**
         * Starts at "0", so a failed call reaches onPostExecute as status "0" and still leads to
         * Body.
         */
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
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("action", "GetYoutubeDetail"));
            params.add(new BasicNameValuePair("token", "" + WebService.user_login_token));
            params.add(new BasicNameValuePair("uid", "" + WebService.user_id));
            params.add(new BasicNameValuePair("role", "" + WebService.user_login_type));
            // arg0[0] is the video id passed to execute by youtube_details.
            params.add(new BasicNameValuePair("video_id", "" + arg0[0]));
            resultServer = jh.callApi(WebService.BASE_URL, params);

            try {
                JSONObject objJson = new JSONObject(resultServer);
                strStatusID = objJson.getString("status");
                strError = objJson.getString("msg");

                if (strStatusID.equals("1"))
                {
                    JSONObject objData = new JSONObject(objJson.getString("data"));
                    JSONObject objYoutubeData = new JSONObject(objData.getString("youtube_data"));
                    // Writes into mdl_youtube from the background thread. youtube_details set it
                    // before this task started, and Body reads it only after onPostExecute.
                    mdl_youtube.desc(objYoutubeData.getString("description"));
                    mdl_youtube.views(objYoutubeData.getString("total_view"));
                }

            } catch (Exception e) {
                strException = "" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String resultServer) {

            ah.Close_Custom_Progress_Dialog();

            // Only status "3" stops the screen. Every other outcome, failures included, shows the
            // item with whatever description and views it holds.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Youtube_List_Details_Message.this);

            } else {
                Body();
            }
        }
    }

    /**
     * Queries YouTube for the video's info on the io scheduler and sets the title on the main
     * thread, where view changes must happen. On error only a log line is written and the player
     * keeps its own title.
     */
    @SuppressLint("CheckResult")
    private void setVideoTitle(PlayerUIController playerUIController, String videoId) {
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
