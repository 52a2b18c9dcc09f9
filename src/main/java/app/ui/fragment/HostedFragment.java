/*
 * Base fragment that keeps a reference to its StartupActivity host and, on each resume, rebinds
 * that host and sets the host's action bar elevation. The elevation is zero when the
 * FRAGMENT_ARG_NO_ELEVATION argument is true, otherwise the action_bar_elevation dimension, and
 * that choice stays readable through isElevationDisabled.
 */
package app.ui.fragment;

import android.os.Bundle;

import inc.com.youbo.dailysupplicationsarabic.R;
import inc.com.youbo.dailysupplicationsarabic.main.activity.StartupActivity;

public abstract class HostedFragment extends NumberFragment {

    StartupActivity hostActivity;
    private boolean noElevation;

    @Override
    public void onResume() {
        super.onResume();
        refreshHost();
        float elevation;
        Bundle args = getArguments();
        if (args != null && args.getBoolean("FRAGMENT_ARG_NO_ELEVATION")) {
            elevation = 0;
            this.noElevation = true;
        } else {
            elevation = getResources().getDimension(R.dimen.action_bar_elevation);
            this.noElevation = false;
        }
        if (hostActivity != null) setActionBarElevation(hostActivity, elevation);
    }

    private void setActionBarElevation(StartupActivity activity, float elevation) {
        if (activity == null) return;
        if (activity.getSupportActionBar() == null) return;
        activity.getSupportActionBar().setElevation(elevation);
    }

    /**
     * Prefers the context when it is a StartupActivity, else casts getActivity(). A host of
     * another type fails the cast, and a detached fragment leaves hostActivity null.
     */
    private void bindHostActivity() {
        if (getContext() instanceof StartupActivity) hostActivity = (StartupActivity) getContext();
        else hostActivity = (StartupActivity) getActivity();
    }

    protected void ensureHost() {
        if (hostActivity == null) {
            bindHostActivity();
        }
    }

    void refreshHost() {
        bindHostActivity();
    }

    boolean isElevationDisabled() {
        return noElevation;
    }
}
