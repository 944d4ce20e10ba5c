/*
 * Finishes the tutorial activity when its error dialog is cancelled, for example with the back
 * key, so the dialog is not dismissed over a failed player.
 */
package app.player;

import android.content.DialogInterface;

import com.zentetro.zentetro.TutorialPlayerActivity;

public final class TutorialCancelListener implements DialogInterface.OnCancelListener {
    public final TutorialPlayerActivity activity;

    public TutorialCancelListener(TutorialPlayerActivity tutorialPlayerActivity) {
        this.activity = tutorialPlayerActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
