/*
 * Shows one swipeable page for each entry in the shared WebService.youtube_list, and opens at the
 * position passed in the launching intent. CustomPagerAdapter builds each page with an embedded
 * YouTube player, a title, the posted date, the view count and a description. When the selected
 * entry's is_excute flag is "0", GetYoutubeDetail fetches its details in the background, writes
 * the description and view count back into the shared model, sets the flag to "1" and refreshes
 * the page tagged "yt_"+position. Footer buttons step the description text size shared by all
 * pages and share the current entry's link. Players are released when their page is removed and
 * when the screen is destroyed.
 */
package com.dortero.gearwrench;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
 * Uses mContext, uf, dth, ah, jh and mydb without declaring them, so they come from
 * MasterBaseActivity.
 */
public class Screen_Home_Youtube_Details extends MasterBaseActivity {
	
    ViewPager pager_youtube_details;
    CustomPagerAdapter mCustomPagerAdapter;

    View menu_block;

    View text_inc_block, text_dec_block, share_block;
    ImageView img_inc_text, img_dec_text;

    /**
     * Index into WebService.youtube_list of the page being viewed: read from the intent, updated
     * on each page selection, and read by the share button.
     */
    int img_current_idx = 0;
    int slider_length = 0;

    /**
     * Description size bounds and step, in sp. From the adapter's starting 18, increase goes
     * 18→20→22→24→26 and then disables itself, and decrease goes 18→16 and disables itself; the ==
     * checks depend on sizes staying on this even grid.
     */
    int min = 16, max = 26, step = 2;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_home_youtube_details);

        // The launcher must pass the position as a String extra; a missing or non-numeric value
        // makes parseInt throw here.
        img_current_idx = Integer.parseInt(getIntent().getStringExtra("position"));

        slider_length = WebService.youtube_list.size();

        // Order matters: the views must be looked up before Header and Body attach listeners and
        // the adapter to them.
        FindViewById();
        Header();
        Body();

        // Only the entry opened first is handled here; later pages are fetched on selection in
        // onPageSelected. The position travels as a string so the task knows which model entry to
        // update.
        if(uf.chkinternet()){
            ModelYoutube tmp_youtube = WebService.youtube_list.get(img_current_idx);
            if(tmp_youtube.is_excute().equals("0")){
                // Fetch details
                String url = uf.extractVideoIdFromUrl(WebService.youtube_list.get(img_current_idx).url());
                new GetYoutubeDetail().execute(""+url, ""+img_current_idx);
            }
        }
    }

    public void FindViewById(){
        menu_block = findViewById(R.id.menu_block);
        pager_youtube_details = findViewById(R.id.pager_youtube_details);
        text_inc_block = findViewById(R.id.text_inc_block);
        text_dec_block = findViewById(R.id.text_dec_block);
        share_block = findViewById(R.id.share_block);
        img_inc_text = findViewById(R.id.img_inc_text);
        img_dec_text = findViewById(R.id.img_dec_text);
    }

    public void Header(){
        menu_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling overridePendingTransition(0, 0) right after finish suppresses the exit
                // animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    public void Footer(){
        text_inc_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any increase moves away from the minimum, so the decrease button is re-enabled
                // and its icon tinted white again.
                text_dec_block.setEnabled(true);
                img_dec_text.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.MULTIPLY);

                // The new size is stored in the adapter first, because the adapter applies it to
                // pages it creates later.
                int textsize = mCustomPagerAdapter.getTextSize()+step;
                mCustomPagerAdapter.setTextSizes(textsize);

                if(mCustomPagerAdapter.getTextSize()==max){
                    text_inc_block.setEnabled(false);
                    img_inc_text.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_color), PorterDuff.Mode.MULTIPLY);
                }

                // Only pages attached to the pager are resized. getChildAt returns null past the
                // child count, which lets the loop run to the list size safely.
                for (int i = 0; i < WebService.youtube_list.size(); i++) {
                    View childAt = pager_youtube_details.getChildAt(i);
                    if (childAt != null) {
                        TextView txt_desc = childAt.findViewById(R.id.txt_desc);
                        txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                    }
                }
            }
        });

        text_dec_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_inc_block.setEnabled(true);
                img_inc_text.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.MULTIPLY);

                // Mirror of the increase path: from 18, one tap stores 16, which equals min and
                // disables this button.
                int textsize = mCustomPagerAdapter.getTextSize()-step;
                mCustomPagerAdapter.setTextSizes(textsize);

                if(mCustomPagerAdapter.getTextSize()==min){
                    text_dec_block.setEnabled(false);
                    img_dec_text.setColorFilter(ContextCompat.getColor(mContext, R.color.gray_color), PorterDuff.Mode.MULTIPLY);
                }

                for (int i = 0; i < WebService.youtube_list.size(); i++) {
                    View childAt = pager_youtube_details.getChildAt(i);
                    if (childAt != null) {
                        TextView txt_desc = childAt.findViewById(R.id.txt_desc);
                        txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                    }
                }
            }
        });

        share_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (img_current_idx >= 0) {
                    ModelYoutube tmp_cur = WebService.youtube_list.get(img_current_idx);
                    // Plain-text ACTION_SEND with the entry's title as subject and its url as
                    // body, offered through a chooser titled by share_link_title.
                    // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps the chosen app out of this task
                    // when the task is reset.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.putExtra(Intent.EXTRA_SUBJECT,""+tmp_cur.title());
                    intent.putExtra(Intent.EXTRA_TEXT, tmp_cur.url());
                    mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share_link_title)));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The players of the pages still in the pager end with the screen.
        for (int i = 0; i < pager_youtube_details.getChildCount(); i++) {
            ((YouTubePlayerView) pager_youtube_details.getChildAt(i).findViewById(R.id.business_video_view)).release();
        }
    }

    public void Body(){
        // Footer only attaches click listeners, which read mCustomPagerAdapter at click time, so
        // the adapter can be created after them.
        Footer();

        // The adapter counts pages from WebService.youtube_list, so that list must already be
        // filled when this screen opens.
        mCustomPagerAdapter = new CustomPagerAdapter(mContext);
        pager_youtube_details.setAdapter(mCustomPagerAdapter);
        pager_youtube_details.setCurrentItem(img_current_idx,true);

        pager_youtube_details.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(final int position) {

                // Keeps img_current_idx in step with the visible page, so share and fetch use the
                // right entry.
                img_current_idx = position;
                if(uf.chkinternet()){
                    ModelYoutube tmp_youtube = WebService.youtube_list.get(img_current_idx);
                    // "1" means the details are cached in the model, and "0" means not fetched
                    // yet; any other value leaves the page as it is.
                    if(tmp_youtube.is_excute().equals("1")){
                        // Cached details are pushed into the selected page, found by its tag. Pages
                        // created later are filled per position by instantiateItem.
                        for (int i = 0; i < WebService.youtube_list.size(); i++) {
                            View view = pager_youtube_details.getChildAt(i);
                            if (view != null && ("yt_"+img_current_idx).equals(view.getTag())) {
                                TextView txt_desc = view.findViewById(R.id.txt_desc);
                                TextView txt_posted_date = view.findViewById(R.id.txt_posted_date);

                                txt_desc.setText(WebService.youtube_list.get(img_current_idx).desc());
                                // Reformats the stored yyyy-MM-dd HH:mm:ss value to MM/dd/yyyy,
                                // with the view count on a second line.
                                txt_posted_date.setText("Posted on "+dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", WebService.youtube_list.get(img_current_idx).datetime())+"\n| "+WebService.youtube_list.get(img_current_idx).views()+" views");
                            }
                        }
                    }else if(tmp_youtube.is_excute().equals("0")){
                        // Fetch details
                        String url = uf.extractVideoIdFromUrl(WebService.youtube_list.get(img_current_idx).url());
                        // Each selection of an unfetched entry starts a new task. Tasks started
                        // with execute run one after another on AsyncTask's serial executor, and
                        // each writes only to its own model_pos.
                        new GetYoutubeDetail().execute(""+url, ""+img_current_idx);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    /**
     * Builds a page per list entry on demand and keeps the one description size shared by every
     * page.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        Animation animation;
        String VIDEO_ID = "EhfvTkO8Ac4";
        /**
         * Points at the description view of the most recently instantiated page; each
         * instantiateItem overwrites it, and getCurrentView returns it.
         */
        TextView txt_desc;
        /**
         * Description size in sp, applied to each page as it is created; Footer keeps it within
         * min..max.
         */
        private int textSize = 18;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        }

        @Override
        public int getCount() {
            // Page count follows the shared list's size at the time of the call.
            return WebService.youtube_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the inflated root view itself, so an
            // identity check is enough.
            return view == object;
        }

        public void setTextSizes(int textsize){
           this.textSize = textsize;
        }

        public int getTextSize(){
        return this.textSize;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching, so the view can be filled and tagged before
            // container.addView adds it.
            final View itemView = mLayoutInflater.inflate(R.layout.home_youtube_detail_pager_item, container, false);

            final YouTubePlayerView business_video_view = itemView.findViewById(R.id.business_video_view);
            TextView txt_title = itemView.findViewById(R.id.txt_title);
            TextView txt_posted_date = itemView.findViewById(R.id.txt_posted_date);
            txt_desc = itemView.findViewById(R.id.txt_desc);

            final ModelYoutube tmp_youtube = WebService.youtube_list.get(position);
            txt_title.setText(tmp_youtube.title());
            txt_posted_date.setText("Posted on "+dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", tmp_youtube.datetime())+"\n| "+tmp_youtube.views()+" views");
            txt_desc.setText(tmp_youtube.desc());
            // Applies the current shared size, so a page built after a resize matches pages that
            // already exist.
            txt_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // The player bar shows the YouTube button and the video title, and hides the
            // fullscreen button, the live-video UI and the menu.
            PlayerUIController playerUIController = business_video_view.getPlayerUIController();
            playerUIController.showYouTubeButton(true);
            playerUIController.showFullscreenButton(false);
            playerUIController.enableLiveVideoUI(false);
            playerUIController.showMenuButton(false);
            playerUIController.showVideoTitle(true);

            // Video loading is deferred. After initialization succeeds, a listener waits for
            // onReady, then cues the entry's video at 0 seconds without playing it and requests
            // its title for the player bar.
            business_video_view.initialize(new YouTubePlayerInitListener() {
                @Override
                public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                    initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady() {
                            String videoId = uf.extractVideoIdFromUrl(tmp_youtube.url());
                            initializedYouTubePlayer.cueVideo(videoId, 0);
                            setVideoTitle(business_video_view.getPlayerUIController(),videoId);
                        }
                    });
                }
            }, true);

            // The "yt_"+position tag is how onPageSelected and GetYoutubeDetail find this page,
            // since a child's index in the pager does not follow adapter positions.
            itemView.setTag("yt_"+position);
            container.addView(itemView);

            return itemView;
        }

        /**
         * The page's player is released before its view leaves the container, so each player ends
         * with its page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((YouTubePlayerView) ((View) object).findViewById(R.id.business_video_view)).release();
            container.removeView((View) object);
        }

        public TextView getCurrentView(){
            return txt_desc;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are destroyed and rebuilt from the model.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Same progress and clearing steps as GetYoutubeDetail, but doInBackground does no work and
     * returns the empty resultServer.
     */
    public class GetYoutubeDetail_Exist extends AsyncTask<String, String, String> {
        String resultServer = "", strException = "", strStatusID = "0", strError = "";
        int model_pos = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread runs the clearing at
            // once, before the progress dialog is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < WebService.youtube_list.size(); i++) {
                        View view = pager_youtube_details.getChildAt(i);
                        if (view != null) {
                            TextView txt_desc = view.findViewById(R.id.txt_desc);
                            TextView txt_posted_date = view.findViewById(R.id.txt_posted_date);
                            txt_desc.setText("");
                            txt_posted_date.setText("");
                        }
                    }
                }
            });
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {

            return resultServer;
        }

        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // Unlike GetYoutubeDetail, this fills every attached page with the entry at model_pos,
            // not only the tagged page.
            for (int i = 0; i < WebService.youtube_list.size(); i++) {
                View view = pager_youtube_details.getChildAt(i);
                if (view != null) {
                    TextView txt_desc = view.findViewById(R.id.txt_desc);
                    TextView txt_posted_date = view.findViewById(R.id.txt_posted_date);
                    txt_desc.setText(WebService.youtube_list.get(model_pos).desc());
                    txt_posted_date.setText("Posted on "+dth.FormateDateFromString("yyyy-dd-MM hh:mm:ss", "MM/dd/yyyy", WebService.youtube_list.get(model_pos).datetime())+"\n| "+WebService.youtube_list.get(model_pos).views()+" views");
                }
            }
        }
    }

    /**
     * The Disposable returned by subscribe is not kept; this annotation silences the lint check
     * for that.
     */
    @SuppressLint("CheckResult")
    private void setVideoTitle(PlayerUIController playerUIController, String videoId) {
        // Fetches video info on the io scheduler and handles the result on the main thread, where
        // the title is set on the page's player bar; a failure is only logged.
        YouTubeDataEndpoint.getVideoInfoFromYouTubeDataAPIs(videoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(youTubeVideoInfo -> {
                    playerUIController.setVideoTitle(youTubeVideoInfo.getVideoTitle());
                },
                throwable -> Log.e(getClass().getSimpleName(), "Can't retrieve video title, are you connected to the internet?"));
    }

    // GetYoutubeDetail to the network
    public class GetYoutubeDetail extends AsyncTask<String, String, String> {
        /**
         * Results go into fields because doInBackground runs on a worker thread and onPostExecute
         * reads them on the UI thread. strStatusID stays "0" until a reply parses.
         */
        String resultServer = "", strException = "", strStatusID = "0", strError = "";
        int model_pos = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the request runs, the description and date of every attached page are
                    // blanked.
                    for (int i = 0; i < WebService.youtube_list.size(); i++) {
                        View view = pager_youtube_details.getChildAt(i);
                        if (view != null) {
                            TextView txt_desc = view.findViewById(R.id.txt_desc);
                            TextView txt_posted_date = view.findViewById(R.id.txt_posted_date);
                            txt_desc.setText("");
                            txt_posted_date.setText("");
                        }
                    }
                }
            });
            ah.Show_Custom_Progress_Dialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // The request carries the action name, the stored login token, user id and role, and
            // the video id from params[0].
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("action", "GetYoutubeDetail"));
            nameValuePairs.add(new BasicNameValuePair("token", ""+WebService.user_login_token));
            nameValuePairs.add(new BasicNameValuePair("uid", ""+WebService.user_id));
            nameValuePairs.add(new BasicNameValuePair("role", ""+WebService.user_login_type));
            nameValuePairs.add(new BasicNameValuePair("video_id", ""+params[0]));

            // params[1] is the list position as a string, and it picks the model entry the reply
            // is written to.
            model_pos = Integer.parseInt(""+ params[1]);

            resultServer = jh.callApi(WebService.BASE_URL, nameValuePairs);
            try {
                JSONObject jOb = new JSONObject(resultServer);
                strStatusID = jOb.getString("status");
                strError = jOb.getString("msg");

                // On status "1", data and youtube_data are read with getString and parsed again.
                // Android's getString coerces nested objects to text, so each level may arrive
                // either as an object or as a JSON-encoded string.
                if (strStatusID.equals("1")) {
                    JSONObject jData = new JSONObject(jOb.getString("data"));
                    JSONObject jDataYoutube = new JSONObject(jData.getString("youtube_data"));

                    // The shared model entry is updated on the worker thread. is_excute becomes
                    // "1" only after description and views are both stored, so a failure on either
                    // leaves the entry marked unfetched.
                    WebService.youtube_list.get(model_pos).desc(jDataYoutube.getString("description"));
                    WebService.youtube_list.get(model_pos).views(jDataYoutube.getString("total_view"));
                    WebService.youtube_list.get(model_pos).is_excute("1");
                }

            } catch (Exception e) {
                // Any failure, such as an unparsable reply or a missing key, is caught and its
                // message kept. strStatusID then holds whatever was read before the failure.
                strException = "" + e.getMessage();
            }

            return resultServer;
        }

        @Override
        protected void onPostExecute(String result) {
            ah.Close_Custom_Progress_Dialog();
            // Status "3" shows the server's message, then calls mydb.logout with this activity.
            if (strStatusID.equals("3")) {
                ah.alert(strError);
                mydb.logout(Screen_Home_Youtube_Details.this);
            }
            // This runs after failure too, refilling the text cleared in onPreExecute with
            // whatever the model still holds, on the page of model_pos only (found by its tag).
            for (int i = 0; i < WebService.youtube_list.size(); i++) {
                View view = pager_youtube_details.getChildAt(i);
                if (view != null && ("yt_"+model_pos).equals(view.getTag())) {
                    TextView txt_desc = view.findViewById(R.id.txt_desc);
                    TextView txt_posted_date = view.findViewById(R.id.txt_posted_date);
                    txt_desc.setText(WebService.youtube_list.get(model_pos).desc());
                    txt_posted_date.setText("Posted on "+dth.FormateDateFromString("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", WebService.youtube_list.get(model_pos).datetime())+"\n| "+WebService.youtube_list.get(model_pos).views()+" views");
                }
            }
        }
    }
}
