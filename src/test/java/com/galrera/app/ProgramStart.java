package com.galrera.app;

import android.app.Activity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README: mvn -Pstart test): the replacement servers, then the app as its
 * users start it, following each screen it opens; prints the top activity and saves each screen
 * under target/screens. It clicks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity shown = host.launch();
        long seconds = Long.getLong("start.seconds", 30);
        long end = System.currentTimeMillis() + seconds * 1000;
        int n = 0;
        print(shown);
        AppHost.saveScreen(shown, new File("target/screens/" + (n++) + "-" + shown.getClass().getSimpleName() + ".png"));
        while (System.currentTimeMillis() < end) {
            Activity before = shown;
            shown = host.runUntil(end - System.currentTimeMillis(), a -> a != before);
            if (shown == null || shown == before) break;
            print(shown);
            host.runUntil(1500, a -> false);
            AppHost.saveScreen(shown, new File("target/screens/" + (n++) + "-" + shown.getClass().getSimpleName() + ".png"));
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] showing a dialog over " + host.top().getClass().getName() + " (the app waits for the user)");
            AppHost.saveScreen(dialog.getWindow().getDecorView(), new File("target/screens/" + n + "-dialog.png"));
        }
    }

    private static void print(Activity a) {
        System.out.println("[start] top activity: " + a.getClass().getName());
    }
}
