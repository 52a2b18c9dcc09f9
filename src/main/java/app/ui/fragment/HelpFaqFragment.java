/*
 * Shows the help FAQ page in a WebView, plus a button that opens the walkthrough. Connectivity is
 * checked each time the view is built: without a network a toast and a no-connection label appear
 * and nothing is loaded; with a network the page is either restored from savedWebState or loaded
 * from a URL built from the device language. onPause captures the WebView state into that bundle,
 * and the retained instance keeps it, so the next onCreateView restores the page instead of
 * reloading it.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import app.util.LoadingWebViewClient;
import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.Locale;

public class HelpFaqFragment extends HostedFragment {
    private WebView                 webView;
    private ProgressBar             progressBar;
    private Bundle                  savedWebState;
    /**
     * Records whether the current view has a page; onPause saves WebView state only while this is
     * true.
     */
    private boolean                 hasConnection = false;
    private TextView                noConnectionView;
    private Button                  walkthroughButton;

    /** {@inheritDoc} */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.faq_layout, container, false);

        refreshHost();

        // The same result is handed to LoadingWebViewClient, so the client and this fragment agree
        // on connectivity for the life of this view.
        boolean networkAvailable = AppUtils.isNetworkAvailable(hostActivity);

        walkthroughButton = view.findViewById(R.id.walkthrough_btn);
        webView = view.findViewById(R.id.help_webview);
        progressBar = view.findViewById(R.id.progress_bar);
        noConnectionView = view.findViewById(R.id.no_connection_textview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoadingWebViewClient(progressBar, networkAvailable));

        walkthroughButton.setOnClickListener(new View.OnClickListener() {
            /** {@inheritDoc} */
            @Override
            public void onClick(View v) {
                WalkthroughFragment f = new WalkthroughFragment();

                // Replacing content_frame and adding to the back stack under "HELP" lets Back
                // return to this help screen.
                FragmentTransaction transaction =
                        getFragmentManager().beginTransaction()
                                            .replace(R.id.content_frame, f)
                                            .addToBackStack("HELP");

                // The open transition is applied only when AppUtils reports Jelly Bean or newer.
                if (AppUtils.isJellyBeanOrNewer()) {
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                }

                transaction.commit();
            }
        });

        if (!networkAvailable) {
            Toast.makeText(hostActivity, getResources().getString(R.string.error_message_no_connection), Toast.LENGTH_SHORT).show();
            hasConnection = false;
        } else {
            if (savedWebState == null) {
                // server_host_faq is a format pattern whose placeholder receives the language
                // code, for example "en" or "fr".
                String localizedUri = String.format(getString(R.string.server_host_faq), Locale.getDefault().getLanguage());
                webView.loadUrl(localizedUri);
            } else {
                webView.restoreState(savedWebState);
            }

            hasConnection = true;
        }

        noConnectionView.setVisibility(hasConnection ? View.GONE : View.VISIBLE);

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        // Without a connection savedWebState keeps whatever bundle an earlier visit stored.
        if (hasConnection) {
            savedWebState = new Bundle();
            webView.saveState(savedWebState);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        refreshHost();
        // refreshHost sets hostActivity; the title is changed only when it is non-null.
        if (hostActivity != null) {
            hostActivity.setTitle(getResources().getString(R.string.drawer_item_help));
        }
    }
}
