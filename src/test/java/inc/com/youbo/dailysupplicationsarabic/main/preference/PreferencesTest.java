package inc.com.youbo.dailysupplicationsarabic.main.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.util.DelayPatterns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    public static class HostFragment extends PreferenceFragmentCompat {
        TimePickerPref timePref;
        NotificationPreference notificationPref;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
            timePref = new TimePickerPref(requireContext(), null);
            timePref.setKey("time_key");
            timePref.setDefaultValue("05:30");
            notificationPref = new NotificationPreference(requireContext(), null);
            notificationPref.setKey("badge_key");
            screen.addPreference(timePref);
            screen.addPreference(notificationPref);
            setPreferenceScreen(screen);
        }
    }

    private HostFragment show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void timePickerStoresTheChosenTimeAsText() {
        HostFragment fragment = show();
        assertEquals("5", fragment.timePref.getHour());
        assertEquals("30", fragment.timePref.getMinute());

        TimePickerDialog dialog = TimePickerDialog.newInstance("time_key");
        dialog.setTargetFragment(fragment, 0);
        dialog.showNow(fragment.getParentFragmentManager(), null);
        TimePicker picker = find(dialog.getDialog().getWindow().getDecorView(), TimePicker.class);
        assertEquals(5, (int) picker.getCurrentHour());
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        dialog.onDialogClosed(true);

        assertEquals("07:05", PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).getString("time_key", null));
        assertEquals("7", fragment.timePref.getHour());
    }

    @Test
    public void notificationPreferenceShowsItsBadge() {
        HostFragment fragment = show();
        fragment.notificationPref.setNotificationVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        View badge = fragment.getListView().findViewById(inc.com.youbo.dailysupplicationsarabic.R.id.notification_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void vibrationPatternsAreTheDelayPatterns() {
        assertSame(DelayPatterns.SINGLE_SHORT, VibrationPreference.vibrationPatterns[1]);
        assertEquals(7, VibrationPreference.vibrationPatterns.length);
    }
}
