package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
            AppHost.advance(2000);
            screen = AppHost.follow(screen);
            print(screen);
            if (screen instanceof UserActivity) {
                AppHost.click(screen.findViewById(R.id.ic_newuser_btn));
                screen = AppHost.follow(screen);
                final Activity categories = screen;
                AppHost.waitUntil(() -> firstShown(categories.getWindow().getDecorView(), R.id.linearFirst) != null, 20000);
                print(screen);
                AppHost.click(firstShown(screen.getWindow().getDecorView(), R.id.linearFirst));
                AppHost.click(firstShown(screen.getWindow().getDecorView(), R.id.chbox_lvl2category));
                AppHost.click(screen.findViewById(R.id.tbrow_header_accept));
                screen = AppHost.follow(screen);
            }
            final Activity home = screen;
            AppHost.waitUntil(() -> firstShown(home.getWindow().getDecorView(), R.id.listView) != null
                    || firstShown(home.getWindow().getDecorView(), R.id.image_empty) != null, 20000);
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
