/*
 * Stand-in for the android-youtube-player library's PlayerUIController, which can't be had here:
 * it draws nothing and only keeps what it is told; getVideoTitle() reads the title back.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

public class PlayerUIController {

    private boolean youTubeButton, fullscreenButton, liveVideoUI, menuButton, videoTitleShown;
    private String videoTitle;

    public void showYouTubeButton(boolean show) {
        youTubeButton = show;
    }

    public void showFullscreenButton(boolean show) {
        fullscreenButton = show;
    }

    public void enableLiveVideoUI(boolean enable) {
        liveVideoUI = enable;
    }

    public void showMenuButton(boolean show) {
        menuButton = show;
    }

    public void showVideoTitle(boolean show) {
        videoTitleShown = show;
    }

    public void setVideoTitle(String title) {
        videoTitle = title;
    }

    public String getVideoTitle() {
        return videoTitle;
    }
}
