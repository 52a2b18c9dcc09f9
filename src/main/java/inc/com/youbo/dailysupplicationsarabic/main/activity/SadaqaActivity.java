/*
 * Shows a dialog asking the user to share the app, then closes. It cannot be cancelled, and both
 * buttons dismiss it and finish the activity; the share button also calls AppUtils.shareApp. An
 * optional DARK_COLOR extra tints the status bar on Lollipop and later.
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

public class SadaqaActivity extends AppCompatActivity
{
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // setStatusBarColor exists only from Lollipop. The default white is never used, because
        // the extra's presence is checked first.
        if (intent.hasExtra("DARK_COLOR") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int darkColor = intent.getIntExtra("DARK_COLOR", Color.WHITE);
            getWindow().setStatusBarColor(darkColor);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.app_name)
                .setMessage(R.string.sadaqa_share_message)
                .setCancelable(false);

        builder.setPositiveButton(R.string.share_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // finish is called before shareApp, and the share is started from this activity's
                // context.
                finishActivity();
                AppUtils.shareApp(SadaqaActivity.this);
            }
        });

        builder.setNegativeButton(R.string.dialog_preference_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finishActivity();
            }
        });


        builder.show();
    }

    private void finishActivity()
    {
        finish();
    }
}
