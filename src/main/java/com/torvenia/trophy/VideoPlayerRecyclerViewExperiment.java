/*
 * Picks one row of a vertical post list to play video in each time scrolling comes to rest. The
 * scroll listener set up in init shows the last row's thumbnail again and calls playVideo.
 * playVideo chooses a row: the last item at the bottom of the list, otherwise whichever of the
 * first two visible rows shows more of itself. It then pauses the previous player, reads the row's
 * VideoPlayerViewHolder from the tag that onBind puts on the row view, and starts that row's
 * player. playPosition, exo and thumbnail carry the current choice from one call to the next, and
 * setMediaObjects must supply the list whose size playVideo reads.
 */
package com.torvenia.trophy;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.torvenia.trophy.Models.HomePostsData;

import java.util.ArrayList;

public class VideoPlayerRecyclerViewExperiment extends RecyclerView {

    private static final String TAG = "VideoPlayerRecyclerView";

    private enum VolumeState {
        ON, OFF
    }

    // ui
    private ImageView thumbnail, volumeControl;
    private ProgressBar progressBar;
    private View viewHolderParent;
    private RequestManager requestManager;
    PlayerView exo;

    // vars
    private ArrayList<HomePostsData> postsData = new ArrayList<>();
    /**
     * Set in init from the display's x size and used by getVisibleVideoSurfaceHeight as the full
     * height of a row.
     */
    private int videoSurfaceDefaultHeight = 0;
    /**
     * Display y size, taken once in init; nothing else sets it, so a later rotation leaves it
     * unchanged.
     */
    private int screenDefaultHeight = 0;
    private Context context;
    /**
     * Adapter position of the row chosen last; -1 means none, so the first call never stops at
     * playVideo's equality check.
     */
    private int playPosition = -1;
    private boolean isVideoViewAdded;
    int lastPosition = -1;

    private VolumeState volumeState;


