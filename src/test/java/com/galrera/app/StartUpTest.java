/*
 * Drives the app's launch inside Robolectric through the AppHost rule and checks what comes up
 * from the launcher. That can be the privacy dialog, the default splash picture, or a server-sent
 * picture pager with a skip countdown, then the login page, or the main screen when a saved token
 * is accepted. Each test edits the shared ServerState before host.launch() so that this launch
 * sees the change. Each test waits on activities or dialogs with timeouts given in milliseconds.
 */
package com.galrera.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import com.dz.app.MainActivity;
import com.dz.app.R;
import com.dz.app.main.login.BaseLoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up from the launcher: config from the server, the privacy prompt, then the login page. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * One AppHost per test method; every test goes through it to launch, wait for activities or
     * dialogs and read the top screen.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void coldStartAsksForPrivacyThenOpensLogin() {
        // Edited before host.launch() so that the launch reads the changed start-up config.
        ServerState.platform().getAsJsonObject("startup").addProperty("status", 0);
        host.launch();
        Dialog privacy = host.runUntilDialog(R.id.privacy_confirm, 15000);
        privacy.findViewById(R.id.privacy_confirm).performClick();
        // no start-up picture configured: the default picture fills the page
        Activity launcher = host.runUntil(10000, a -> SignIn.shown(a, R.id.splash_def_iv_id));
        android.view.View picture = launcher.findViewById(R.id.splash_def_iv_id);
        // The picture must span the whole decor width and at least half its height: on a 1080×1920
        // window it needs width 1080 and a height of 960 or more.
        assertTrue("the default picture does not fill the page", SignIn.shown(launcher, R.id.splash_def_iv_id)
                && picture.getWidth() == launcher.getWindow().getDecorView().getWidth() && picture.getHeight() >= launcher.getWindow().getDecorView().getHeight() / 2);
        // No skip is pressed here; the test only needs the login activity to come up on its own
        // within 20 seconds.
        host.runUntilOn(BaseLoginActivity.class, 20000);
    }

    /** Two start-up pictures from the server (switchMode 0) count down on the skip button; skip goes on to one login page. */
    @Test
    public void startupPictureCountsDownAndSkipGoesOn() {
        JsonArray images = ServerState.platform().getAsJsonObject("startup").getAsJsonArray("modules")
                .get(0).getAsJsonObject().getAsJsonArray("images");
        // deepCopy keeps the added entry separate, so setting its id to 4 leaves the first image
        // untouched. Both entries then sit in modules[0].images, which is what makes the pager
        // show its dots.
        JsonObject second = images.get(0).getAsJsonObject().deepCopy();
        second.addProperty("id", 4);
        images.add(second);
        host.launch();
        host.runUntilDialog(R.id.privacy_confirm, 15000).findViewById(R.id.privacy_confirm).performClick();
        // Waits for the skip text to end in S, so the countdown has been rendered, not merely that
        // the button exists.
        Activity launcher = host.runUntil(15000, a -> SignIn.shown(a, R.id.launcher_jump_id)
                && SignIn.text(a, R.id.launcher_jump_id).endsWith("S"));
        assertTrue("two pictures show their dots", SignIn.shown(launcher, R.id.launcher_pager_guide_id));
        android.view.View picture = launcher.findViewById(R.id.launcher_new_viewpager_id), dots = launcher.findViewById(R.id.launcher_pager_guide_id);
        assertTrue("the start-up picture has a size", picture.getWidth() > 0 && picture.getHeight() > 0);
        assertTrue("the dots sit below the picture's middle", dots.getTop() > picture.getHeight() / 2);
        String countdown = SignIn.text(launcher, R.id.launcher_jump_id);
        // Accepts either language's word with a count of 1 to 4 seconds, e.g. "Skip 3S" or "跳过
        // 2S".
        assertTrue(countdown, countdown.matches("(跳过|Skip) [1-4]S"));
        launcher.findViewById(R.id.launcher_jump_id).performClick();
        Activity login = host.runUntilOn(BaseLoginActivity.class, 10000);
        // Lets up to 4 seconds pass for the countdown to run out; this wait's outcome is unused
        // and the assertSame below is the check: had the expiring countdown opened another login
        // page, that page would be on top instead.
        host.runUntil(4000, a -> a != login);
        assertSame("a second login page after the countdown ran out", login, host.top());
    }

    /** A saved token the server still accepts: the next start goes straight to the main screen. */
    @Test
    public void savedValidTokenLogsInAutomatically() {
        // Signs in once so a token is stored, then closes every activity and launches again to
        // start from the launcher.
        SignIn.signIn(host);
        host.closeAll();
        host.launch();
        // A one-element array because the lambda cannot assign a local; |= keeps it true once any
        // activity seen during the wait was a login page.
        boolean[] sawLogin = {false};
        Activity top = host.runUntil(20000, a -> {
            sawLogin[0] |= a instanceof BaseLoginActivity;
            return a instanceof MainActivity;
        });
        assertTrue("got " + top, top instanceof MainActivity);
        assertFalse("login page shown on auto-login", sawLogin[0]);
    }
}
