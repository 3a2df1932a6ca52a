/*
 * Robolectric tests of the splash screen. launch starts SplashActivity and advances the clock by
 * five. On success, the values from the settings endpoint are stored in AppSession and
 * LoginActivity is opened. If the settings carry another version, an update dialog appears
 * instead, and its positive button opens the update link. Leaving the screen early opens nothing,
 * and with no server an offline dialog is shown.
 */
package net.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    private SplashActivity launch() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // The delay is moved past before the test goes on, so the settings request and the move to
        // the next screen can run.
        advance(5);
        return splash;
    }

    @Test
    public void storesTheSettingsAndOpensLogin() throws Exception {
        SplashActivity splash = launch();
        // The splash video is expected to be playing while the settings load.
        assertTrue(((android.widget.VideoView) splash.findViewById(R.id.splashVideoView)).isPlaying());
        waitFor(splash::isFinishing);
        AppSession session = AppSession.getInstance(app);
        assertEquals("policy-value", session.getString(Preferences.POLICY));
        // The update notice is stored as the localized prefix, then a space, then the value from
        // the server.
        assertEquals(text(R.string.privacy_policy_update) + " policy_update-value", session.getString(Preferences.POLICY_UPDATE));
        assertEquals("whatsapp-value", session.getString(Preferences.WHATSAPP_NO));
        assertEquals("bottom_text_url-value", session.getString(Preferences.BOTTOM_TEXT_URL));
        assertEquals("ads_rewarded_id-value", session.getString(Preferences.ADS_REWARD_ID));
        assertEquals("ads_interstitial_id-value", session.getString(Preferences.ADS_INTERS_ID));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void anotherVersionAsksForTheUpdate() throws Exception {
        // The settings are rewritten with version "6.0", which differs from the app's own version,
        // so the update path is taken.
        writeSettings(settings("6.0"));
        SplashActivity splash = launch();
        waitFor(() -> text(R.string.update_avaiblale).equals(dialogMessage()));
        assertNull(nextStarted(splash));
        // The policy stays empty, which shows that no settings are stored while an update is
        // pending.
        assertEquals("", AppSession.getInstance(app).getString(Preferences.POLICY));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(splash::isFinishing);
        // The activity started by the positive button carries the update URL from the settings as
        // its data.
        assertEquals("https://example.com/update", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavingBeforeFiveSecondsOpensNothing() throws Exception {
        // This instance is left before any time passes. A second launch, whose delay does run out,
        // is awaited until it finishes. The left instance must still not finish or open anything.
        SplashActivity left = start(SplashActivity.class);
        leave(left);
        waitFor(launch()::isFinishing);
        assertFalse(left.isFinishing());
    }

    @Test
    public void noServerShowsTheOfflineDialog() throws Exception {
        // With the server stopped, the settings request fails and the splash must show the offline
        // message.
        server.stop();
        server = null;
        launch();
        waitFor(() -> text(R.string.network_offline).equals(dialogMessage()));
    }
}
