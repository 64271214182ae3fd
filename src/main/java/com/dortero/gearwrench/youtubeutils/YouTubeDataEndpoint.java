package com.dortero.gearwrench.youtubeutils;

import com.dortero.gearwrench.utils.WebService;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Looks up a video's title through the oEmbed service under WebService.BASE_URL. The request runs
 * when the Single is subscribed; a network or JSON failure goes to onError.
 */
public class YouTubeDataEndpoint {

    public static Single<VideoInfo> getVideoInfoFromYouTubeDataAPIs(final String videoId) {
        return Single.fromCallable(new Callable<VideoInfo>() {
            @Override
            public VideoInfo call() throws Exception {
                String url = WebService.BASE_URL + "oembed?format=json&url=" + URLEncoder.encode("https://www.youtube.com/watch?v=" + videoId, "UTF-8");
                String result = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
                return new VideoInfo(new JSONObject(result).getString("title"));
            }
        });
    }

    public static class VideoInfo {
        String videoTitle;

        VideoInfo(String videoTitle) {
            this.videoTitle = videoTitle;
        }

        public String getVideoTitle() {
            return videoTitle;
        }
    }
}
