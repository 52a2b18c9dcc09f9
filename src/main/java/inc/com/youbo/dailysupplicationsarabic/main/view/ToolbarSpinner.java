/*
 * Adds no behaviour to AppCompatSpinner. It only gives layouts a separate class to declare for
 * spinners in a toolbar.
 */
package inc.com.youbo.dailysupplicationsarabic.main.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner placed in a toolbar.
 */
public class ToolbarSpinner extends AppCompatSpinner {

    public ToolbarSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
