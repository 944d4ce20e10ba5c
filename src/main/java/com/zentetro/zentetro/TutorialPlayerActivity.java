/*
 * Full-screen player that loads the video URI from its launching intent into a VideoView with a
 * MediaController and shows a centred spinner while loading. onCreate builds the views, attaches
 * the prepared and error listeners and then calls loadVideo. The prepared and resumed flags gate
 * every read of the player: onPause records position and playing state, onResume restarts
 * playback, and onSaveInstanceState carries both values across recreation.
 */
package com.zentetro.zentetro;

import app.player.TutorialErrorListener;
import app.player.TutorialPreparedListener;

import kotlin.jvm.internal.Intrinsics;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public final class TutorialPlayerActivity extends Activity {
    public static final int ID = 0;
    /**
     * Playback position in milliseconds as reported by VideoView, kept across pause and
     * recreation.
     */
    public int savedPosition;
    public VideoView videoView;
    public ProgressBar progressBar;
    /**
     * True only while the current video is ready; loadVideo clears it, and position and playing
     * state are read from the view only while it is set.
     */
    public boolean prepared;
    public boolean resumed;
    /**
     * Whether playback should start on the next resume; it defaults to true so that a fresh launch
     * plays.
     */
    public boolean playOnResume = true;

    public final void loadVideo() {
        // Cleared before the new URI is set, so the pause and save logic does not query a player
        // that is still loading.
        this.prepared = false;
        View progressBar = this.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        progressBar.setVisibility(0);
        VideoView videoView = this.videoView;
        if (videoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        videoView.setVideoURI(getIntent().getData());
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Restores the values written by onSaveInstanceState; a fresh start begins at 0 and plays.
        this.savedPosition = savedInstanceState != null ? savedInstanceState.getInt("position") : 0;
        this.playOnResume = savedInstanceState != null ? savedInstanceState.getBoolean("playing") : true;
        this.videoView = new VideoView(this);
        this.progressBar = new ProgressBar(this);
        FrameLayout frameLayout = new FrameLayout(this);
        // -16777216 is opaque black (0xFF000000) behind the video.
        frameLayout.setBackgroundColor(-16777216);
        VideoView videoView = this.videoView;
        if (videoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        // The video spans the width with wrapped height and the spinner wraps in both directions;
        // both are centred (17 is Gravity.CENTER).
        frameLayout.addView(videoView, new FrameLayout.LayoutParams(-1, -2, 17));
        ProgressBar progressBar = this.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(-2, -2, 17));
        setContentView(frameLayout);
        MediaController mediaController = new MediaController(this);
        VideoView videoView2 = this.videoView;
        if (videoView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        mediaController.setAnchorView(videoView2);
        VideoView videoView3 = this.videoView;
        if (videoView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        videoView3.setMediaController(mediaController);
        VideoView videoView4 = this.videoView;
        if (videoView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        videoView4.setOnPreparedListener(new TutorialPreparedListener(this, mediaController));
        VideoView videoView5 = this.videoView;
        if (videoView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        videoView5.setOnErrorListener(new TutorialErrorListener(this));
        loadVideo();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        VideoView videoView = this.videoView;
        if (videoView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("video");
            throw null;
        }
        // Releases the player before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The home item is the up arrow enabled in onCreate, and it simply finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override // android.app.Activity
    public final void onPause() {
        this.resumed = false;
        // Before preparation there is nothing to read, so the values from onCreate or the last
        // capture are kept.
        if (this.prepared) {
            VideoView videoView = this.videoView;
            if (videoView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            this.savedPosition = videoView.getCurrentPosition();
            VideoView videoView2 = this.videoView;
            if (videoView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            this.playOnResume = videoView2.isPlaying();
            VideoView videoView3 = this.videoView;
            if (videoView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            videoView3.pause();
        }
        super.onPause();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        // Starts only if the video is ready and was playing or freshly launched; a video paused by
        // the user stays paused.
        if (this.prepared && this.playOnResume) {
            VideoView videoView = this.videoView;
            if (videoView != null) {
                videoView.start();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
        }
    }

    @Override // android.app.Activity
    public final void onSaveInstanceState(Bundle outState) {
        int currentPosition;
        boolean isPlaying;
        Intrinsics.checkNotNullParameter(outState, "out");
        super.onSaveInstanceState(outState);
        if (this.prepared) {
            VideoView videoView = this.videoView;
            if (videoView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            currentPosition = videoView.getCurrentPosition();
        } else {
            // While the video is still loading, the restored or last captured position is kept.
            currentPosition = this.savedPosition;
        }
        outState.putInt("position", currentPosition);
        // After onPause the view is paused and would report not playing, so the state captured in
        // playOnResume is saved instead.
        if (this.resumed && this.prepared) {
            VideoView videoView2 = this.videoView;
            if (videoView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            isPlaying = videoView2.isPlaying();
        } else {
            isPlaying = this.playOnResume;
        }
        outState.putBoolean("playing", isPlaying);
    }
}
