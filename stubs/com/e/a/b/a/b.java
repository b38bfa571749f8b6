// Stand-in for the image loader's failure reason under its one-letter name (com.e.a.b.a.b):
// universal-image-loader's FailReason, handed to a listener's failure call.
package com.e.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b extends FailReason {
    public b(FailType type, Throwable cause) {
        super(type, cause);
    }
}
