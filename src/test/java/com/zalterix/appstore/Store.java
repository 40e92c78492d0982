/*
 * JUnit rule that plays the store for one test. before() sets the box properties and starts a
 * MockWebServer on Constant.URL's host and port, whose dispatcher serves either the list or a
 * named file and records every path. after() shuts the server down. Tests change list and files
 * while the test runs, because the dispatcher reads them at request time.
 */
package com.zalterix.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The store server that a test plays on the address that Constant.URL names (appstore.url), on the vendor's box.
 */
class Store extends ExternalResource {

    final MockWebServer server = new MockWebServer();
    /** The files under Constant.URL, by name. */
    final Map<String, MockResponse> files = new HashMap<>();
    String list = "{\"msgcode\":true,\"apps\":[]}";
    /**
     * Appended from the server's threads while the test thread reads it, hence a copy-on-write
     * list.
     */
    final List<String> requested = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws IOException {
        ShadowSystemProperties.override("ro.project.vendor_id", "yxt");
        ShadowSystemProperties.override("ro.project.product_id", "box");
        HttpUrl url = HttpUrl.get(Constant.URL);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path below Constant.URL's path. For a base path "/x", a request for
                // "/x/app.apk" gives "/app.apk", and the list request with its query gives "".
                String file = request.getRequestUrl().encodedPath().substring(url.encodedPath().length());
                requested.add(file);
                return file.isEmpty() ? new MockResponse().setBody(list)
                        : files.getOrDefault(file.substring(1), new MockResponse().setResponseCode(404));
            }
        });
        // Binds to the exact host and port in Constant.URL, so the app reaches it unchanged; start
        // throws if the port is taken.
        server.start(InetAddress.getByName(url.host()), url.port());
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String app(String name, String version, String md5) {
        // %1$s is reused, so name "app" yields packname com.example.app, icon app.png, path
        // app.apk and text "About app".
        return String.format("{\"name\":\"%1$s\",\"packname\":\"com.example.%1$s\",\"version\":\"%2$s\",\"size\":\"1 KB\","
                + "\"icon\":\"%1$s.png\",\"path\":\"%1$s.apk\",\"md5\":\"%3$s\",\"textinfo\":\"About %1$s\"}", name, version, md5);
    }

    static void install(PackageManager packageManager, String name, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + name;
        info.versionName = version;
        // Robolectric's fake install, after which getPackageInfo finds the package with this
        // versionName.
        shadowOf(packageManager).installPackage(info);
    }

    /** Runs the main looper's tasks one by one until done, for at most five seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before every step, and the test fails after five seconds.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                // While the looper is idle, sleeping gives OkHttp and server threads time to post
                // their results.
                Thread.sleep(10);
            } else {
                // Running one task at a time checks the condition after each task, so short-lived
                // UI states are seen.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Drains what is left so the test continues from a settled UI.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
