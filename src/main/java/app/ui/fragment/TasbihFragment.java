/*
 * Runs a tasbih counter that keeps a count within a cycle of 33 or 99 and a running total, shown
 * either as a circular tap button or as a string of beads the user drags, with a floating button
 * switching between the two. onCreateView must run first: it reads all state from the default
 * SharedPreferences, binds both views and wires every listener. Every tap, button and bead drag
 * goes through incrementCount or decrementCount, which update both views' texts so the two modes
 * stay in step. Count and total are written back in onPause, while mode, text, feedback and cycle
 * settings are written as soon as they change.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.audio.player.PlaybackManager;
import app.rentavia.TasbihColor;
import app.util.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.MainActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.TasbihColorChooserActivity;

import java.lang.ref.WeakReference;

public class TasbihFragment extends HostedFragment
{
	/**
	 * String resources shown in the Arabic text view; textIndex selects one, and tapping the text
	 * advances it and wraps after the last.
	 */
	private static final int[] sleepTextIds;
	
	static
	{
		sleepTextIds = new int[] { R.string.sleep_rentavia_7, R.string.sleep_rentavia_8,
				R.string.sleep_rentavia_9 };
	}
	
	/**
	 * Passed as a whole to PlaybackManager.startPlaylist together with the current textIndex.
	 */
	private static final String[] soundFiles;
	
	static
	{
		soundFiles = new String[] { "soubhanallah.mp3", "alhamdoulillah.mp3", "allah_akbar.mp3" };
	}
	
	private TextView circularRefText;
	private TextView circularValueText;
	private TextView circularTotalText;
	
	private RelativeLayout beadsContainer;
	
	private TextView beadsRefText;
	private TextView beadsValueText;
	private TextView beadsTotalText;
	
	private View beadsContainerView;
	private View beadsStringView;
	
	private View circularContainer;
	
	private ImageView bead4View;
	private ImageView bead5View;
	/**
	 * The left group moves together with bead4 and the right group with bead5; the six beads in
	 * these arrays set the free track length in getBeadTravel.
	 */
	private ImageView[] beadViewsLeft;
	private ImageView[] beadViewsRight;
	
	private FloatingActionButton changeViewButton;
	
	/**
	 * Drag state for the bead view: dragDirection is null until the first MOVE of a gesture, then
	 * true for forward and false for back, and dragOffset holds the last clamped offset so each
	 * animation starts where the previous one ended.
	 */
	private VelocityTracker velocityTracker;
	private float dragStartX;
	private float dragOffset;
	private Boolean dragDirection;
	
	/**
	 * Index into notifIcons; the icon at that index also chooses the feedback in incrementCount:
	 * the vibration icon vibrates, the notifications icon plays the bead sound, and the third icon
	 * gives none.
	 */
	private int notifIndex;
	private int[] notifIcons = new int[] { R.drawable.ic_action_notifications,
			R.drawable.ic_action_vibration, R.drawable.ic_action_notifications_off };
	/**
	 * Position within the current cycle: after an increment it is between 1 and referenceNumber,
	 * and it is 0 only before the first count or after a reset.
	 */
	private int count;
	private int textIndex;
	private int total;
	
	private SoundTask soundTask;
	
	/**
	 * Cycle length, toggled between 33 and 99 from the options menu and read from preferences with
	 * 33 as the default.
	 */
	private int referenceNumber;
	private String referenceFormat;
	private String totalFormat;
	private SharedPreferences preferences;
	private MediaPlayer mediaPlayer;
	
	private boolean circularMode = true;
	private Vibrator vibrator;

	private TextView arabicText;
	
	/**
	 * Plays the bead sound on a background thread, holding the fragment only weakly so a pending
	 * task does not keep it alive; if the fragment has been collected, nothing plays.
	 */
	private static class SoundTask extends AsyncTask<Void, Void, Boolean>
	{
		
		private WeakReference<TasbihFragment> fragmentRef;
		
		SoundTask(TasbihFragment fragment)
		{
			this.fragmentRef = new WeakReference<TasbihFragment>(fragment);
		}
		@Override
		protected Boolean doInBackground(Void... params)
		{
			if(fragmentRef.get() != null)
			{
				fragmentRef.get().playBeadSound();
			}
			return null;
		}
		
	}
	private Uri bipSoundUri;

	/**
	 * The colour preference is re-read whatever resultCode the chooser returned.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// result of the colour chooser
		if(requestCode == 54872)
		{
			applyColorTheme();
		}
	}
	/**
	 * Menu icons mirror the current cycle length and feedback mode; the toggles call
	 * invalidateOptionsMenu so this runs again with the new state.
	 */
	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.tasbih_menu, menu);
		MenuItem refItem = menu.findItem(R.id.ref_item);
		refItem.setIcon(referenceNumber == 99 ? R.drawable.ic_action_99
				: R.drawable.ic_action_33);
		MenuItem notifItem = menu.findItem(R.id.notif_item);
		notifItem.setIcon(notifIcons[notifIndex]);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		refreshHost();

		// A player left from an earlier view of the same fragment is released before a new one is
		// made, since onDestroy only releases the last one.
		bipSoundUri = AppUtils.getRawUri("bead_sound", getResources());
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();

		// All persisted state is loaded before any text is updated; a missing key gives a count
		// and total of 0, a cycle of 33, the first feedback mode and text, and bead mode.
		preferences = PreferenceManager.getDefaultSharedPreferences(hostActivity);
		referenceNumber = preferences.getInt("key_current_tasbih_reference_number",33);
		count = preferences.getInt("key_current_tasbih_value", 0);
		referenceFormat = getString(R.string.tasbih_ref_placeholder);
		totalFormat = getString(R.string.tasbih_total);
		total = preferences.getInt("key_current_tasbih_total", 0);
		notifIndex = preferences.getInt("key_tasbih_notif_index", 0);
		textIndex = preferences.getInt("key_tasbih_text_index", 0);
		circularMode = preferences.getBoolean("key_tasbih_is_circular", false);
		
		vibrator = (Vibrator) hostActivity.getSystemService(Context.VIBRATOR_SERVICE);
		
		// The theme's colorPrimaryDark fills the circular increment button below.
		TypedValue primaryDark = new TypedValue();
		hostActivity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, primaryDark, true);
		final int primaryDarkColor = primaryDark.data;
		
		View view = inflater.inflate(R.layout.tasbih_fragment, container, false);
		
		changeViewButton = view.findViewById(R.id.tasbih_change_view);
		
		View undoTasbihButton = view.findViewById(R.id.circular_tasbih_revert);
		View doTasbihButton = view.findViewById(R.id.circular_tasbih_btn);
		circularValueText = view.findViewById(R.id.circular_tasbih_value);

		changeViewButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				circularMode = !circularMode;
				preferences.edit().putBoolean("key_tasbih_is_circular", circularMode).apply();
				updateViewMode();
			}
		});
		
		circularRefText = view.findViewById(R.id.circular_tasbih_ref);
		circularContainer = view.findViewById(R.id.circular_tasbih_container);
		circularTotalText = view.findViewById(R.id.circular_tasbih_total);
		
		FloatingActionButton playActionButton = view
				.findViewById(R.id.circular_tasbih_play);
		
		beadsContainerView = view.findViewById(R.id.beads_tasbih_container);
		beadsContainer = view.findViewById(R.id.beads_container);
		beadsRefText = view.findViewById(R.id.beads_tasbih_ref);
		beadsValueText = view.findViewById(R.id.beads_tasbih_value);
		beadsTotalText = view.findViewById(R.id.beads_tasbih_total);
		ImageButton beadsPlayActionButton = view
				.findViewById(R.id.beads_tasbih_play);
		ImageButton beadsColorButton = view
				.findViewById(R.id.beads_tasbih_colors);
		beadsStringView = view.findViewById(R.id.beads_string);
		bead4View = view.findViewById(R.id.bead_4);
		bead5View = view.findViewById(R.id.bead_5);
		ImageView bead0View = view.findViewById(R.id.bead_0);
		ImageView bead1View = view.findViewById(R.id.bead_1);
		ImageView bead2View = view.findViewById(R.id.bead_2);
		ImageView bead3View = view.findViewById(R.id.bead_3);
		ImageView bead6View = view.findViewById(R.id.bead_6);
		ImageView bead7View = view.findViewById(R.id.bead_7);
		
		beadViewsLeft = new ImageView[] { bead3View, bead2View, bead1View, bead0View };
		beadViewsRight = new ImageView[] { bead6View, bead7View };

		final View textContainer = view.findViewById(R.id.tasbih_text_container);
		arabicText = view.findViewById(R.id.tasbih_arabic_text);
		
		updateValueText();
		updateReferenceText();
		updateTotalText();
		
		// Round backgrounds for the two circular buttons; the version check uses setBackground
		// from API 16 and the older setBackgroundDrawable below it.
		GradientDrawable circle = new GradientDrawable();
		circle.setColor(primaryDarkColor);
		circle.setShape(GradientDrawable.OVAL);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			doTasbihButton.setBackground(circle);
		}
		else
		{
			doTasbihButton.setBackgroundDrawable(circle);
		}
		
		circle = new GradientDrawable();
		circle.setColor(Color.WHITE);
		circle.setShape(GradientDrawable.OVAL);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			undoTasbihButton.setBackground(circle);
		}
		else
		{
			undoTasbihButton.setBackgroundDrawable(circle);
		}
		
		// Must come after the bead views are bound, because applyColorTheme paints each of them.
		applyColorTheme();
		
		beadsColorButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openColorChooser();
			}
		});
		
		playActionButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playTasbihSound();
			}
		});
		
		beadsPlayActionButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playTasbihSound();
			}
		});
		
		undoTasbihButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				decrementCount();
			}
		});
		
		doTasbihButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				incrementCount();
			}
		});
		
		circularContainer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				incrementCount();
			}
		});
		
		// With three texts the index goes 0, 1, 2, then back to 0, and is saved at once.
		textContainer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(textIndex == sleepTextIds.length - 1)
				{
					textIndex = 0;
				}
				else
				{
					textIndex += 1;
				}
				preferences.edit().putInt("key_tasbih_text_index", textIndex).apply();
				updateArabicText();
			}
		});
		
		// Setting a click listener marks the container clickable; all of the real handling is in
		// the touch listener below.
		beadsContainerView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			
			}
		});
		// A tap with no MOVE counts, or uncounts when near the left edge; a drag makes the beads
		// follow the finger in the direction of its first move, and on release they snap either to
		// full travel, which counts, or back to rest.
		beadsContainerView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Travel is recomputed on each event from the current view widths.
				final float maxOntrack = getBeadTravel();
				float dx;
				int pointerId = event.getPointerId(event.getActionIndex());
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// One tracker is reused across gestures and cleared at each touch down.
						if(velocityTracker == null)
							velocityTracker = VelocityTracker.obtain();
						else
							velocityTracker.clear();
						velocityTracker.addMovement(event);
						
						// Raw screen coordinates are used, so the reference point does not move
						// with the view being touched.
						dragStartX = event.getRawX();
						dragDirection = null;
						dragOffset = 0f;
						return true;
					}
					case MotionEvent.ACTION_MOVE:
					{
						velocityTracker.addMovement(event);
						float rawX = event.getRawX();
						dx = rawX - dragStartX;
						// only the first move of a drag clears running animations
						boolean clearAnimations;
						// The first move fixes the direction for the rest of the drag by the sign
						// of dx; a dx of exactly 0 counts as forward.
						if(dragDirection == null)
						{
							dragDirection = dx >= 0 ? true : false;
							clearAnimations = true;
						}
						else
						{
							clearAnimations = false;
						}
						
						// Clamps dx to the chosen direction: with a travel of 400, a forward drag
						// of 520 becomes 400, and a finger moving back past the start during a
						// forward drag gives 0.
						if(dragDirection)
						{
							if(!(dx > 0))
							{
								dx = 0;
							}
							else if(dx > maxOntrack)
							{
								dx = maxOntrack;
							}
						}
						else
						{
							if(!(dx < 0))
							{
								dx = 0;
							}
							else if(Math.abs(dx) > maxOntrack)
							{
								dx = -maxOntrack;
							}
						}
						
						// cancelAnim makes each step's animation last 0 ms, so the beads jump
						// straight to the finger.
						if(dragDirection)
							slideBeadsForward(dx, dragOffset, true, false, clearAnimations);
						else
							slideBeadsBack(dx, dragOffset, true, false, clearAnimations);
						
						dragOffset = dx;
						
						return true;
					}
					case MotionEvent.ACTION_UP:
					{
						float rawX = event.getRawX();
						dx = rawX - dragStartX;
						
						// No MOVE arrived, so this is a tap: a raw x of at most a fifth of the
						// container width, for example 200 on a 1000 px container, counts back,
						// and anywhere else counts forward, each with a full eased slide.
						if(dragDirection == null)
						{
							if(rawX <= (beadsContainerView.getWidth() / 5))
							{
								dx = -maxOntrack;
								decrementCount();
								slideBeadsBack(dx, 0f, false, true, true);
							}
							else
							{
								incrementCount();
								dx = maxOntrack;
								slideBeadsForward(dx, 0f, false, true, true);
							}
							
						}
						else
						{
							
							// Units of 1000 give the velocity in pixels per second, which the 1000
							// and -1000 fling thresholds below use.
							velocityTracker.computeCurrentVelocity(1000);
							float xVelocity = velocityTracker.getXVelocity(pointerId);
							try
							{
								// The tracker is released and nulled, so the next touch down
								// obtains a fresh one.
								velocityTracker.recycle();
							}
							catch(Exception e)
							{
							}
							velocityTracker = null;
							if(dragDirection)
							{
								// The release position is clamped the same way as during the move.
								if(dx > 0)
								{
									if(dx > maxOntrack)
									{
										dx = maxOntrack;
									}
								}
								else
								{
									dx = 0f;
								}
								
								float targetPix = 0f;
								// With a travel of 400, a release at 220 passes the half-way mark
								// of 200 and counts; a release at 150 also counts if the fling
								// reaches 1000 px/s; otherwise the beads slide back to 0 with no
								// count.
								if(dx >= maxOntrack / 2 || xVelocity >= 1000)
								{
									targetPix = maxOntrack;
								}
								
								if(targetPix == maxOntrack)
									incrementCount();
								slideBeadsForward(targetPix, dx, false, false, false);
							}
							else
							{
								if(dx < 0)
								{
									if(Math.abs(dx) > maxOntrack)
									{
										dx = -maxOntrack;
									}
								}
								else
								{
									dx = 0f;
								}
								
								float targetPix = 0f;
								// Mirror of the forward case: past half the travel to the left, or
								// a fling faster than 1000 px/s to the left, counts back.
								if(Math.abs(dx) >= maxOntrack / 2 || xVelocity < -1000)
								{
									targetPix = -maxOntrack;
								}
								
								if(Math.abs(targetPix) == maxOntrack)
									decrementCount();
								slideBeadsBack(targetPix, dx, false, false, false);
							}
						}
						
						return true;
					}
				}
				return false;
			}
		});
		
		updateViewMode();
		return view;
	}
	
	/**
	 * Uses the same request code that onActivityResult checks to re-apply the colours.
	 */
	private void openColorChooser()
	{
		startActivityForResult(new Intent(hostActivity, TasbihColorChooserActivity.class),
				54872);
	}
	
	/**
	 * Called from SoundTask's background thread, so the synchronous prepare does not block the UI;
	 * the player is reset and given the sound again on every call, and any failure is only
	 * printed.
	 */
	private void playBeadSound()
	{
		try
		{
			mediaPlayer.reset();
			mediaPlayer.setDataSource(hostActivity, bipSoundUri);
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the tasbih playlist from the current textIndex.
	 */
	private void playTasbihSound()
	{
		PlaybackManager.getInstance(hostActivity).toggleMode(PlaybackManager.PlaybackMode.TASBIH);
		PlaybackManager.getInstance(hostActivity).startPlaylist(textIndex, soundFiles, PlaybackManager.PlaybackMode.TASBIH,
				null);
	}
	
	/**
	 * Releases the player when the fragment itself is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Called only from the reset dialog; the zeroed values are written to preferences at the next
	 * onPause.
	 */
	private void resetCount()
	{
		count = 0;
		total = 0;
		updateValueText();
		updateTotalText();
	}
	
	/**
	 * Reads the saved colour index (default 0) and applies its hex colour to the string and its
	 * drawable to all eight beads.
	 */
	private void applyColorTheme()
	{
		final int selectedColorIndex = preferences.getInt("TASBIH_COLOR", 0);
		TasbihColor c = TasbihColor.fromIndex(selectedColorIndex);
		
		beadsStringView.setBackgroundColor(Color.parseColor(c.getHexColor()));
		final int beadDrawable = c.getDrawableRes();
		bead4View.setBackgroundResource(beadDrawable);
		bead5View.setBackgroundResource(beadDrawable);
		
		for(ImageView beadView : beadViewsLeft)
		{
			beadView.setBackgroundResource(beadDrawable);
		}
		
		for(ImageView beadView : beadViewsRight)
		{
			beadView.setBackgroundResource(beadDrawable);
		}
	}
	
	private void updateArabicText()
	{		
		arabicText.setText(sleepTextIds[textIndex]);	
	}
	
	/**
	 * Circular mode shows only the circular container; bead mode shows the beads and their total
	 * text.
	 */
	private void updateViewMode()
	{
		changeViewButton.setImageResource(circularMode ? R.drawable.ic_linear_scale_24 : R.drawable.ic_brightness_24);
		circularContainer.setVisibility(circularMode ? View.VISIBLE : View.GONE);
		beadsContainerView.setVisibility(circularMode ? View.GONE : View.VISIBLE);
		beadsTotalText.setVisibility(circularMode ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Fills the reference placeholder with the inherited numberFormat's rendering, and sets the
	 * same text on both views.
	 */
	private void updateReferenceText()
	{
		String text = String.format(referenceFormat, numberFormat.format(referenceNumber));
		circularRefText.setText(text);
		beadsRefText.setText(text);
	}
	
	private void updateTotalText()
	{
		String text = String.format(totalFormat, numberFormat.format(total));
		circularTotalText.setText(text);
		beadsTotalText.setText(text);
	}
	
	private void updateValueText()
	{
		String text = numberFormat.format(count);
		circularValueText.setText(text);
		beadsValueText.setText(text);
	}
	
	/**
	 * Cycles the feedback mode 0, 1, 2, 0, saves it, and rebuilds the menu so its icon follows.
	 */
	private void toggleNotifIndex()
	{
		if(notifIndex >= notifIcons.length - 1)
		{
			notifIndex = 0;
		}
		else
		{
			notifIndex += 1;
		}
		
		preferences.edit().putInt("key_tasbih_notif_index", notifIndex).apply();
		
		hostActivity.invalidateOptionsMenu();
	}
	
	/**
	 * Switches between 33 and 99 and derives count from total: a total of 70 with a cycle of 33
	 * gives 70 % 33 = 4; a total of 66 gives remainder 0, which becomes 33; a total of 20 gives
	 * 20. Only the cycle length is saved here, and count is saved in onPause.
	 */
	private void toggleReferenceNumber()
	{
		referenceNumber = referenceNumber == 99 ? 33 : 99;
		preferences.edit().putInt("key_current_tasbih_reference_number", referenceNumber).apply();
		
		int remainder = total % referenceNumber;
		if(total > referenceNumber)
		{
			if(remainder == 0)
			{
				remainder = referenceNumber;
			}
		}
		else
		{
			remainder = total;
		}
		
		count = remainder;
		
		updateValueText();
		updateReferenceText();
		
		hostActivity.invalidateOptionsMenu();
	}
	
	/**
	 * Does nothing at a total of 0. When count is 1 it wraps to the end of the previous cycle,
	 * which is referenceNumber or the new total if that is smaller: with a cycle of 33, a total of
	 * 34 and a count of 1 become 33 and 33. A count of 0 stays 0.
	 */
	private void decrementCount()
	{
		if(total > 0)
		{
			total -= 1;
			updateTotalText();
			
			if(count > 1)
			{
				count -= 1;
			}
			else if(count == 1)
			{
				count = total < referenceNumber ? total : referenceNumber;
			}
			updateValueText();
		}
	}
	
	/**
	 * Free track length is the container width minus five bead widths: a 1000 px container with
	 * 100 px beads gives 500.
	 */
	private float getBeadTravel()
	{
		final int containerWidth = beadsContainer.getWidth();
		final int beadWidth = bead4View.getWidth();
		return containerWidth - (((beadViewsLeft.length + beadViewsRight.length) - 1) * beadWidth);
	}
	
	/**
	 * Count wraps from referenceNumber to 1, so 33 is followed by 1 in a 33 cycle, and total
	 * always grows by one.
	 */
	private void incrementCount()
	{
		if(count == referenceNumber)
		{
			count = 1;
		}
		else
		{
			count += 1;
		}
		total += 1;
		updateValueText();
		updateTotalText();

		// The feedback mode is chosen by comparing the icon at notifIndex, not the index itself.
		if(notifIcons[notifIndex] == R.drawable.ic_action_vibration)
		{
			if(vibrator != null)
			{
				// From API 26 a one-shot VibrationEffect of 150 ms is used; older versions take
				// the duration directly.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					vibrator.vibrate(150);
				}
			}
		}
		else if(notifIcons[notifIndex] == R.drawable.ic_action_notifications)
		{
			startSoundTask();
		}
	}
	
	/**
	 * A new task is made for each count because an AsyncTask instance can only be executed once.
	 */
	private void startSoundTask()
	{
		soundTask = new SoundTask(this);
		soundTask.execute();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Resetting asks for confirmation first, and only the positive button clears the count
			// and total.
			case R.id.reset_item:
				
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(hostActivity);
				alertBuilder.setMessage(R.string.reset_tasbih_message)
						.setTitle(R.string.reset_tasbih)
						.setPositiveButton(getString(R.string.dialog_preference_yes), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								resetCount();
							}
						}).setNegativeButton(getString(R.string.dialog_preference_cancel), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				alertBuilder.show();
				
				return true;
			case R.id.ref_item:
				
				toggleReferenceNumber();
				
				return true;
			case R.id.notif_item:
				
				toggleNotifIndex();
				
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Only count and total are saved here; the other settings are saved when they change.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		preferences.edit().putInt("key_current_tasbih_total", total).apply();
		preferences.edit().putInt("key_current_tasbih_value", count).apply();
	}
	
	/**
	 * The title, the drawer indicator and the Arabic text are set on each resume; this is where
	 * the text first appears, since onCreateView does not set it.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		refreshHost();
		if(hostActivity != null)
		{
			hostActivity.setTitle(getResources().getString(R.string.drawer_item_tasbih));
			((MainActivity)hostActivity).showDrawerIndicator();
			updateArabicText();
		}
	}

	/**
	 * bead5 moves the full distance from previousPix to targetPix, while bead4 and both bead
	 * groups move the same fraction of one bead width: with 100 px beads and a travel of 500, a
	 * target of -500 shifts them -100. The duration is 300 ms times the fraction covered, for
	 * example 150 ms from -250 to -500, and fillAfter keeps the beads at their end position.
	 */
	private void slideBeadsBack(float targetPix, float previousPix, boolean cancelAnim,
			boolean isDown, boolean clear)
	{
		
		float maxOntrack = getBeadTravel();
		int beadWidth = bead4View.getWidth();
		float animBeadTravel = (beadWidth * targetPix) / maxOntrack;
		float animPreviousBeadTravel = (beadWidth * previousPix) / maxOntrack;
		float durationFactor = Math.abs(targetPix - previousPix) / maxOntrack;
		long duration = cancelAnim ? 0 : (long) (300 * durationFactor);
		
		TranslateAnimation slideAvailableBead = new TranslateAnimation(previousPix, targetPix, 0, 0);
		if(isDown)
		{
			slideAvailableBead.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		slideAvailableBead.setFillAfter(true);
		slideAvailableBead.setDuration(duration);
		
		TranslateAnimation slideBeadBehind = new TranslateAnimation(animPreviousBeadTravel,
				animBeadTravel, 0, 0);
		if(isDown)
		{
			slideBeadBehind.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		slideBeadBehind.setFillAfter(true);
		slideBeadBehind.setDuration(duration);
		
		if(clear)
			bead5View.clearAnimation();
		bead5View.startAnimation(slideAvailableBead);
		
		for(ImageView beadView : beadViewsRight)
		{
			if(clear)
				beadView.clearAnimation();
			beadView.startAnimation(slideBeadBehind);
		}
		
		if(clear)
			bead4View.clearAnimation();
		bead4View.startAnimation(slideBeadBehind);
		
		for(ImageView beadView : beadViewsLeft)
		{
			if(clear)
				beadView.clearAnimation();
			beadView.startAnimation(slideBeadBehind);
		}
	}
	
	/**
	 * Mirror of slideBeadsBack in which bead4 travels the full distance and the others the scaled
	 * bead width, with a full-travel duration of 350 ms.
	 */
	private void slideBeadsForward(float targetPix, float previousPix, boolean cancelAnim,
			boolean isDown, boolean clear)
	{
		
		float maxOntrack = getBeadTravel();
		int beadWidth = bead4View.getWidth();
		float animBeadTravel = (beadWidth * targetPix) / maxOntrack;
		float animPreviousBeadTravel = (beadWidth * previousPix) / maxOntrack;
		float durationFactor = Math.abs(targetPix - previousPix) / maxOntrack;
		long duration = cancelAnim ? 0 : (long) (350 * durationFactor);
		
		TranslateAnimation slideAvailableBead = new TranslateAnimation(previousPix, targetPix, 0, 0);
		if(isDown)
		{
			slideAvailableBead.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		slideAvailableBead.setFillAfter(true);
		slideAvailableBead.setDuration(duration);
		
		TranslateAnimation slideBeadBehind = new TranslateAnimation(animPreviousBeadTravel,
				animBeadTravel, 0, 0);
		if(isDown)
		{
			slideBeadBehind.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		slideBeadBehind.setFillAfter(true);
		slideBeadBehind.setDuration(duration);
		
		if(clear)
			bead4View.clearAnimation();
		bead4View.startAnimation(slideAvailableBead);
		
		for(ImageView beadView : beadViewsLeft)
		{
			if(clear)
				beadView.clearAnimation();
			beadView.startAnimation(slideBeadBehind);
		}
		
		if(clear)
			bead5View.clearAnimation();
		bead5View.startAnimation(slideBeadBehind);
		
		for(ImageView beadView : beadViewsRight)
		{
			if(clear)
				beadView.clearAnimation();
			beadView.startAnimation(slideBeadBehind);
		}
	}
}
