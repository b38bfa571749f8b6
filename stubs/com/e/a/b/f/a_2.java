// Stand-in for the image loader's loading listener under its one-letter name (com.e.a.b.f.a_2):
// the calls of universal-image-loader's ImageLoadingListener.
//   a(uri, view) started, a(uri, view, reason) failed, a(uri, view, bitmap) complete,
//   b(uri, view) cancelled.
package com.e.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.e.a.b.a.b;

public interface a_2 {
    void a(String imageUri, View view);

    void a(String imageUri, View view, b failReason);

    void a(String imageUri, View view, Bitmap loadedImage);

    void b(String imageUri, View view);
}