    public VideoPlayerRecyclerViewExperiment(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerRecyclerViewExperiment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Keeps the application context, so this field never holds the activity.
        this.context = context.getApplicationContext();
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        videoSurfaceDefaultHeight = point.x;
        screenDefaultHeight = point.y;

        // The RecyclerView keeps up to 5 off-screen row views before passing them to the recycled
        // pool; playVideo sets the same value again.
        setItemViewCacheSize(5);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reacts only once a drag or fling has ended, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d(TAG, "onScrollStateChanged: called.");
                    // thumbnail still refers to the row played last, so its still image is shown
                    // again before a new row is chosen.
                    if (thumbnail != null) { // show the old thumbnail
                        thumbnail.setVisibility(VISIBLE);
                    }
                    // there's a special case when the end of the list has been reached.
                    // Need to handle that with this bit of logic
                    if (!recyclerView.canScrollVertically(1)) {
                        // canScrollVertically(1) is false once the bottom is reached; in that case
                        // playVideo skips the height comparison and takes the last item of
                        // postsData.
                        playVideo(true);
                    } else {
                        playVideo(false);
                    }
                }
            }
        });
    }

    /**
     * Chooses the target row, pauses the player held in exo, copies the row's views from its
     * holder tag and starts that row's player; isEndOfList forces the last list item.
     */
    public void playVideo(boolean isEndOfList) {

        int targetPosition;

        if (!isEndOfList) {
            int startPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            int endPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();

            // if there is more than 2 list-items on the screen, set the difference to be 1
            if (endPosition - startPosition > 1) {
                // Only the first two visible rows are compared; a third visible row is never
                // chosen here.
                endPosition = startPosition + 1;
            }

            // something is wrong. return.
            if (startPosition < 0 || endPosition < 0) {
                // findFirstVisibleItemPosition returns -1 (NO_POSITION) when no rows are laid out.
                return;
            }

            // if there is more than 1 list-item on the screen
            if (startPosition != endPosition) {
                // Example: a top row at y = -300 with a default height of 1080 shows 780; a second
                // row at y = 900 on a 1920 screen shows 1020, so the second row wins. On a tie the
                // strict > picks endPosition.
                int startPositionVideoHeight = getVisibleVideoSurfaceHeight(startPosition);
                int endPositionVideoHeight = getVisibleVideoSurfaceHeight(endPosition);

                targetPosition =
                        startPositionVideoHeight > endPositionVideoHeight ? startPosition : endPosition;
            } else {
                targetPosition = startPosition;
            }
        } else {
            // Uses postsData's size, so it must match the adapter's item count; an empty list
            // gives -1.
            targetPosition = postsData.size() - 1;
        }

        Log.d(TAG, "playVideo: target position: " + targetPosition);

        // video is already playing so return
        if (targetPosition == playPosition) {
            // Keeps the same row playing when scrolling settles again without changing the choice.
            return;
        }

        // set the position of the list-item that is to be played
        playPosition = targetPosition;
        // The previous row's player is only paused here, not released.
        if (exo != null) {
            exo.getPlayer().setPlayWhenReady(false);
        }

        // Turns the adapter position into an index among the laid-out children, which is what
        // getChildAt expects.
        int currentPosition =
                targetPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();

        View child = getChildAt(currentPosition);
        if (child == null) {
            return;
        }

        Object holder = child.getTag();

        // A row without a tag has not been bound; resetting to -1 lets the next call try again.
        if (holder == null) {
            playPosition = -1;
            return;
        }
        // Assumes the tag is always a VideoPlayerViewHolder, as onBind sets it.
        thumbnail = ((VideoPlayerViewHolder) holder).thumbnail;
        progressBar = ((VideoPlayerViewHolder) holder).progressBar;
        volumeControl = ((VideoPlayerViewHolder) holder).volumeControl;
        viewHolderParent = ((VideoPlayerViewHolder) holder).itemView;
        requestManager = ((VideoPlayerViewHolder) holder).requestManager;

        {
            for (int i = 0; i < postsData.size(); i++) {
                if (i == targetPosition) {
                    // exo now points at this row's view, so the next switch pauses this player at
                    // the earlier step.
                    exo = ((ViewHolder) findViewHolderForAdapterPosition(i)).itemView.findViewById(R.id.exo);
                    // Start the video.
                    exo.getPlayer().setPlayWhenReady(true);
                    exo.setVisibility(VISIBLE);
                }
            }
        }
        int extraSpace = 5;
        setItemViewCacheSize(extraSpace);


    }

    /**
     * Returns the visible region of the video surface on the screen.
     * if some is cut off, it will return less than the @videoSurfaceDefaultHeight
     */
    private int getVisibleVideoSurfaceHeight(int playPosition) {
        // Computes how much of a row is on screen from its window y position; returns 0 if the row
        // is not laid out, so the other row wins the comparison.
        int at = playPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        Log.d(TAG, "getVisibleVideoSurfaceHeight: at: " + at);

        View child = getChildAt(at);
        if (child == null) {
            return 0;
        }

        int[] location = new int[2];
        child.getLocationInWindow(location);

        if (location[1] < 0) {
            // Row starts above the window: default height plus the negative top, for example 1080
            // + (-300) = 780.
            return location[1] + videoSurfaceDefaultHeight;
        } else {
            // Otherwise the distance from the row's top to the screen bottom, which is not capped
            // at the row's height.
            return screenDefaultHeight - location[1];
        }
    }

    /**
     * Releases the player of every row that can be found; rows that are not laid out make
     * findViewHolderForAdapterPosition return null, and the empty catch blocks skip them.
     */
    public void releasePlayer() {
        for (int i = 0; i < postsData.size(); i++) {

            try {
                ((SimpleExoPlayerView) ((ViewHolder) findViewHolderForAdapterPosition(i)).itemView.findViewById(R.id.exo)).getPlayer().release();
            } catch (Exception ex) {
            }


            try {
                // Pauses and releases through the PlayerView, leaving exo set to the last row
                // found.
                if (findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.exo) != null) {
                    exo = findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.exo);
                    exo.getPlayer().setPlayWhenReady(false);
                    exo.getPlayer().release();
                }
            } catch (Exception ex) {
            }
        }

        viewHolderParent = null;
    }

    public void setMediaObjects(ArrayList<HomePostsData> mediaObjects) {
        // Stores the list itself; playVideo and releasePlayer read its size whenever they are
        // called.
        this.postsData = mediaObjects;
    }
}
