/*
 * Shows a feedback form whose menu action sends the typed text by email, plus buttons that share
 * the app, open the app page through AppUtils and open HelpActivity. onOptionsItemSelected checks
 * that the text is not blank before sendComment builds the email intent. That intent is started
 * only when some activity can handle it. The host must be a MainActivity, because onResume casts
 * it to show the drawer indicator.
 */
package app.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.util.AppUtils;
import app.util.FeatureFlags;
import app.util.ShareUtils;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.HelpActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;

import java.util.Locale;

public class CommentsFragment extends HostedFragment
{
	private EditText commentText;

	private void sendComment()
	{
		String[] addresses = {getString(R.string.mail_user_email)};
		String commentTextString = commentText.getText().toString();
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String appCode = ShareUtils.getRandomString();
		// The subject tag joins the random string, the device API level, the fixed number 15, the
		// upper-cased default language and a marker chosen by FeatureFlags.isEnabled(). For API
		// 30, English and the flag on, it reads [AR|<random>/30~15-EN~F02X8].
		String tryHardCode = "[AR|" +appCode + "/" + Build.VERSION.SDK_INT + "~" +
							 15 + "-" +
							 (Locale.getDefault().getLanguage() == null ? null : Locale.getDefault().getLanguage().toUpperCase()) + "~" +
							 (FeatureFlags.isEnabled() ? "F0" : "P56X5") + "2X8]";
		String subject = "App comments " + tryHardCode;
		String errorMessage = getString(R.string.comments_send_error);

		// The message/rfc822 type asks for apps that handle email messages.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, commentTextString + "\n");

		// check if there is anything that will respond to the intent
		if(emailIntent.resolveActivity(hostActivity.getPackageManager()) != null)
		{
			hostActivity.startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_email)));
		}
		else
		{
			hostActivity.showToast(errorMessage, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.comments_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		refreshHost();

		View view = inflater.inflate(R.layout.comments_layout, container, false);
		commentText = view.findViewById(R.id.comments_comment_text);
		Button shareButton = view.findViewById(R.id.share_button);
		Button rateButton = view.findViewById(R.id.rate_button);
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			   AppUtils.shareApp(hostActivity);
			}
		});
		rateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppUtils.openAppPage(hostActivity);
			}
		});
		TextView helpButton = view.findViewById(R.id.comments_help_button);
		helpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			   Intent intent = new Intent(hostActivity, HelpActivity.class);
			   startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Hides the keyboard that the comment field may have opened, and is skipped when the host
		// is already gone.
		if(hostActivity != null)
		{
			hostActivity.hideKeyboard();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		int itemId = menuItem.getItemId();
		Resources res = getResources();

		if(itemId == R.id.send_comment)
		{
			// Blank text only shows a toast, and the item is still reported as handled, so the
			// event is not passed on.
			if(AppUtils.isBlank(commentText.getText()))
			{
				Toast.makeText(hostActivity, res.getString(R.string.comments_send_empty_message), Toast.LENGTH_LONG).show();
			}
			else
			{
				sendComment();
			}

			return true;
		}
		else
		{
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshHost();

		if(hostActivity != null)
		{
			Resources res = getResources();

			// The cast requires the host to be MainActivity; any other host throws
			// ClassCastException here.
			hostActivity.setTitle(res.getString(R.string.drawer_item_comments));
			((MainActivity) hostActivity).showDrawerIndicator();
		}
	}
}
