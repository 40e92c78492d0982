/*
 * Robolectric tests for the store's main list, run against the Store rule's mock server. They
 * check the installed and update badges, the query the list request sends, finishing on a box
 * whose product id is not "box", and reloads after connectivity broadcasts. They also check the
 * error toasts for bad replies and focus colouring of the tabs and cards. Each test builds
 * MainActivity through start() and waits on the grid or on the toast count via Store.waitFor.
 */
package com.zalterix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final Store store = new Store();
    private ActivityController<MainActivity> controller;
    private RecyclerView grid;

    /**
     * setup() runs create, start and resume; the list request starts from these.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        grid = controller.get().findViewById(R.id.recycleView);
        return controller.get();
    }

    /**
     * Reads the label through the content description that SlantedTextView.setText sets, or
     * returns null when the badge is hidden.
     */
    private String badge(int position) {
        View badge = grid.getChildAt(position).findViewById(R.id.slantedTextView_installed);
        return badge.getVisibility() == View.VISIBLE ? badge.getContentDescription().toString() : null;
    }

    @Test
    public void listsTheStoreWithBadges() throws Exception {
        // "same" is installed at the listed 1.0, so it shows installed. "other" is installed at
        // 1.0 while the store offers 2.0, so it shows update. "later" is not installed, so it has
        // no badge.
        store.list = "{\"msgcode\":true,\"apps\":[" + Store.app("same", "1.0", "") + ","
                + Store.app("other", "2.0", "") + "," + Store.app("later", "1.0", "") + "]}";
        Store.install(RuntimeEnvironment.getApplication().getPackageManager(), "same", "1.0");
        Store.install(RuntimeEnvironment.getApplication().getPackageManager(), "other", "1.0");
        MainActivity activity = start();
        Store.waitFor(() -> grid.getChildCount() == 3);

        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_apps_number)).getText().toString());
        assertEquals("same", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("installed", badge(0));
        assertEquals("update", badge(1));
        assertEquals(null, badge(2));
        // takeRequest returns the first request, the list request; its box parameter comes from
        // the vendor id property the Store rule sets.
        HttpUrl request = store.server.takeRequest().getRequestUrl();
        assertEquals("yxt", request.queryParameter("box"));
        assertEquals("demo_user", request.queryParameter("username"));
        assertEquals("YOUR_PASSWORD", request.queryParameter("password"));

        // "later" is installed after the list was shown, so the badge must refresh when the
        // activity comes back to the front.
        Store.install(RuntimeEnvironment.getApplication().getPackageManager(), "later", "1.0");
        controller.pause().stop().restart().start().resume();
        Store.waitFor(() -> "installed".equals(badge(2)));
    }

    @Test
    public void finishesOffTheVendorsBox() {
        // Overrides the "box" product id that Store sets; any other value makes MainActivity
        // finish at once.
        ShadowSystemProperties.override("ro.project.product_id", "phone");
        assertTrue(start().isFinishing());
    }

    @Test
    public void networkErrors() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Starting with no network shows the network toast and sends no request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.server.getRequestCount());

        store.list = "{\"msgcode\":false,\"apps\":[" + Store.app("a", "1", "") + "]}";
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A connectivity broadcast sent after registration is not the initial sticky one, so
        // BaseActivity passes it on and the list is requested again.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With msgcode false the loading dialog must still be dismissed.
        Store.waitFor(() -> store.server.getRequestCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());

        // An empty body and an HTML page each fail to parse and must each show a toast.
        for (String page : new String[]{"", "<html>Server error</html>"}) {
            int shown = ShadowToast.shownToastCount();
            store.list = page;
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Store.waitFor(() -> ShadowToast.shownToastCount() > shown);
        }
        store.server.shutdown();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Four toasts in all: one for no network, one for each bad body and one for the refused
        // connection. The msgcode false reply showed none.
        Store.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // No list was ever loaded successfully, so the grid stays empty.
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void focusColoursTabsAndCards() throws Exception {
        store.list = "{\"msgcode\":true,\"apps\":[" + Store.app("a", "1", "") + "," + Store.app("b", "1", "") + "]}";
        MainActivity activity = start();
        Store.waitFor(() -> grid.getChildCount() == 2);
        int focus = activity.getColor(R.color.color_focus_select);
        int normal = activity.getColor(R.color.apps_item_bg);

        // The focused tab takes the focus colour while the other tabs keep the normal one.
        activity.findViewById(R.id.tv_music).requestFocus();
        assertEquals(focus, ((ColorDrawable) activity.findViewById(R.id.tv_music).getBackground()).getColor());
        assertEquals(normal, ((ColorDrawable) activity.findViewById(R.id.tv_all_apps).getBackground()).getColor());
        // Moving focus from the first card to the second must restore the first card's normal
        // colour.
        grid.getChildAt(0).requestFocus();
        grid.getChildAt(1).requestFocus();
        assertEquals(focus, ((CardView) grid.getChildAt(1)).getCardBackgroundColor().getDefaultColor());
        assertEquals(normal, ((CardView) grid.getChildAt(0)).getCardBackgroundColor().getDefaultColor());
    }
}
