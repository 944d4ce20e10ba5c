/*
 * Reacts to the tutorial video becoming ready by updating the activity's state. It marks the
 * activity prepared, hides the progress view, restores a saved position, starts playback only if
 * the activity is resumed and wants to play, and briefly shows the controls. The activity's view
 * fields must already be set; a null one throws UninitializedPropertyAccessException naming it.
 */
package app.player;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zentetro.zentetro.TutorialPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TutorialPreparedListener implements MediaPlayer.OnPreparedListener {
    public final TutorialPlayerActivity activity;
    public final MediaController controller;

    public TutorialPreparedListener(TutorialPlayerActivity tutorialPlayerActivity, MediaController mediaController) {
        this.activity = tutorialPlayerActivity;
        this.controller = mediaController;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        TutorialPlayerActivity tutorialPlayerActivity = this.activity;
        tutorialPlayerActivity.prepared = true;
        View view = tutorialPlayerActivity.progressBar;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        // 8 is View.GONE, so the progress view stops taking layout space as well as disappearing.
        view.setVisibility(8);
        TutorialPlayerActivity tutorialPlayerActivity2 = this.activity;
        int i = tutorialPlayerActivity2.savedPosition;
        // A position of 0 or less means nothing was saved, so playback starts from the beginning
        // without a seek.
        if (i > 0) {
            VideoView videoView = tutorialPlayerActivity2.videoView;
            if (videoView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            videoView.seekTo(i);
        }
        TutorialPlayerActivity tutorialPlayerActivity3 = this.activity;
        // Both flags must hold; a video that becomes ready while the activity is paused stays
        // stopped.
        if (tutorialPlayerActivity3.resumed && tutorialPlayerActivity3.playOnResume) {
            VideoView videoView2 = tutorialPlayerActivity3.videoView;
            if (videoView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
            }
            videoView2.start();
        }
        TutorialPlayerActivity tutorialPlayerActivity4 = this.activity;
        if (tutorialPlayerActivity4.resumed) {
            // The controls are shown for 2500 ms and then hide themselves.
            this.controller.show(2500);
        }
    }
}
