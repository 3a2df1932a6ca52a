/*
 * Sells spin packs through Play in-app billing and has the server confirm each purchase. The
 * BillingProcessor is built in onCreate with this activity as its handler, and each of the five
 * pack images starts a purchase of one SKU. The purchase flow's result is handed to the processor
 * in onActivityResult, which then calls onProductPurchased or onBillingError. savePurchase sends a
 * completed purchase's token to the server and shows the answer in a dialog, and a verified or
 * unverified result leads back to MainActivity.
 */
package net.lanviza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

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

public class SpinBuyActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler  {


    /**
     * Created in onCreate and released in onDestroy; all purchase calls and activity results go
     * through it.
     */
    private BillingProcessor billingProcessor;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyspin);

        // The license key comes from the purchase_key string resource; initialize is called right
        // away so purchases can start.
        billingProcessor = BillingProcessor.newBillingProcessor(getApplicationContext(), getString(R.string.purchase_key), this);
        billingProcessor.initialize();

        ImageView spinbuy_1 = findViewById(R.id.spinbuy_1);
        ImageView spinbuy_2 = findViewById(R.id.spinbuy_2);
        ImageView spinbuy_3 = findViewById(R.id.spinbuy_3);
        ImageView spinbuy_4 = findViewById(R.id.spinbuy_4);
        ImageView spinbuy_5 = findViewById(R.id.spinbuy_5);


        spinbuy_1.setOnClickListener(v -> {

            // Each SKU is the package name plus a suffix from Preferences; consuming first clears
            // an earlier purchase of the same pack, so the pack is not refused as already owned.
            billingProcessor.consumePurchase(getPackageName()+Preferences.SKU_SPIN_1);
            billingProcessor.purchase(SpinBuyActivity.this,getPackageName()+Preferences.SKU_SPIN_1);

        });


        spinbuy_2.setOnClickListener(v -> {

            billingProcessor.consumePurchase(getPackageName()+Preferences.SKU_SPIN_2);
            billingProcessor.purchase(SpinBuyActivity.this,getPackageName()+Preferences.SKU_SPIN_2);

        });


        spinbuy_3.setOnClickListener(v -> {

            billingProcessor.consumePurchase(getPackageName()+Preferences.SKU_SPIN_3);
            billingProcessor.purchase(SpinBuyActivity.this,getPackageName()+Preferences.SKU_SPIN_3);

        });


        // The fourth image sells SKU_SPIN_5 and the fifth below sells SKU_SPIN_10.
        spinbuy_4.setOnClickListener(v -> {

            billingProcessor.consumePurchase(getPackageName()+Preferences.SKU_SPIN_5);
            billingProcessor.purchase(SpinBuyActivity.this,getPackageName()+Preferences.SKU_SPIN_5);

        });


        spinbuy_5.setOnClickListener(v -> {

            billingProcessor.consumePurchase(getPackageName()+Preferences.SKU_SPIN_10);
            billingProcessor.purchase(SpinBuyActivity.this,getPackageName()+Preferences.SKU_SPIN_10);

        });

    }

    /**
     * Passes the SKU and the purchase token on to savePurchase for server confirmation; nothing is
     * credited locally here.
     */
    @Override
    public void onProductPurchased(String sku, TransactionDetails details) {

        String is_token = details.purchaseInfo.purchaseData.purchaseToken;

        savePurchase(sku, is_token);

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Every billing error, whatever its code, shows the same payment-failed dialog and leaves the
     * user on this screen.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.payment_failed));
        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.dismiss());
        builder.show();

    }

    @Override
    public void onBillingInitialized() {

    }


    /**
     * Blocks the screen with a non-cancelable progress dialog and posts the user id, SKU and token
     * as JSON to the SatinAlmaKontrol endpoint. The dialog is dismissed on both success and error
     * before the result is shown.
     */
    public void savePurchase(String sku, String token) {

        final ProgressDialog pdv = new ProgressDialog(SpinBuyActivity.this);
        pdv.setTitle("");
        pdv.setMessage(getString(R.string.please_wait));
        pdv.setCancelable(false);
        pdv.show();

        String url = getString(R.string.analyst_api)+"SatinAlmaKontrol";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put(Preferences.USER_UID, AppSession.getInstance(getBaseContext()).getString(Preferences.USER_UID));
        params.put("is_sku", sku);
        params.put("token", token);

        JSONObject jsonBody = new JSONObject(params);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, jsonBody,
                response -> {


                    if (pdv.isShowing()) {
                        pdv.dismiss();
                    }


                    try {
                        // A status containing SERVER_OK means verified and one equal to
                        // SERVER_FAIL means unverified; both end on MainActivity once OK is
                        // tapped. Any other status or a malformed reply keeps the user here with a
                        // generic error.
                        if (response.getString("status").contains(Preferences.SERVER_OK)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(SpinBuyActivity.this);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.payment_verified));
                            builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                                dialog.dismiss();
                                startActivity(new Intent(getBaseContext(), MainActivity.class));
                                finish();
                            });
                            builder.show();

                        } else if (response.getString("status").equals(Preferences.SERVER_FAIL)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(SpinBuyActivity.this);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.payment_unverified));
                            builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                                dialog.dismiss();
                                startActivity(new Intent(getBaseContext(), MainActivity.class));
                                finish();
                            });
                            builder.show();

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(SpinBuyActivity.this);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.went_wrong));
                            builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.dismiss());
                            builder.show();

                        }

                    } catch (JSONException e) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SpinBuyActivity.this);
                        builder.setTitle(getString(R.string.app_name));
                        builder.setMessage(getString(R.string.went_wrong));
                        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.dismiss());
                        builder.show();

                    }




                }, error -> {

            if (pdv.isShowing()) {
                pdv.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(SpinBuyActivity.this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.network_offline));
            builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.dismiss());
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

        // Timeout argument 0, at most one retry, backoff multiplier 1.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0,1, 1.0f));
        requestQueue.add(jsonRequest);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor gets the purchase flow's result first; only results it does not handle go
        // to the default handler.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onBackPressed() {

        // Back opens MainActivity and closes the shop, because the spin screen finished itself
        // when the shop opened.
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        finish();

    }

    @Override
    protected void onResume() {
        App.getUserAccount(SpinBuyActivity.this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The null check covers a destroy that happens before onCreate has built the processor.
        if (billingProcessor != null) {
            billingProcessor.release();
        }

        super.onDestroy();
    }

}
