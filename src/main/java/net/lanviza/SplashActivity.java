/*
 * Plays a splash video, then after five seconds fetches app settings from the server. It either
 * asks the user to update or stores the settings and moves on to LoginActivity. Settings are saved
 * as strings in AppSession under Preferences keys. A network error shows a dialog whose OK repeats
 * the fetch, and a reply missing any expected field shows the exception message and closes this
 * screen. onDestroy cancels the delayed fetch.
 */
package net.lanviza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.lanviza.utils.App;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds the delayed settings fetch so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        VideoView videoView = findViewById(R.id.splashVideoView);
        // An android.resource URI pointing at the bundled raw video.
        Uri videoUri = Uri.parse("android.resource://"+ getPackageName() +"/"+R.raw.analystmansplash);
        videoView.setVideoURI(videoUri);
        // Draws the video surface above the window so the layout does not hide it.
        videoView.setZOrderOnTop(true);
        videoView.start();

        // The fetch waits a fixed 5000 ms and is not tied to the end of the video.
        handler.postDelayed(() -> getAppSettings(), 5000);

    }

    public void getAppSettings() {

        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, getString(R.string.analyst_api)+"Ayarlar", null,
                response -> {

                    try {

                        // getString throws JSONException when a key is missing, so every field
                        // read here must be in the reply or the catch below runs.
                        String version = response.getString("version");
                        String updateUrl = response.getString("update_url");
                        String policy = response.getString("policy");
                        String policyUpdate = response.getString("policy_update");
                        String whatsapp = response.getString("whatsapp");
                        String facebook = response.getString("facebook");
                        String instagram = response.getString("instagram");
                        String website = response.getString("website");

                        String bottom_txt = response.getString("bottom_text");
                        String bottom_txt_url = response.getString("bottom_text_url");

                        // Ads
                        String ads_app_id = response.getString("ads_app_id");
                        String ads_banner_id = response.getString("ads_banner_id");
                        String ads_reward_id = response.getString("ads_rewarded_id");
                        String ads_inters_id = response.getString("ads_interstitial_id");

                        // Any version string other than exactly "5.0" stops here: the dialog's
                        // button opens updateUrl and finishes this screen, and no setting is
                        // stored.
                        if (!version.equals("5.0")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.update_avaiblale));
                            builder.setPositiveButton(getString(R.string.update_app), (dialog, id) -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(updateUrl));
                                startActivity(intent);
                                finish();
                            });

                            builder.show();

                        } else {

                            AppSession.getInstance(getBaseContext()).setString(Preferences.POLICY, policy);
                            // Stored with the localized privacy_policy_update text in front,
                            // separated by a space.
                            AppSession.getInstance(getBaseContext()).setString(Preferences.POLICY_UPDATE, getString(R.string.privacy_policy_update) + " " + policyUpdate);

                            AppSession.getInstance(getBaseContext()).setString(Preferences.WHATSAPP_NO, whatsapp);
                            AppSession.getInstance(getBaseContext()).setString(Preferences.FACEBOOK_URI, facebook);
                            AppSession.getInstance(getBaseContext()).setString(Preferences.INSTAGRAM_URI, instagram);
                            AppSession.getInstance(getBaseContext()).setString(Preferences.WEBSITE_URI, website);

                            AppSession.getInstance(getBaseContext()).setString(Preferences.BOTTOM_TEXT, bottom_txt);
                            AppSession.getInstance(getBaseContext()).setString(Preferences.BOTTOM_TEXT_URL, bottom_txt_url);

                            AppSession.getInstance(getBaseContext()).setString(Preferences.ADS_APP_ID, ads_app_id);
                            AppSession.getInstance(getBaseContext()).setString(Preferences.ADS_BANNER_ID, ads_banner_id);
                            AppSession.getInstance(getBaseContext()).setString(Preferences.ADS_INTERS_ID, ads_inters_id);
                            AppSession.getInstance(getBaseContext()).setString(Preferences.ADS_REWARD_ID, ads_reward_id);

                            // LoginActivity only opens after every setting has been stored.
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            finish();

                        }
                    } catch (Exception e) {

                        // Covers a missing or malformed field; the message is shown and the screen
                        // closes with no retry.
                        Toast.makeText(SplashActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();

                    }

                }, (VolleyError error) -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setTitle(getString(R.string.app_name));

            builder.setMessage(getString(R.string.network_offline));
            // OK sends the whole request again, and each failure shows a new dialog, so the user
            // can retry until it succeeds.
            builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> getAppSettings());
            builder.show();

        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", App.getAppCert(getBaseContext()));
                return headers;
            }
        };

        // A new queue on the application context is created for each fetch, retries included.
        Volley.newRequestQueue(getApplicationContext()).add(jsonRequest);

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed fetch so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



}
