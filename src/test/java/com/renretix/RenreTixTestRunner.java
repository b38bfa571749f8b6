package com.renretix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The Robolectric runner for the project's tests and its start command. Android 15's android-all
 * still holds a few org.apache.http classes (ssl SSLSocketFactory, scheme SocketFactory,
 * HttpConnectionParams, HttpParams ...); the sandbox would load those from android-all and the rest
 * from httpclient, mixing the two. Here the whole org.apache.http package is left to the app class
 * path, where httpclient 4.5.14 and its httpcore stand before android-all.
 */
public class RenreTixTestRunner extends RobolectricTestRunner {

    /**
     * The org.apache.http classes that android-all holds. They are named one by one as well because
     * Robolectric reuses a sandbox for an equal configuration, and its equality compares the class
     * lists but not the package lists: without them a sandbox made by the plain runner (which does
     * load these from android-all) could be handed to this runner's tests.
     */
    private static final String[] ANDROID_ALL_HTTP_CLASSES = {
        "org.apache.http.conn.ConnectTimeoutException",
        "org.apache.http.conn.scheme.HostNameResolver",
        "org.apache.http.conn.scheme.LayeredSocketFactory",
        "org.apache.http.conn.scheme.SocketFactory",
        "org.apache.http.conn.ssl.AbstractVerifier",
        "org.apache.http.conn.ssl.AllowAllHostnameVerifier",
        "org.apache.http.conn.ssl.BrowserCompatHostnameVerifier",
        "org.apache.http.conn.ssl.SSLSocketFactory",
        "org.apache.http.conn.ssl.StrictHostnameVerifier",
        "org.apache.http.conn.ssl.X509HostnameVerifier",
        "org.apache.http.params.CoreConnectionPNames",
        "org.apache.http.params.HttpConnectionParams",
        "org.apache.http.params.HttpParams",
    };

    public RenreTixTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the configuration the plain runner builds for this method, so its own
        // exclusions stay; only org.apache.http is added to what the sandbox must not load itself.
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                        .doNotAcquirePackage("org.apache.http");
        // Each class is also named on its own so the class lists differ from the plain runner's,
        // which keeps the two runners from sharing a sandbox.
        for (String name : ANDROID_ALL_HTTP_CLASSES) {
            builder.doNotAcquireClass(name);
        }
        return builder.build();
    }
}
