package com.renretix;

/**
 * The same resource names as {@link AppResources}, reached as R2.ViewIds, R2.StringIds and so on.
 */
public final class R2 extends AppResources {
}
