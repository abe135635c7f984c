package com.galrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.dz.app.R;
import com.dz.app.main.login.BaseLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start-up from the launcher: config from the server, the privacy prompt, then the login page. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Test
    public void coldStartAsksForPrivacyThenOpensLogin() {
        AppHost host = new AppHost();
        host.launch();
        Dialog privacy = host.runUntilDialog(R.id.privacy_confirm, 15000);
        privacy.findViewById(R.id.privacy_confirm).performClick();
        host.runUntilOn(BaseLoginActivity.class, 20000);
    }
}
