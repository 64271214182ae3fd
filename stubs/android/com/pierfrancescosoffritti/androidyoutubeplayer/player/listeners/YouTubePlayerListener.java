/*
 * Stand-in for the android-youtube-player library's YouTubePlayerListener, which can't be had
 * here: only the callback the app overrides.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public interface YouTubePlayerListener {

    void onReady();
}
