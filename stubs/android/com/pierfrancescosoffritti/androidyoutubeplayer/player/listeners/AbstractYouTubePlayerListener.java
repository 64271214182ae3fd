/*
 * Stand-in for the android-youtube-player library's AbstractYouTubePlayerListener, which can't be
 * had here: a listener whose callbacks do nothing unless overridden.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {

    @Override
    public void onReady() {
    }
}
