// Stand-in for the image loader under its one-letter name (com.e.a.b.d_2): hands every call on to
// universal-image-loader's ImageLoader (com.nostra13.universalimageloader, served).
//   a() the single loader, a(config) init, b() is it initialised,
//   a(uri, imageView, listener) and a(uri, imageView, options, listener) display an image.
package com.e.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.e.a.b.f.a_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    protected d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    public boolean b() {
        return ImageLoader.getInstance().isInited();
    }

    public void a(String uri, ImageView imageView, a_2 listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, listen(listener));
    }

    public void a(String uri, ImageView imageView, c_2 options, a_2 listener) {
        DisplayImageOptions o = options == null ? null : options.options;
        ImageLoader.getInstance().displayImage(uri, imageView, o, listen(listener));
    }

    /** The loader's own listener, calling the app's listener under its one-letter names. */
    private static ImageLoadingListener listen(final a_2 listener) {
        if (listener == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new com.e.a.b.a.b(failReason.getType(), failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.b(imageUri, view);
            }
        };
    }
}
