// Stand-in for the image loader's display options under one-letter names (com.e.a.b.c_2 and its
// builder c_2.a_2): builds universal-image-loader's DisplayImageOptions.
//   a() cache in memory, a(int) delay before loading (ms), b() cache on disk,
//   a(Bitmap.Config) bitmap config, a(ImageScaleType) scale type, a(BitmapDisplayer) displayer,
//   c() build.
package com.e.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a_2 a() {
            builder.cacheInMemory(true);
            return this;
        }

        public a_2 a(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        public a_2 b() {
            builder.cacheOnDisk(true);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a_2 a(ImageScaleType scaleType) {
            builder.imageScaleType(scaleType);
            return this;
        }

        public a_2 a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
