/*
 * Stand-in for the android-youtube-player library's YouTubePlayerInitListener, which can't be had
 * here: called once the (stand-in) player exists.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

public interface YouTubePlayerInitListener {

    void onInitSuccess(YouTubePlayer youTubePlayer);
}
