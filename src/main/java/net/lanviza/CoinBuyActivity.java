/*
 * Sells coin packs through Google Play billing and has the app's API server verify each finished
 * purchase. Each of six buttons starts a purchase of the product at the same index in the product
 * list, prefixed with the package name. The billing library answers through onProductPurchased or
 * onBillingError. A purchase token goes to savePurchase, which posts it to the server and shows a
 * dialog chosen by the reply's status. The billing processor is created in onCreate, gets
 * purchase-screen results in onActivityResult and is released in onDestroy.
 */
package net.lanviza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.HashMap;
import java.util.Map;

import net.lanviza.utils.App;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinBuyActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * BUTTONS and SKUS are parallel arrays: the button at index i buys SKUS[i], so both must keep
     * the same order, and SKUS must be at least as long as BUTTONS or the loop in onCreate throws.
     */
    private static final int[] BUTTONS = {R.id.coinbuy_1, R.id.coinbuy_2, R.id.coinbuy_3, R.id.coinbuy_4, R.id.coinbuy_5, R.id.coinbuy_6};
    private static final String[] SKUS = {Preferences.SKU_COIN_1000, Preferences.SKU_COIN_5000, Preferences.SKU_COIN_10000,
            Preferences.SKU_COIN_15000, Preferences.SKU_COIN_20000, Preferences.SKU_COIN_50000};

    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buycoin);

        // The processor uses the application context and reports back to this activity through the
        // IBillingHandler callbacks.
        billingProcessor = BillingProcessor.newBillingProcessor(getApplicationContext(), getString(R.string.purchase_key), this);
        billingProcessor.initialize();

        for (int i = 0; i < BUTTONS.length; i++) {
            // Each iteration captures its own product id for the lambda; for i = 1 it is the
            // package name followed by Preferences.SKU_COIN_5000.
            String sku = getPackageName() + SKUS[i];
            findViewById(BUTTONS[i]).setOnClickListener(v -> {
                // Consuming any earlier copy first lets the same pack be bought again, since an
                // owned product that was never consumed cannot be repurchased.
                billingProcessor.consumePurchase(sku);
                billingProcessor.purchase(CoinBuyActivity.this, sku);
            });
        }
    }

    @Override
    public void onProductPurchased(String sku, TransactionDetails details) {
        // Only the purchase token is sent on; whether the purchase counts is decided by the
        // server's reply in savePurchase.
        savePurchase(sku, details.purchaseInfo.purchaseData.purchaseToken);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every billing error, whatever its code, shows the same failure dialog and keeps the user
        // on this screen.
        showMessage(R.string.payment_failed, false);
    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * A non-cancelable progress dialog blocks the screen until the server answers or the request
     * fails; both paths dismiss it before showing the result.
     */
    public void savePurchase(String sku, String token) {

        final ProgressDialog pdv = new ProgressDialog(CoinBuyActivity.this);
        pdv.setTitle("");
        pdv.setMessage(getString(R.string.please_wait));
        pdv.setCancelable(false);
        pdv.show();

        // A new Volley queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<>();
        // The body carries the signed-in user's uid from the session, the product id as "is_sku"
        // and the purchase token.
        params.put(Preferences.USER_UID, AppSession.getInstance(getBaseContext()).getString(Preferences.USER_UID));
        params.put("is_sku", sku);
        params.put("token", token);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, getString(R.string.analyst_api) + "SatinAlmaKontrol", new JSONObject(params),
                response -> {
                    if (pdv.isShowing()) {
                        pdv.dismiss();
                    }
                    try {
                        // Verified matches when the status merely contains SERVER_OK, but
                        // unverified needs an exact match with SERVER_FAIL. Both go back to
                        // MainActivity; any other status keeps the user here.
                        if (response.getString("status").contains(Preferences.SERVER_OK)) {
                            showMessage(R.string.payment_verified, true);
                        } else if (response.getString("status").equals(Preferences.SERVER_FAIL)) {
                            showMessage(R.string.payment_unverified, true);
                        } else {
                            showMessage(R.string.went_wrong, false);
                        }
                    } catch (JSONException e) {
                        // A reply without a string "status" field lands here and is treated like
                        // an unknown status.
                        showMessage(R.string.went_wrong, false);
                    }
                }, error -> {
                    // Any Volley error, including no connection or an error response, shows the
                    // offline message and leaves the user on this screen.
                    if (pdv.isShowing()) {
                        pdv.dismiss();
                    }
                    showMessage(R.string.network_offline, false);
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Each request is authorised with the value App.getAppCert returns for this
                // context.
                headers.put("Authorization", App.getAppCert(getBaseContext()));
                return headers;
            }
        };

        // The arguments are the timeout in milliseconds, the number of retries and the backoff
        // multiplier, so the request is sent at most twice.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        requestQueue.add(jsonRequest);
    }

    // A dialog with the message; its button leads back to MainActivity when toMain is set.
    private void showMessage(int message, boolean toMain) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CoinBuyActivity.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(message));
        // Only the OK button can navigate, so a dialog closed with the back key leaves the user on
        // this screen.
        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
            dialog.dismiss();
            if (toMain) {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the purchase screen are handled by the billing processor, which then calls
        // onProductPurchased or onBillingError; other results go to the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back starts a new MainActivity and finishes this one, instead of returning to whatever
        // screen lies below.
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        // App.getUserAccount runs each time this screen comes to the front, before the superclass
        // resume.
        App.getUserAccount(CoinBuyActivity.this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            // Releasing frees the billing service connection that initialize opened.
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
