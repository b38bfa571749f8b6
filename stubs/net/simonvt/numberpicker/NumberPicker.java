// Stand-in for the backported number picker widget (net.simonvt.numberpicker.NumberPicker): it is
// Android's own android.widget.NumberPicker, whose setValue, getValue, setMinValue and setMaxValue
// are the backport's own names for the calls the app makes.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Only this constructor here; the backport also has one-argument and three-argument ones.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
