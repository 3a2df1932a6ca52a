/*
 * Offers paid subscriptions and a rewarded ad, and reports each result to a backend. onCreate
 * wires five image buttons: three open a duration dialog that maps a plan type and a chosen
 * duration to a SKU, one opens a single-offer dialog, and one shows the rewarded ad. Each SKU is
 * the package name followed by a constant suffix. The billing result returns through
 * onActivityResult to onProductPurchased, which sends the SKU and purchase token to savePurchase.
 * A verified reply sets the matching session flag and returns to MainActivity, and the billing
 * processor is released in onDestroy.
 */
package net.lanviza;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.lanviza.utils.App;
import net.lanviza.utils.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

import static net.lanviza.utils.Preferences.*;

/**
 * The activity is its own billing handler, so purchase results, errors and initialization arrive
 * as calls on this instance.
 */
public class PremiumBuyActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Created in onCreate before any click listener is set, used by every purchase button and by
     * onActivityResult, and released in onDestroy.
     */
    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_buy);

        ImageView go_back = findViewById(R.id.goback);

        ImageView premiumIV = findViewById(R.id.premium);
        ImageView premiumOverIV = findViewById(R.id.premium_over);
        ImageView premiumHTFTIV = findViewById(R.id.premium_htft);
        ImageView premiumAll = findViewById(R.id.premium_all);
        ImageView premiumRewarded = findViewById(R.id.premium_watch);

        // The key comes from a string resource; initialize() is called before any button can
        // trigger subscribe, and the initialization callback onBillingInitialized is left empty
        // here.
        billingProcessor = BillingProcessor.newBillingProcessor(this.getApplicationContext(),getString(R.string.purchase_key),this);
        billingProcessor.initialize();


        // Both this arrow and the back key (onBackPressed) start MainActivity and finish this
        // activity, instead of relying on the back stack.
        go_back.setOnClickListener((v -> {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            finish();
        }));

        premiumRewarded.setOnClickListener((v -> {
            // The ad must already be loaded elsewhere through App.rewardedAd; if it is not, only a
            // toast is shown and no load is requested here.
            if (App.rewardedAd.isLoaded()) {
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    public void onRewardedAdOpened() {
                    }

                    public void onRewardedAdClosed() {
                    }

                    // Only this callback has an effect: the reward amount becomes the coin string
                    // sent to the server, so an amount of 10 is posted as "10".
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        saveCoin(String.valueOf(reward.getAmount()));
                    }

                    public void onRewardedAdFailedToShow(int errorCode) {
                    }
                };
                App.rewardedAd.show(this, adCallback);
            } else {
                Toast.makeText(this, getString(R.string.rewarded_noads), Toast.LENGTH_SHORT).show();
            }
        }));

        // The strings "over", "htft" and "premium" must match the switch cases in showDaysDialog
        // exactly; any other string subscribes to nothing but still dismisses the dialog.
        premiumOverIV.setOnClickListener((v ->
                showDaysDialog("over")
        ));

        premiumHTFTIV.setOnClickListener((v ->
                showDaysDialog("htft")
        ));

        // There is no duration choice here, because the offer has the single SKU
        // SKU_ALLPREMIUM_12.
        premiumAll.setOnClickListener((v -> {
            showBigDiscountDialog();
        }));

        premiumIV.setOnClickListener((v ->
                showDaysDialog("premium")
        ));
    }

    /**
     * setCancelable(false) means the back key and outside taps do not close this dialog; tapping
     * dialog_bigdis_layout starts the subscription and dismisses it.
     */
    private void showBigDiscountDialog(){
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bigdiscount);
        dialog.setCancelable(false);
        // The window attributes are copied and set to wrap content here, but they are applied only
        // after show() at the end of the method.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        View bigDiscount = dialog.findViewById(R.id.dialog_bigdis_layout);
        bigDiscount.setOnClickListener((v -> {
            // The product id passed to billing is the package name with the constant appended, and
            // the dialog is dismissed right after the purchase flow starts.
            billingProcessor.subscribe(this,getPackageName()+SKU_ALLPREMIUM_12);
            dialog.dismiss();
        }));

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows a cancelable dialog with four options, each mapped by the captured type to one SKU
     * constant. For example, type "htft" with a tap on pre_six calls subscribe with
     * getPackageName() + SKU_HTFT_6.
     */
    private void showDaysDialog(String type) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_premium_days);
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;


        View one = dialog.findViewById(R.id.pre_one);
        one.setOnClickListener((v -> {

            // The switch has no default, so an unmatched type starts no purchase; the dialog is
            // dismissed after the switch either way.
            switch (type) {
                case "premium":
                    billingProcessor.subscribe(this, getPackageName() + SKU_PREMIM_1);
                    break;
                case "htft":
                    billingProcessor.subscribe(this, getPackageName() + SKU_HTFT_1);
                    break;
                case "over":
                    billingProcessor.subscribe(this, getPackageName() + SKU_OVER_1);
                    break;
            }

            dialog.dismiss();
        }));

        View three = dialog.findViewById(R.id.pre_theree);
        three.setOnClickListener((v -> {

            switch (type) {
                case "premium":
                    billingProcessor.subscribe(this, getPackageName() + SKU_PREMIM_3);
                    break;
                case "htft":
                    billingProcessor.subscribe(this, getPackageName() + SKU_HTFT_3);
                    break;
                case "over":
                    billingProcessor.subscribe(this, getPackageName() + SKU_OVER_3);
                    break;
            }

            dialog.dismiss();
        }));

        View six = dialog.findViewById(R.id.pre_six);
        six.setOnClickListener((v -> {

            switch (type) {
                case "premium":
                    billingProcessor.subscribe(this, getPackageName() + SKU_PREMIM_6);
                    break;
                case "htft":
                    billingProcessor.subscribe(this, getPackageName() + SKU_HTFT_6);
                    break;
                case "over":
                    billingProcessor.subscribe(this, getPackageName() + SKU_OVER_6);
                    break;
            }

            dialog.dismiss();
        }));

        View year = dialog.findViewById(R.id.pre_year);
        year.setOnClickListener((v -> {

            switch (type) {
                case "premium":
                    billingProcessor.subscribe(this, getPackageName() + SKU_PREMIM_12);
                    break;
                case "htft":
                    billingProcessor.subscribe(this, getPackageName() + SKU_HTFT_12);
                    break;
                case "over":
                    billingProcessor.subscribe(this, getPackageName() + SKU_OVER_12);
                    break;
            }

            dialog.dismiss();
        }));

        dialog.show();
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onProductPurchased(String skuPr, TransactionDetails details) {
        // No session flag is set here; the purchase token is forwarded with the SKU, and flags
        // change only after the server accepts it in savePurchase.
        savePurchase(skuPr, details.purchaseInfo.purchaseData.purchaseToken);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every billing error gets the same payment-failed alert; errorCode and error are not
        // inspected.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.payment_failed));
        alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> dialog.dismiss());
        alert.show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Posts a JSON body to the analyst_api base URL plus a fixed path. The body carries the stored
     * USER_UID, "uutype" set to "plus", the earned amount as "ggcoin", and the stored USER_COIN as
     * "uucoin". Results are reported only by toasts, and no local coin value is changed here.
     */
    final void saveCoin(String coin) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Map<String, String> params = new HashMap<>();
        params.put(USER_UID, AppSession.getInstance(getBaseContext()).getString(USER_UID));
        params.put("uutype", "plus");
        params.put("ggcoin", coin);
        params.put("uucoin", AppSession.getInstance(getBaseContext()).getString(USER_COIN));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getString(R.string.analyst_api) + "CoinKayit", new JSONObject(params), response -> {
            try {
                // The status is matched with contains, so any status text that includes SERVER_OK
                // counts as success; a status that matches neither constant shows nothing.
                if (response.getString("status").contains(SERVER_OK)) {
                    Toast.makeText(this, String.format(getString(R.string.rewarded_success), coin), Toast.LENGTH_SHORT).show();
                } else if (response.getString("status").contains(SERVER_FAIL)) {
                    Toast.makeText(this, getString(R.string.went_wrong), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // This is reached when the response has no string "status" field.
                Toast.makeText(this, getString(R.string.went_wrong), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            Toast.makeText(this, getString(R.string.went_wrong), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Both requests in this class send the same headers: JSON content type, plus
                // Authorization from App.getAppCert.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", App.getAppCert(getBaseContext()));
                return headers;
            }
        };
        // The first argument of DefaultRetryPolicy is the initial timeout in milliseconds; the
        // retry count and backoff multiplier keep the Volley defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call builds its own queue, and this listener stops it once the single request
        // finishes, whether it succeeded or failed.
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        requestQueue.add(request);
    }

    /**
     * Blocks the screen with a non-cancelable progress dialog while it posts the user id, the SKU
     * as "is_sku" and the purchase token. It then shows one of four alerts, depending on the
     * reply.
     */
    public void savePurchase(String sku, String token) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = getString(R.string.analyst_api) + "SatinAlmaKontrol";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Map<String, String> params = new HashMap<>();
        params.put(USER_UID, AppSession.getInstance(getBaseContext()).getString(USER_UID));
        params.put("is_sku", sku);
        params.put("token", token);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), response -> {
            // The progress dialog is dismissed at the start of both the response and the error
            // handlers, before any parsing, so a parse failure still clears it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // The success branch is checked first with contains. The session flag is written
                // only when the user taps OK, and then MainActivity starts.
                if (response.getString("status").contains(SERVER_OK)) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.payment_verified));
                    alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                        // The full SKU is compared against each group, e.g. package + SKU_OVER_3
                        // fails the HTFT test and matches the second branch, setting USER_ISOVER.
                        // An SKU that matches no group sets no flag but still navigates away.
                        if (sku.equals(getPackageName() + SKU_HTFT_1) || sku.equals(getPackageName() + SKU_HTFT_3) || sku.equals(getPackageName() + SKU_HTFT_6) || sku.equals(getPackageName() + SKU_HTFT_12)) {
                            AppSession.getInstance(getBaseContext()).setBoolean(USER_ISHTFT, true);
                        } else if (sku.equals(getPackageName() + SKU_OVER_1) || sku.equals(getPackageName() + SKU_OVER_3) || sku.equals(getPackageName() + SKU_OVER_6) || sku.equals(getPackageName() + SKU_OVER_12)) {
                            AppSession.getInstance(getBaseContext()).setBoolean(USER_ISOVER, true);
                        } else if (sku.equals(getPackageName() + SKU_PREMIM_1) || sku.equals(getPackageName() + SKU_PREMIM_3) || sku.equals(getPackageName() + SKU_PREMIM_6) || sku.equals(getPackageName() + SKU_PREMIM_12)) {
                            AppSession.getInstance(getBaseContext()).setBoolean(USER_ISPREMIUM, true);
                        } else if (sku.equals(getPackageName() + SKU_ALLPREMIUM_12)) {
                            AppSession.getInstance(getBaseContext()).setBoolean(USER_ISALLPREMIUM, true);
                        }

                        dialog.dismiss();
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                        finish();
                    });
                    alert.show();

                } else if (response.getString("status").equals(SERVER_FAIL)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.payment_unverified));
                    alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                        dialog.dismiss();
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                        finish();
                    });
                    alert.show();
                } else {
                    // Any other status keeps the user on this screen with a generic error, so they
                    // can retry.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(getString(R.string.went_wrong));
                    alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                        dialog.dismiss();
                    });
                    alert.show();
                }
            } catch (JSONException e) {

                // A reply without a string "status" field lands here and also keeps the user on
                // this screen.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.app_name));
                alert.setMessage(getString(R.string.went_wrong));
                alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> dialog.dismiss());
                alert.show();
            }

        }, error -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Every Volley error is shown as network offline, including timeouts and non-success
            // HTTP responses.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.app_name));
            alert.setMessage(getString(R.string.network_offline));
            alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> dialog.dismiss());
            alert.show();

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", App.getAppCert(getBaseContext()));
                return headers;
            }
        };

        // The same zero initial timeout as in saveCoin, with the default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(0,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the result first; only results it does not handle go to the
        // superclass. A completed purchase then reaches onProductPurchased.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior with the same navigation as the go-back arrow.
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, before super.onResume.
        App.getUserAccount(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // billingProcessor is assigned in onCreate, so it is null only if onCreate did not reach
        // that assignment.
        if (billingProcessor != null) {
            billingProcessor.release();
        }

        super.onDestroy();
    }
}
