/*
 * Opens the supplication screens by swapping fragments into R.id.content_frame, and opens
 * SettingsActivity with intent extras. showRentavia and showRentaviaById both funnel into
 * showRentaviaAt, which opens either the section list for a multi-group category or a single
 * group's screen with an arguments bundle. Each fragment switch is added to the back stack and
 * first committed normally; if that throws, the same change is rebuilt on a fresh transaction and
 * committed allowing state loss.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.rentavia.core.data.model.group.DefaultGroup;
import app.rentavia.core.data.model.group.SupplicationGroup;
import app.rentavia.SupplicationCategory;
import app.ui.fragment.CustomRentaviaFragment;
import app.ui.fragment.DailyRentaviaFragment;
import app.ui.fragment.MultiRentaviaFragment;
import app.ui.fragment.RentaviaFragment;
import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.SettingsActivity;
import inc.com.youbo.dailysupplicationsarabic.main.activity.StartupActivity;

public class Navigator {

    public static void showRentavia(SupplicationCategory type, FragmentManager fm,
                                         String backStack, int position) {
        // Delegates with 0 as the RENTAVIA_POS value.
        showRentaviaAt(type, fm, backStack, position, 0);
    }

    public static void openSettingsForResult(StartupActivity activity, String fragmentKey, int requestCode) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("FRAGMENT_KEY", fragmentKey);
        // Among the settings entry points, only this one sets SHOULD_NOT_DOWNLOAD, and only this
        // one returns a result to the activity under requestCode.
        intent.putExtra("SHOULD_NOT_DOWNLOAD", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showRentaviaAt(SupplicationCategory type, FragmentManager fm,
                                           String backStack, int position, int pos) {
        SupplicationGroup[] items = type.getItems();
        // A position of -1 means no group was chosen: with more than one group the section list
        // opens, otherwise index 0 is used. For three groups, -1 opens the section; for one group,
        // -1 opens items[0]. A position outside the array throws.
        if (items.length > 1 && position == -1)
            showSupplicationSection(type, fm);
        else {
            if(position == -1) position = 0;
            SupplicationGroup supplicationGroup = items[position];
            // The title resource travels as RENTAVIA_TITLE_ID, while RENTAVIA_INDEX carries the
            // resolved index, so -1 never reaches the fragment.
            int title = supplicationGroup.getTitleRes();
            Fragment suppFragment;
            // DefaultGroup entries get the daily screen; every other group type gets the general
            // one.
            if(supplicationGroup instanceof DefaultGroup)
                suppFragment = new DailyRentaviaFragment();
            else suppFragment = new RentaviaFragment();
            Bundle data = new Bundle();
            data.putSerializable("RENTAVIA_TYPE", type);
            data.putInt("RENTAVIA_TITLE_ID", title);
            data.putInt("RENTAVIA_INDEX", position);
            data.putInt("RENTAVIA_POS", pos);
            suppFragment.setArguments(data);
            try {
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(backStack);
                ft.replace(R.id.content_frame, suppFragment);
                if(AppUtils.isJellyBeanOrNewer())
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commit();
            } catch (Exception e) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(backStack);
                ft.replace(R.id.content_frame, suppFragment);
                if(AppUtils.isJellyBeanOrNewer())
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commitAllowingStateLoss();
            }
        }
    }

    public static void showCatRentavia(FragmentManager fm) {
        Fragment catRentaviaFragment = new CustomRentaviaFragment();
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // Uses the same back-stack name as showSupplicationSection, so a pop by that name
            // matches whichever of the two was added most recently.
            ft.addToBackStack("CatRentaviaFragment");
            ft.replace(R.id.content_frame, catRentaviaFragment);
            if(AppUtils.isJellyBeanOrNewer())
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        } catch (Exception e) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("CatRentaviaFragment");
            ft.replace(R.id.content_frame, catRentaviaFragment);
            if(AppUtils.isJellyBeanOrNewer())
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * itemId selects both the category and the group index within it. item becomes
     * RENTAVIA_POS.
     */
    public static void showRentaviaById(int itemId, int item, FragmentManager fm, String backStack) {
        SupplicationCategory type = SupplicationCategory.fromItemId(itemId);
        // If this index is -1 and the category has several groups, showRentaviaAt opens the
        // section list instead of a single group.
        int index = SupplicationCategory.getItemIndex(type, itemId);
        showRentaviaAt(type, fm, backStack, index, item);
    }

    public static void showSupplicationSection(SupplicationCategory type, FragmentManager fm) {
        Fragment supplicationSection = new MultiRentaviaFragment();
        Bundle data = new Bundle();
        data.putSerializable("RENTAVIA_TYPE", type);
        // The section screen reads RENTAVIA_MAIN_TITLE_ID, not the single-group
        // RENTAVIA_TITLE_ID.
        data.putInt("RENTAVIA_MAIN_TITLE_ID", type.getTitleRes());
        supplicationSection.setArguments(data);
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("CatRentaviaFragment");
            ft.replace(R.id.content_frame, supplicationSection);
            if(AppUtils.isJellyBeanOrNewer())
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        } catch (Exception e) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack("CatRentaviaFragment");
            ft.replace(R.id.content_frame, supplicationSection);
            if(AppUtils.isJellyBeanOrNewer())
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commitAllowingStateLoss();
        }
    }

    public static void openSettings(StartupActivity activity, String fragmentKey) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("FRAGMENT_KEY", fragmentKey);
        activity.startActivity(intent);
    }

    public static void openSettingsAtPosition(StartupActivity activity, String fragmentKey, int position) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        // FRAGMENT_POSITION is added on top of the key that openSettings also sends.
        intent.putExtra("FRAGMENT_POSITION", position);
        intent.putExtra("FRAGMENT_KEY", fragmentKey);
        activity.startActivity(intent);
    }
}
