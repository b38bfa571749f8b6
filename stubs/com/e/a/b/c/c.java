// Stand-in for the image loader's rounded-corner displayer under its one-letter name
// (com.e.a.b.c.c): universal-image-loader's RoundedBitmapDisplayer with the given corner radius.
package com.e.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class c extends RoundedBitmapDisplayer {
    public c(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
