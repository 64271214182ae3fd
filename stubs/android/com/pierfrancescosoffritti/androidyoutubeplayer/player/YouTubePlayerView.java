/*
 * Stand-in for the android-youtube-player library's YouTubePlayerView, which can't be had here:
 * an empty FrameLayout with no web player and no playback. initialize() calls onInitSuccess on the
 * main looper, then onReady of every listener added by then; cueVideo only keeps the id, read back
 * with getCuedVideoId(). handleNetworkEvents is ignored (no connectivity receiver is registered).
 * release() stands for destroying the web player: the cued id is dropped and no listener is called
 * again.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private final PlayerUIController uiController = new PlayerUIController();
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private String cuedVideoId;
    private boolean released;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public boolean addListener(YouTubePlayerListener listener) {
            return listeners.add(listener);
        }

        @Override
        public void cueVideo(String videoId, float startSeconds) {
            cuedVideoId = videoId;
        }
    };

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerUIController getPlayerUIController() {
        return uiController;
    }

    public void initialize(final YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (released) return;
                initListener.onInitSuccess(player);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) return;
                        for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                            listener.onReady();
                        }
                    }
                });
            }
        });
    }

    public void release() {
        released = true;
        listeners.clear();
        cuedVideoId = null;
    }

    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
