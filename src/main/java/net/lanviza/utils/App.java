/*
 * Sets up the ad, analytics and push SDKs when the application starts, and offers static helpers
 * that screens call to show ads and to fetch the user's account. attachBaseContext stores the
 * static context before onCreate runs. onCreate and the ad helpers read ad unit ids from
 * AppSession through that context, so the helpers assume the application has started.
 * getUserAccount sends a GET request whose headers carry the signing-certificate fingerprint from
 * getAppCert and the stored user id. It then writes the returned coin, spin and four flag values
 * back into AppSession.
 */
package net.lanviza.utils;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import net.lanviza.R;

import org.json.JSONObject;

public class App extends Application {

    /**
     * The Application instance, set in attachBaseContext. Static helpers use it where no activity
     * is passed, such as bannerAD.
     */
    public static Context context;
    /**
     * The single shared interstitial. onCreate creates it and starts its first load, its listener
     * reloads it after every close, and interstitialAD shows it.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * Replaced by a fresh instance on every loadRewardAds call, including each retry.
     */
    public static RewardedAd rewardedAd;
    /**
     * Built once in onCreate and used only for the first interstitial load; later loads build
     * their own requests.
     */
    public static AdRequest adRequest;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate runs and before any class from a
        // secondary dex is touched.
        MultiDex.install(this);
        // Set here rather than in onCreate so the static context is ready when onCreate reads
        // AppSession through it.
        context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The ad app id and unit ids are read from stored preferences, not from resources, so they
        // take effect only once they have been saved.
        MobileAds.initialize(this.getApplicationContext(), AppSession.getInstance(context).getString(Preferences.ADS_APP_ID));
        adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AppSession.getInstance(context).getString(Preferences.ADS_INTERS_ID));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading the next interstitial as soon as one closes, so a later
                // interstitialAD call may find one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Every install subscribes to the same FCM topic, so one topic send reaches all devices;
        // FirebaseMsgService handles the messages that arrive.
        FirebaseMessaging.getInstance().subscribeToTopic("AllUsers");

        // OneSignal shows incoming pushes as system notifications even while the app is in the
        // foreground, and it drops the subscription when the user disables notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // Starts the first rewarded ad load during application startup.
        loadRewardAds(context);

    }

    /**
     * Creates a new RewardedAd and loads it. On failure it schedules itself again after 60000 ms,
     * so loading keeps repeating until one load succeeds. Because rewardedAd is replaced at once,
     * code that reads it sees an unloaded ad until the callback fires.
     */
    public static void loadRewardAds(final Context context){

        rewardedAd = new RewardedAd(context,
                AppSession.getInstance(context).getString(Preferences.ADS_REWARD_ID));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                System.out.println("Reward OK");
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load; retry after a minute.
                new Handler().postDelayed(new Runnable() {
                    public void run() {    loadRewardAds(context);  }
                }, 60000);
            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

    }


    /**
     * Does nothing when no interstitial is loaded yet, so callers never wait. The listener set in
     * onCreate reloads the ad after it closes.
     */
    public static void interstitialAD(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public static void bannerAD(RelativeLayout hBannerLayout) {

        // A new AdView is built on every call and added to the given layout. It uses the
        // application context, not the layout's activity.
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppSession.getInstance(context).getString(Preferences.ADS_BANNER_ID));
        hBannerLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest); 
    }

    /**
     * Fetches the account while a non-cancelable progress dialog is shown. On success every field
     * is saved and the dialog closes. A missing field throws a JSONException, whose message
     * appears in a toast before the activity is finished. A network or HTTP error shows an alert
     * whose OK button ends the process with System.exit(0).
     */
    public static void getUserAccount(final AppCompatActivity activity) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("");
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A GET to the analyst_api string resource with "User" appended, with no request body.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, activity.getBaseContext().getString(R.string.analyst_api) + "User", null,
                new Response.Listener<JSONObject>(){

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            String coinStr = response.getString("coin");
                            String spinStr = response.getString("spin");
                            String overStr = response.getString("is_over");
                            String htftStr = response.getString("is_htft");
                            String premiumStr = response.getString("is_premium");
                            String allpremiumStr = response.getString("is_allpremium");

                            // Coin and spin counts are stored as the raw strings the server sent,
                            // not parsed to numbers.
                            AppSession.getInstance(activity.getBaseContext()).setString(Preferences.USER_COIN,coinStr);
                            AppSession.getInstance(activity.getBaseContext()).setString(Preferences.USER_SPIN,spinStr);

                            // Boolean.parseBoolean returns true only for "true" in any letter
                            // case, so values such as "1" or "yes" store false.
                            AppSession.getInstance(activity.getBaseContext()).setBoolean(Preferences.USER_ISOVER,Boolean.parseBoolean(overStr));
                            AppSession.getInstance(activity.getBaseContext()).setBoolean(Preferences.USER_ISHTFT,Boolean.parseBoolean(htftStr));
                            AppSession.getInstance(activity.getBaseContext()).setBoolean(Preferences.USER_ISPREMIUM,Boolean.parseBoolean(premiumStr));
                            AppSession.getInstance(activity.getBaseContext()).setBoolean(Preferences.USER_ISALLPREMIUM,Boolean.parseBoolean(allpremiumStr));

                            if (progressDialog.isShowing()) { progressDialog.dismiss();  }

                        } catch (Exception e) {
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    }
                }

                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getBaseContext().getString(R.string.app_name));
                builder.setMessage(activity.getBaseContext().getString(R.string.network_offline));
                builder.setPositiveButton(activity.getBaseContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                builder.show();

            }
        }){
            @Override
            public Map<String, String> getHeaders() {

                // Rebuilt on each call, so the headers hold the current certificate fingerprint
                // and whatever uid is stored at send time. The uid header's name is the preference
                // key itself.
                Map<String, String> commonHeaders = new HashMap<>();
                commonHeaders.put("Content-Type", "application/json; charset=utf-8");
                commonHeaders.put("Authorization", getAppCert(activity.getBaseContext()));
                commonHeaders.put(Preferences.USER_UID, AppSession.getInstance(activity.getBaseContext()).getString(Preferences.USER_UID));

                return commonHeaders;
            }
        };

        // A private queue is created for this one request and stopped once the request finishes,
        // so no worker threads stay behind between calls.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        requestQueue.add(jsonObjReq);

    }

    // SHA1 fingerprint of the app's signing certificate, colon-separated hex.
    public static String getAppCert(Context context) {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String str = null;

        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is fingerprinted. The chain runs from package info to the DER
        // bytes, then to an X509 certificate, then to a SHA1 digest, then to hex.
        Signature sig = pkgInfo.signatures[0];
        byte[] certArr = sig.toByteArray();

        InputStream is = new ByteArrayInputStream(certArr);
        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate cert = null;
        try {
            cert = (X509Certificate) certFactory.generateCertificate(is);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        // If hashing throws, str stays null and null is returned.
        try {
            str = byte2HexFormatted(MessageDigest.getInstance("SHA1").digest(cert.getEncoded()));
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Turns each byte into two upper-case hex digits joined by colons, with none after the last;
     * an empty array gives an empty string. Integer.toHexString sign-extends negative bytes, so -1
     * gives "ffffffff" and only the last two characters are kept, giving "FF". A byte of 10 gives
     * "a", padded to "0A". So {10, -1} becomes "0A:FF".
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }


}
