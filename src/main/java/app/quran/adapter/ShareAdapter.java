/*
 * Fills each share row's label and icon from a list of ShareOption values. getView reuses the
 * recycled row or inflates the layout passed as resource, which must contain share_text and
 * share_icon views.
 */
package app.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.ShareOption;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.util.List;

public class ShareAdapter extends ArrayAdapter<ShareOption> {
    private Context context;
    private int layoutResId;
    /**
     * The same list given to the superclass; getView reads each row's label and icon from it by
     * position.
     */
    private List<ShareOption> objects;

    public ShareAdapter(Context context, int resource, int textViewResourceId, List<ShareOption> objects) {
        super(context, resource, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
        this.layoutResId = resource;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
        }
        TextView title = convertView.findViewById(R.id.share_text);
        ImageView icon = convertView.findViewById(R.id.share_icon);
        title.setText(objects.get(position).getLabel());
        icon.setImageResource(objects.get(position).getIconRes());
        return convertView;
    }
}
