/*
 * Stand-in for the android-youtube-player library's YouTubePlayer, which can't be had here (no
 * web player, no playback): see YouTubePlayerView.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {

    boolean addListener(YouTubePlayerListener listener);

    void cueVideo(String videoId, float startSeconds);
}
