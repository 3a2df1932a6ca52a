/*
 * Signs the user in with Google or Facebook, stores the returned account id as the user uid in
 * AppSession and opens MainActivity. If a uid is already stored, it forwards at once without
 * building the screen. Both providers answer through onActivityResult: the Google request code is
 * handled here, and every other code goes to Facebook's CallbackManager, whose registered callback
 * reports success, cancel or error. Success always ends in signedIn; failures show a toast and
 * leave the screen open.
 */
package net.lanviza;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * The request code tells the Google sign-in result apart from results meant for Facebook.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    private GoogleApiClient googleApiClient;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty uid means nobody is signed in; the return skips the layout and both sign-in
        // clients, which are then never set up.
        if (!AppSession.getInstance(getBaseContext()).getString(Preferences.USER_UID).isEmpty()) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);

        TextView policy = findViewById(R.id.login_policy);
        TextView policyUpdate = findViewById(R.id.login_policy_update);
        // The policy texts are shown exactly as stored in the session.
        policy.setText(AppSession.getInstance(getBaseContext()).getString(Preferences.POLICY));
        policyUpdate.setText(AppSession.getInstance(getBaseContext()).getString(Preferences.POLICY_UPDATE));

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook user id becomes the app's uid.
                signedIn(loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                signInFailed();
            }

            @Override
            public void onError(FacebookException error) {
                signInFailed();
            }
        });

        findViewById(R.id.login_google).setOnClickListener(v ->
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_GOOGLE_SIGN_IN));
        findViewById(R.id.login_facebook).setOnClickListener(v ->
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // The Google account id becomes the app's uid; a failed or cancelled result,
                // including one without data, counts as a failure.
                signedIn(result.getSignInAccount().getId());
            } else {
                signInFailed();
            }
        } else {
            // Facebook's login screen returns here with its own request code, and the callback
            // manager turns it into the callback registered above.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void signedIn(String userId) {
        // Google and Facebook ids are stored under the same key without a provider prefix.
        AppSession.getInstance(getBaseContext()).setString(Preferences.USER_UID, userId);
        openMain();
    }

    private void signInFailed() {
        Toast.makeText(this, getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show();
    }

    private void openMain() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        // Finishing keeps Back from returning to the login screen.
        finish();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
