/*
 * Dialog button listener whose own kind, not the button index passed to onClick, picks the action:
 * kind 0 asks the activity to retry and any other kind finishes it.
 */
package app.player;

import android.content.DialogInterface;

import com.zentetro.zentetro.TutorialPlayerActivity;

public final class TutorialDialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final TutorialPlayerActivity activity;

    public TutorialDialogClickListener(TutorialPlayerActivity tutorialPlayerActivity, int i) {
        this.which = i;
        this.activity = tutorialPlayerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                this.activity.loadVideo();
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
