/*
 * Drives LoginActivity with Robolectric: each sign-in test taps a provider button, answers the
 * sign-in screen it started with a result, and checks the stored uid, the toast and the next
 * started activity. Other tests check that the stored policy text is shown and that an already
 * stored user is sent straight to MainActivity.
 */
package net.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /** Taps the button and answers the sign-in screen it starts as the host does. */
    private LoginActivity signInWith(int button, int resultCode, Intent answer) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(button).performClick();
        // Answering the captured intent with receiveResult delivers the result under the request
        // code the button used.
        Intent picker = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(picker, resultCode, answer);
        return login;
    }

    @Test
    public void showsThePolicyThatTheSplashStored() throws Exception {
        AppSession.getInstance(app).setString(Preferences.POLICY, "Our policy");
        AppSession.getInstance(app).setString(Preferences.POLICY_UPDATE, "Last update: today");
        LoginActivity login = start(LoginActivity.class);
        assertEquals("Our policy", ((android.widget.TextView) login.findViewById(R.id.login_policy)).getText().toString());
        assertEquals("Last update: today", ((android.widget.TextView) login.findViewById(R.id.login_policy_update)).getText().toString());
    }

    @Test
    public void googleSignInStoresTheAccountAndOpensMain() throws Exception {
        LoginActivity login = signInWith(R.id.login_google, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, "google-7"));
        assertEquals("google-7", AppSession.getInstance(app).getString(Preferences.USER_UID));
        assertEquals(MainActivity.class.getName(), nextStarted(login));
    }

    @Test
    public void facebookSignInStoresTheAccountAndOpensMain() throws Exception {
        LoginActivity login = signInWith(R.id.login_facebook, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-9"));
        assertEquals("fb-9", AppSession.getInstance(app).getString(Preferences.USER_UID));
        // A Facebook sign-in also leaves its access token as the current one.
        assertEquals("fb-9", AccessToken.getCurrentAccessToken().getUserId());
        assertEquals(MainActivity.class.getName(), nextStarted(login));
    }

    @Test
    public void cancelledSignInsStayOnTheScreen() throws Exception {
        // Both providers are cancelled with no data; each must show the failure toast, start
        // nothing and leave the uid empty.
        for (int button : new int[]{R.id.login_google, R.id.login_facebook}) {
            LoginActivity login = signInWith(button, Activity.RESULT_CANCELED, null);
            assertEquals(text(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted(login));
            assertEquals("", AppSession.getInstance(app).getString(Preferences.USER_UID));
        }
    }

    @Test
    public void aStoredUserGoesStraightToMain() throws Exception {
        signIn("known", 0, 0);
        // signIn stores uid "known", so the login screen forwards without showing itself.
        assertEquals(MainActivity.class.getName(), nextStarted(start(LoginActivity.class)));
    }
}
