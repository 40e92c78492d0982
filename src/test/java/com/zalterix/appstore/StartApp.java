/*
 * Runs MainActivity against whatever server listens at Constant.URL and prints the app count, each
 * card's name and badge, and whether the activity is finishing. Nothing is asserted, so it only
 * reports what a start produces.
 */
package com.zalterix.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: builds MainActivity as the launcher does, with Robolectric as the TV box, waits for the
 * list from the store at Constant.URL and prints what the screen shows. It sets no box property.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.tv_apps_number);
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // Gives the list up to 100 rounds of 50 ms, about five seconds. If nothing arrives the
        // grid stays empty and only the count line is printed.
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            // Runs the tasks that network callbacks posted to the main looper, which would
            // otherwise never execute under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Store at " + Constant.URL + ": " + number.getText() + " apps");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            // The badge's label is read from its content description, which
            // SlantedTextView.setText sets.
            View badge = card.findViewById(R.id.slantedTextView_installed);
            System.out.println("  " + ((TextView) card.findViewById(R.id.tv_name)).getText()
                    + (badge.getVisibility() == View.VISIBLE ? " [" + badge.getContentDescription() + "]" : ""));
        }
        // MainActivityTest shows this is true whenever the product id property is not "box".
        System.out.println("finishing (not the vendor's box): " + activity.isFinishing());
    }
}
