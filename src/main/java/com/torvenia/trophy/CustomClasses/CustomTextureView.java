/*
 * Plays one video on this view's surface through a MediaPlayer that setDataSource creates and
 * prepares asynchronously, and that stop releases. Looping and the play request live in fields, so
 * they take effect whichever comes first: the call, the preparation or the surface. The surface
 * goes to the player at once if the texture exists, otherwise in onSurfaceTextureAvailable, and
 * losing the texture releases the player.
 */
package com.torvenia.trophy.CustomClasses;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A TextureView that plays one video with a MediaPlayer; play() before the video is prepared
 * starts it once it is.
 */
public class CustomTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private boolean looping, prepared, playRequested;

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setDataSource(Context context, Uri uri) {
        // Releases any earlier player and clears prepared, so a new source never inherits the old
        // player's state.
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.setLooping(looping);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                // Starts only if play() was called while preparing and not undone by a later
                // pause() or stop().
                if (playRequested) {
                    mp.start();
                }
            });
            // Without a texture yet, the surface is attached later in onSurfaceTextureAvailable.
            if (isAvailable()) {
                player.setSurface(new Surface(getSurfaceTexture()));
            }
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // Leaves player null, so later play() and pause() calls do nothing.
            stop();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void play() {
        playRequested = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        playRequested = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        playRequested = false;
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
