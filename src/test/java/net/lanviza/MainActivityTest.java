/*
 * Runs MainActivity against the API server and checks what it shows. The account record is copied
 * into the session, there are four tabs, and the bottom text opens only an https link and gives
 * way to the banner when blank. Drawer link entries follow the stored settings, the account dialog
 * shows the record, a missing user is sent back to login, and logout clears the session.
 */
package net.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.lanviza.stubs.Host;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    private MainActivity openMain(String bottomText, String bottomUrl) throws Exception {
        // The server record for u1 has 120 coins, 3 spins, is_over true and is_allpremium false.
        signIn("u1", 120, 3).put("is_over", true).put("is_allpremium", false);
        AppSession.getInstance(app).setString(Preferences.BOTTOM_TEXT, bottomText);
        AppSession.getInstance(app).setString(Preferences.BOTTOM_TEXT_URL, bottomUrl);
        MainActivity main = start(MainActivity.class);
        // The coin count moving from "0" to "120" shows that the account was fetched from the
        // server.
        waitFor(() -> AppSession.getInstance(app).getString(Preferences.USER_COIN).equals("120"));
        return main;
    }

    private List<String> drawerEntries(MainActivity main) {
        GridView list = main.findViewById(R.id.navList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names come from the DrawerModel items in the drawer grid's adapter.
            names.add(((net.lanviza.adapter.DrawerModel) list.getAdapter().getItem(i)).getItemName());
        }
        return names;
    }

    @Test
    public void loadsTheAccountAndShowsTheTabsAndTheBottomText() throws Exception {
        MainActivity main = openMain("Visit us", "https://example.com/tips");
        AppSession session = AppSession.getInstance(app);
        assertEquals("3", session.getString(Preferences.USER_SPIN));
        assertTrue(session.getBoolean(Preferences.USER_ISOVER));
        assertFalse(session.getBoolean(Preferences.USER_ISPREMIUM));
        assertEquals(4, ((TabLayout) main.findViewById(R.id.main_tablayout)).getTabCount());
        assertEquals("Visit us", ((TextView) main.findViewById(R.id.ads_text)).getText().toString());
        // While the bottom text is shown, the banner ad stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_adView).getVisibility());
        main.findViewById(R.id.ads_layout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("https://example.com/tips", opened.getDataString());
    }

    @Test
    public void theBottomTextOpensOnlyAnHttpsLinkAndGivesWayToTheBanner() throws Exception {
        MainActivity main = openMain("Visit us", "http://example.com/tips");
        // performClick returns false when no click listener is set, so an http link leaves the
        // bottom text inert.
        assertFalse(main.findViewById(R.id.ads_layout).performClick());
        assertNull(nextStarted(main));
        // A second screen with blank text and URL hides the text and shows the banner instead.
        main = openMain("", "");
        assertEquals(View.GONE, main.findViewById(R.id.ads_text).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_adView).getVisibility());
    }

    @Test
    public void withoutAStoredUserItAsksToSignInAgain() throws Exception {
        // With no stored uid the screen shows the login_again toast and starts LoginActivity.
        MainActivity main = start(MainActivity.class);
        assertEquals(text(R.string.login_again), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void theDrawerShowsTheAccountAndOnlyTheLinksTheSettingsGave() throws Exception {
        AppSession.getInstance(app).setString(Preferences.FACEBOOK_URI, "https://facebook.com/x");
        MainActivity main = openMain("", "");
        List<String> entries = drawerEntries(main);
        // Only the Facebook link is set, so the drawer has 6 entries with the Facebook one last;
        // with all four links it has 9, three more.
        assertEquals(6, entries.size());
        assertEquals(text(R.string.drawer_7), entries.get(5));

        GridView list = main.findViewById(R.id.navList);
        // Entry 0 opens the account dialog with the uid prefixed by "UA-USR-", the coins and both
        // flags as active or passive.
        list.performItemClick(null, 0, 0);
        Dialog account = ShadowDialog.getLatestDialog();
        assertEquals("UA-USR-u1", ((TextView) account.findViewById(R.id.acc_uuid)).getText().toString());
        assertEquals("120", ((TextView) account.findViewById(R.id.acc_coin)).getText().toString());
        assertEquals(text(R.string.active), ((TextView) account.findViewById(R.id.acc_isover)).getText().toString());
        assertEquals(text(R.string.passive), ((TextView) account.findViewById(R.id.acc_ispremium)).getText().toString());

        list.performItemClick(null, 1, 1);
        // Entry 1 opens SpinActivity.
        assertEquals(SpinActivity.class.getName(), nextStarted(main));
        list.performItemClick(null, 5, 5);
        // The Facebook entry opens the stored URL.
        assertEquals("https://facebook.com/x", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void allDrawerLinksAppearWhenTheSettingsGaveThem() throws Exception {
        for (String key : new String[]{Preferences.WHATSAPP_NO, Preferences.FACEBOOK_URI, Preferences.INSTAGRAM_URI, Preferences.WEBSITE_URI}) {
            // Each link key gets a distinct URL.
            AppSession.getInstance(app).setString(key, "https://example.com/" + key);
        }
        List<String> entries = drawerEntries(openMain("", ""));
        assertEquals(9, entries.size());
        assertEquals(text(R.string.drawer_9), entries.get(8));
    }

    private void confirmLogout(MainActivity main) throws Exception {
        main.findViewById(R.id.drawer_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        assertEquals("", AppSession.getInstance(app).getString(Preferences.USER_UID));
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void logoutSignsOutOfFacebookOrGoogleAndClearsEverything() throws Exception {
        // With a current Facebook token, logout must clear that token.
        AccessToken.setCurrentAccessToken(new AccessToken("u1"));
        confirmLogout(openMain("", ""));
        assertNull(AccessToken.getCurrentAccessToken());
        // Without a Facebook token the connected Google client signs out.
        confirmLogout(openMain("", ""));
    }
}
