// Stand-in for the image loader's configuration under one-letter names (com.e.a.b.e_2 and its
// builder e_2.a_2): builds universal-image-loader's ImageLoaderConfiguration.
//   a_2(context), a(int) thread pool size, a(c_2) default display options, a() build.
package com.e.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(int threadPoolSize) {
            builder.threadPoolSize(threadPoolSize);
            return this;
        }

        public a_2 a(c_2 defaultOptions) {
            builder.defaultDisplayImageOptions(defaultOptions.options);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
