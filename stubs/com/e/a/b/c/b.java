// Stand-in for the image loader's fade-in displayer under its one-letter name (com.e.a.b.c.b):
// a(view, ms) fades a view in, handed on to universal-image-loader's FadeInBitmapDisplayer.
package com.e.a.b.c;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public final class b {
    private b() {
    }

    public static void a(ImageView imageView, int durationMillis) {
        FadeInBitmapDisplayer.animate(imageView, durationMillis);
    }
}
