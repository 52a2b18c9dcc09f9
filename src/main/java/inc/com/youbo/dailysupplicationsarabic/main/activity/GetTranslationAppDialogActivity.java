/*
 * Hosts one modal AlertDialog. onCreate may tint the status bar, then builds and shows the dialog.
 * Each button dismisses the dialog and ends the activity, and the positive button also calls
 * AppUtils.openAppInStore.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * Shows a dialog offering the translated app in the store. Both buttons finish the activity.
 */
public class GetTranslationAppDialogActivity extends AppCompatActivity
{
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // DARK_COLOR is optional, and the status bar color can only be set on Lollipop and later.
        if (intent.hasExtra("DARK_COLOR") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Color.WHITE is only the fallback for getIntExtra; the hasExtra check above means the
            // passed colour is the one used.
            getWindow().setStatusBarColor(intent.getIntExtra("DARK_COLOR", Color.WHITE));
        }

        // setCancelable(false) stops Back and outside touches from dismissing the dialog without a
        // button. A dismissal that way would leave the activity open with nothing shown.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.get_translation_app_message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_preference_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                        // finish only schedules the end of the activity, so the call after it
                        // still runs with this activity as its Context.
                        AppUtils.openAppInStore(GetTranslationAppDialogActivity.this);
                    }
                })
                .setNegativeButton(R.string.dialog_preference_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
