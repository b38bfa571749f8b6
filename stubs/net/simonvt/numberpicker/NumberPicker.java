// Stand-in for the backported number picker widget (net.simonvt.numberpicker.NumberPicker): it is
// Android's own android.widget.NumberPicker, with the one-letter calls the app makes:
//   a(value) set value, b() value, b(min) minimum, c(max) maximum.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(int value) {
        setValue(value);
    }

    public int b() {
        return getValue();
    }

    public void b(int minValue) {
        setMinValue(minValue);
    }

    public void c(int maxValue) {
        setMaxValue(maxValue);
    }
}
