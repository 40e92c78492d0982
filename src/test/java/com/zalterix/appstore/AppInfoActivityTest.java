/*
 * Robolectric tests for the app detail page, run against the Store rule's mock server. open()
 * serves a one-app list, clicks the card in MainActivity and builds AppInfoActivity from the
 * intent that the click started. The page is reached the same way as in the app and gets the same
 * extras. The tests cover download, install and open; error statuses and toasts; reuse of an
 * already downloaded file only when its MD5 matches; and cancelling the download when the page
 * goes away. Network results are posted to the main looper, so every wait goes through
 * Store.waitFor, which runs that looper.
 */
package com.zalterix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalterix.appstore.activity.AppInfoActivity;
import com.zalterix.appstore.net.OkHttpManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    /** MD5 of the APK that the store serves, "hello". */
    private static final String MD5 = "5d41402abc4b2a76b9719d911017c592";

    /**
     * Sets the box properties and starts the mock server on Constant.URL's address before each
     * test, and shuts it down after.
     */
    @Rule
    public final Store store = new Store();
    private ActivityController<AppInfoActivity> controller;
    private AppInfoActivity page;
    private PackageInstaller installer;
    private File apk;

    /** Opens the app's page with a click on its card in the store list. */
    private void open(String md5) throws Exception {
        // The md5 argument lets a test make the listed checksum agree or disagree with the served
        // body.
        store.list = "{\"msgcode\":true,\"apps\":[" + Store.app("app", "1.0", md5) + "]}";
        // putIfAbsent keeps a response for app.apk that a test put in place before calling open,
        // as the cancel test does.
        store.files.putIfAbsent("app.apk", new MockResponse().setBody("hello"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycleView);
        // Waits for the list reply to arrive and the grid to lay out its single card.
        Store.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // getNextStartedActivity returns the intent the card click started.
        controller = Robolectric.buildActivity(AppInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        page = controller.get();
        installer = page.getPackageManager().getPackageInstaller();
        // The test expects the page to store the APK under the App folder of external files, named
        // after the listed path.
        apk = new File(page.getExternalFilesDir("App"), "app.apk");
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void clickAndWaitForToast(String toast) throws Exception {
        // Counting toasts first makes the wait end on a new toast, not one left over from an
        // earlier step.
        int shown = ShadowToast.shownToastCount();
        page.findViewById(R.id.bt_download).performClick();
        Store.waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsInstallsAndOpens() throws Exception {
        open(MD5);
        assertEquals("app", text(R.id.tv_app_name));
        // "1 KB" is the size field that Store.app writes for every app.
        assertEquals("Version: 1.0    Size: 1 KB", text(R.id.tv_app_version));
        assertEquals("About app", text(R.id.tv_app_info));
        assertEquals("Install", text(R.id.bt_download));

        List<String> statuses = new ArrayList<>();
        page.findViewById(R.id.bt_download).performClick();
        // ArrayList.add always returns true, so the check records the status after every looper
        // task yet ends only at the first toast. This catches short-lived statuses such as
        // "Download    100 %" and "Installing ...".
        Store.waitFor(() -> statuses.add(text(R.id.tv_download_status)) && ShadowToast.shownToastCount() == 1);
        assertEquals("install success.", ShadowToast.getTextOfLatestToast());
        assertTrue(statuses.contains("Download    100 %"));
        assertTrue(statuses.contains("Installing ..."));
        assertEquals(1, installer.getAllSessions().size());
        // The test expects the downloaded APK to be deleted once the install succeeds.
        assertFalse(apk.exists());

        // Registers the package as installed at the listed version, so the page should offer to
        // open it.
        Store.install(page.getPackageManager(), "app", "1.0");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.app");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.example.app";
        resolveInfo.activityInfo.name = "com.example.app.Main";
        // Robolectric resolves no launcher activity unless one is registered, so the test adds one
        // for the launch intent.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(launch, resolveInfo);
        // The test expects the button to read Open after the page resumes with the package
        // installed.
        controller.pause().resume();
        assertEquals("Open", text(R.id.bt_download));
        page.findViewById(R.id.bt_download).performClick();
        assertEquals("com.example.app", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void errors() throws Exception {
        // A checksum that does not match the body served for app.apk.
        open("0123456789abcdef0123456789abcdef");
        // Without the file the server answers 404; the test expects the status Error and no toast.
        store.files.remove("app.apk");
        page.findViewById(R.id.bt_download).performClick();
        Store.waitFor(() -> "Error".equals(text(R.id.tv_download_status)));
        assertEquals(0, ShadowToast.shownToastCount());

        // The file is now served, but its MD5 disagrees with the listed one. The test expects an
        // error toast, the button enabled again and no install session.
        store.files.put("app.apk", new MockResponse().setBody("hello"));
        clickAndWaitForToast("File download error.");
        assertEquals("Error", text(R.id.tv_download_status));
        assertTrue(page.findViewById(R.id.bt_download).isEnabled());
        assertTrue(installer.getAllSessions().isEmpty());

        // The test creates and fails its own session. The page still reports "install failed.", so
        // it reacts to the failure of any session, not only its own.
        int session = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        installer.openSession(session);
        shadowOf(installer).setSessionFails(session);
        Store.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("install failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Error", text(R.id.tv_download_status));

        // With no active network the click is expected to report "network error." instead of
        // downloading.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickAndWaitForToast("network error.");
        assertEquals("Error", text(R.id.tv_download_status));
    }

    @Test
    public void installsAFileAlreadyThereOnlyWhenItsMd5Matches() throws Exception {
        open(MD5);
        // The file on disk already matches the listed MD5 (see MD5), so the page is expected to
        // install it without requesting app.apk.
        Files.write(apk.toPath(), "hello".getBytes());
        clickAndWaitForToast("install success.");
        assertFalse(store.requested.contains("/app.apk"));

        // Different content no longer matches, so the page downloads again, and each install opens
        // its own session, two in all.
        Files.write(apk.toPath(), "stale".getBytes());
        clickAndWaitForToast("install success.");
        assertTrue(store.requested.contains("/app.apk"));
        assertEquals(2, installer.getAllSessions().size());
    }

    @Test
    public void leavingThePageCancelsTheDownload() throws Exception {
        // NO_RESPONSE keeps the request open without an answer, so the download is still running
        // when the page is destroyed.
        store.files.put("app.apk", new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        open(MD5);
        page.findViewById(R.id.bt_download).performClick();
        Store.waitFor(() -> store.requested.contains("/app.apk"));
        controller.pause().stop().destroy();
        // The running-call count falling to zero shows the page cancelled its call on the shared
        // client.
        Store.waitFor(() -> OkHttpManager.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // No session callback may stay registered after the page is destroyed.
        assertTrue(shadowOf(installer).getAllSessionCallbacks().isEmpty());
    }
}
