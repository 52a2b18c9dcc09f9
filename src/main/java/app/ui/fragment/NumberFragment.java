/*
 * Fragment base class that creates a NumberFormat for the default locale each time it attaches to
 * a context, so code in this package can format numbers with it.
 */
package app.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.NumberFormat;

public class NumberFragment extends Fragment {
    NumberFormat numberFormat;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        numberFormat = NumberFormat.getInstance();
    }
}
