package com.galrera.app;

import android.app.Activity;
import android.app.Dialog;
import com.dz.app.R;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (README: mvn -Pstart test): the replacement servers, then the app as its
 * users start it, following each screen it opens; prints the top activity and saves each screen
 * under target/screens. On a cold start it agrees to the privacy prompt, as the user does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        Activity shown = host.launch();
        // The run lasts start.seconds seconds, 30 by default, so end is 30000 ms from now.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 30) * 1000;
        int n = 0;
        save(shown, n++);
        while (System.currentTimeMillis() < end) {
            Activity before = shown;
            // A one-element array lets the lambda hand back the prompt it found, since a lambda
            // cannot assign a local.
            Dialog[] privacy = new Dialog[1];
            // The prompt is checked only while the same activity stays on top, because || stops
            // early.
            shown = host.runUntil(end - System.currentTimeMillis(), a -> a != before || (privacy[0] = prompt()) != null);
            if (privacy[0] != null) {
                System.out.println("[start] privacy prompt over " + shown.getClass().getName() + ": agreed");
                AppHost.saveScreen(privacy[0].getWindow().getDecorView(), new File("target/screens/" + (n++) + "-privacy.png"));
                privacy[0].findViewById(R.id.privacy_confirm).performClick();
                continue;
            }
            // Null or the same activity means nothing new appeared before the end.
            if (shown == null || shown == before) break;
            // The never-true condition gives the new screen 1500 ms to settle before it is saved.
            host.runUntil(1500, a -> false);
            save(shown, n++);
        }
    }

    private static Dialog prompt() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.privacy_confirm) != null ? d : null;
    }

    private static void save(Activity a, int n) throws java.io.IOException {
        System.out.println("[start] top activity: " + a.getClass().getName());
        AppHost.saveScreen(a, new File("target/screens/" + n + "-" + a.getClass().getSimpleName() + ".png"));
    }
}
