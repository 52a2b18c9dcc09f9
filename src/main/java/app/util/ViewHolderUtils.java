package app.util;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderUtils {

	/** returns the position of a viewholder of a recycler view,
	 *  falling back to the layout position when the adapter position is unknown */
    public static int getSafePosition(RecyclerView.ViewHolder holder) {
        // NO_POSITION is returned while adapter changes are still pending.
        final int adaptedPosition = holder.getAdapterPosition();
        return adaptedPosition == RecyclerView.NO_POSITION ? holder.getLayoutPosition() : adaptedPosition;
    }
}
