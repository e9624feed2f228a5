/*
 * Shows one dialog and finishes on every way out: unlock, cancel, Back, or a tap outside. Only the
 * unlock button writes the flag. After that, AppHelper.isToolbarLocked returns false even while
 * the lock stays enabled.
 */
package easy.to.read.bible.with.audio.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import easy.to.read.bible.with.audio.BaseActivity;
import easy.to.read.bible.with.audio.HomeActivity;
import easy.to.read.bible.with.audio.R;

/**
 * Opened by ToolbarActionService in place of a toolbar button's screen while the lock is on. It
 * asks to unlock; once unlocked it marks the app so and goes on to the home screen, which opens
 * the screen of the button stored under "ExtraData".
 */
public class LockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialog.Builder(this)
                .setMessage(R.string.screens_locked)
                .setPositiveButton(R.string.screens_unlock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag AppHelper.isUnlocked reads.
                        appPrefs.edit().putBoolean("unlocked", true).apply();
                        // finish follows, so Back from the home screen does not bring the lock
                        // dialog back.
                        startActivity(new Intent(LockActivity.this, HomeActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves the unlocked flag as it was.
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside cancels the dialog, and finishing here keeps the
                        // empty screen from staying open.
                        finish();
                    }
                })
                .show();
    }
}
