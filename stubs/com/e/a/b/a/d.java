// Stand-in for the image loader's scale types under their one-letter name (com.e.a.b.a.d): the
// scale type the app names, as universal-image-loader's own ImageScaleType value.
package com.e.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class d {
    public static final ImageScaleType IN_SAMPLE_INT = ImageScaleType.IN_SAMPLE_INT;

    private d() {
    }
}
