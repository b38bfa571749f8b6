// Stand-in for the image loader's simple listener under its one-letter name (com.e.a.b.f.c), as
// universal-image-loader's SimpleImageLoadingListener: every call does nothing until overridden.
package com.e.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.e.a.b.a.b;

public class c implements a_2 {
    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, b failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
