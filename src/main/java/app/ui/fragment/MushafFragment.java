/*
 * Builds a numbered list of the surah names from a string array resource. A tapped row opens the
 * mushaf through AppUtils.createMushafPageIntent with that surah's number.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppUtils;

import inc.com.youbo.dailysupplicationsarabic.R;

/**
 * The Quran screen's mushaf page: the 114 surah names; a tap opens the mushaf at that surah's
 * first page.
 */
public class MushafFragment extends HostedFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mushaf, container, false);
        // Undoes the pager's rotation in QuranFragment, like the other Quran pages.
        view.setRotationY(180);

        String[] names = getResources().getStringArray(R.array.surat_arabic_names);
        String[] rows = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // Row i shows its 1-based number, written by the inherited numberFormat, then a dot
            // and the name. For example, i = 0 gives the first surah numbered 1.
            rows[i] = String.format("%1$s. %2$s", numberFormat.format(i + 1), names[i]);
        }
        ListView list = view.findViewById(R.id.list_mushaf_surats);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is the row index, and it matches the names array index because the rows
            // were built in array order.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Surah numbers are 1-based.
                startActivity(AppUtils.createMushafPageIntent(requireContext(), position + 1));
            }
        });
        return view;
    }
}
