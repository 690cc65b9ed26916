/*
 * Walks the app's opening path in one Robolectric test and prints each screen's visible texts to
 * standard output instead of asserting on them. After the splash it follows whichever activity
 * comes next, and only if that is UserActivity does it go through new-user sign-up, picking the
 * first shown category and its first sub-category before accepting. It then broadcasts a
 * connectivity change, builds NotificationService from the last intent started, waits for tender
 * 100 to reach the database, and runs the splash again to print the resulting list. The server is
 * stopped in finally, so a failed wait still shuts it down.
 */
package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Services.NotificationService;

import stubserver.TenderServer;

/**
 * The program's start (see README): the server stand-in, then the launcher screen, then the screens a
 * new user goes through, each printed as the texts a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TenderServer server = AppHost.startServer(AppHost.SAMPLE_DATA);
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(screen);
            // Lets the splash's 2000 ms pass so it starts the next screen before follow is called.
            AppHost.advance(2000);
            screen = AppHost.follow(screen);
            print(screen);
            if (screen instanceof UserActivity) {
                AppHost.click(screen.findViewById(R.id.ic_newuser_btn));
                screen = AppHost.follow(screen);
                final Activity categories = screen;
                // Categories appear after the screen opens, so this waits until a shown
                // linearFirst row exists before printing or clicking.
                AppHost.waitUntil(() -> firstShown(categories.getWindow().getDecorView(), R.id.linearFirst) != null, 20000);
                print(screen);
                AppHost.click(firstShown(screen.getWindow().getDecorView(), R.id.linearFirst));
                AppHost.click(firstShown(screen.getWindow().getDecorView(), R.id.chbox_lvl2category));
                AppHost.click(screen.findViewById(R.id.tbrow_header_accept));
                screen = AppHost.follow(screen);
            }
            final Activity home = screen;
            // The home screen shows either a list or an empty image; either one ends the wait.
            AppHost.waitUntil(() -> firstShown(home.getWindow().getDecorView(), R.id.listView) != null
                    || firstShown(home.getWindow().getDecorView(), R.id.image_empty) != null, 20000);
            print(screen);

            // The network comes up: the app's connectivity receiver starts the background service,
            // whose first tick, 30 s later, fetches the notices. Then the user opens the app again.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHost.advance(2000);
            Intent service = null;
            // Drains the started-service queue and keeps the last intent, which carries the
            // receiver's extras such as startDelay.
            for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                service = started;
            }
            System.out.println("== waiting for the background service's first update (30 s)");
            // The intent is used as it is, so its 30000 ms start delay applies, which is why the
            // wait below allows 90000 ms.
            Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
            final DatabaseWorker db = new DatabaseWorker();
            // Ends once getTender(100) returns a row with that TndrId, showing the update has
            // written it.
            AppHost.waitUntil(() -> db.getTender(100).TndrId == 100, 90000);
            screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AppHost.advance(2000);
            screen = AppHost.follow(screen);
            final Activity again = screen;
            AppHost.waitUntil(() -> firstShown(again.getWindow().getDecorView(), R.id.listView) != null, 20000);
            print(screen);
        } finally {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("   " + text);
        }
    }

    /**
     * Depth-first search for a view with this id that is itself shown; a hidden view ends its
     * whole branch, since isShown is false for all its children too. Returns null when no shown
     * match exists.
     */
    static View firstShown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
