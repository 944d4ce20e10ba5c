/*
 * Handles a playback error on the tutorial video. It clears the prepared flag, hides the progress
 * view and, while the activity is alive, shows a dialog with retry and cancel choices. Cancelling
 * the dialog finishes the activity the same way as the negative button.
 */
package app.player;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;

import com.zentetro.zentetro.TutorialPlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TutorialErrorListener implements MediaPlayer.OnErrorListener {
    public final TutorialPlayerActivity activity;

    public TutorialErrorListener(TutorialPlayerActivity tutorialPlayerActivity) {
        this.activity = tutorialPlayerActivity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        TutorialPlayerActivity tutorialPlayerActivity = this.activity;
        tutorialPlayerActivity.prepared = false;
        View view = tutorialPlayerActivity.progressBar;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        view.setVisibility(8);
        TutorialPlayerActivity tutorialPlayerActivity2 = this.activity;
        if (!tutorialPlayerActivity2.isFinishing() && !this.activity.isDestroyed()) {
            // The message and the retry label come from the intent extras "error" and "retry"; the
            // positive button uses listener kind 0 (retry), the negative button kind 1 (finish).
            new AlertDialog.Builder(tutorialPlayerActivity2).setMessage(this.activity.getIntent().getStringExtra("error")).setPositiveButton(this.activity.getIntent().getStringExtra("retry"), new TutorialDialogClickListener(this.activity, 0)).setNegativeButton(android.R.string.cancel, new TutorialDialogClickListener(this.activity, 1)).setOnCancelListener(new TutorialCancelListener(this.activity)).show();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
