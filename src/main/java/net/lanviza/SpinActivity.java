/*
 * Runs a prize wheel. A tap on the spin button draws a slot and spins the wheel image with a
 * tween. When the tween ends, it adds that slot's coin prize to the stored balance and reports the
 * prize to the server. Spins and coins are kept as strings in AppSession under USER_SPIN and
 * USER_COIN; the spin is reported to the server as the animation starts, and the local spin count
 * only drops once the server answers OK. A background loop feeds elapsed time to the TweenManager
 * on the main thread until onDestroy clears its flag, while the buy image opens SpinBuyActivity
 * and back opens MainActivity.
 */
package net.lanviza;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.lanviza.utils.App;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;
import net.lanviza.utils.WheelAccessor;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinActivity extends AppCompatActivity {

    /**
     * Coin and spin counters; setUserCounts fills both with a leading space before the stored
     * value.
     */
    TextView balance, spintxt;

    ImageView spin_button;

    ImageView buyspin;

    /**
     * Polled by the animation thread and cleared in onDestroy; volatile so the loop sees the
     * change and ends.
     */
    private volatile boolean isAnimationRunning = true;
    /**
     * Shared between the animation thread, which only posts updates to the main thread, and
     * StartAnimation, which adds tweens to it.
     */
    private TweenManager tweenManager;

    /**
     * Label of the last prize, with dots as thousands separators; it is sent to the server as-is
     * and inserted into the win message.
     */
    String prize;

    /**
     * Numeric value of the last prize, added to the stored coin balance in the tween callback.
     */
    int coin;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);


        balance = findViewById(R.id.balance);
        spintxt = findViewById(R.id.spintxt);

        spin_button = findViewById(R.id.spin);
        // A spin is only allowed with at least one stored spin; the stored value must parse as a
        // decimal integer.
        spin_button.setOnClickListener(v -> {

            if(Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_SPIN)) >= 1){
                // Animation and the server spin report start together; the local spin count is not
                // lowered here but in saveUsedSpin's success handler.
                StartAnimation();
                saveUsedSpin();
            }
            else
                Toast.makeText(SpinActivity.this,getString(R.string.spin_not_enough),Toast.LENGTH_LONG).show();

        });



        buyspin = findViewById(R.id.buyspin);
        buyspin.setOnClickListener(v -> {

            // Finishing here means the shop does not return to this screen; back from
            // SpinBuyActivity opens MainActivity.
            startActivity(new Intent(SpinActivity.this,SpinBuyActivity.class));
            finish();

        });

        // Starts the update loop and registers the wheel accessor before any tap can build a
        // tween.
        setTweenEngine();
    }

    /**
     * Refreshes both counters from AppSession; called after a credited prize, after a confirmed
     * spin and in onResume.
     */
    public void setUserCounts(){

        balance.setText(" "+AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN));
        spintxt.setText(" "+AppSession.getInstance(getBaseContext()).getString(Preferences.USER_SPIN));

    }


    private void setTweenEngine() {
        tweenManager = new TweenManager();
        setAnimationThread();
        // Registering for ImageView lets Tween.set and Tween.to drive the wheel view's ROTATION
        // value through WheelAccessor.
        Tween.registerAccessor(ImageView.class, new WheelAccessor());

    }

    /**
     * Draws a uniform value in min..max inclusive, then remaps two bands. With randInt(1,51) the
     * possible results are 1–25, 33–38 and 45–51, where 47 has 8 chances in 51 and 35 has 7
     * chances in 51.
     */
    public static int randInt(int min, int max) {
        final Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;

        // Example: a draw of 30 returns 47, which lands in the 1,000 prize band.
        if (randomNum == 26 || randomNum == 27 || randomNum == 28 || randomNum == 29 || randomNum == 30 || randomNum == 31 || randomNum == 32) {
            randomNum = 47;
        }
        else if (randomNum == 39 || randomNum == 40 || randomNum == 41 || randomNum == 42 || randomNum == 43 || randomNum == 44) {
            // Example: a draw of 41 returns 35, which lands in the 1,500 prize band.
            randomNum = 35;
        }

        return randomNum;
    }

    public void StartAnimation() {

        // The slot sets both the stop angle and the prize; after the remap, the callback's 26–32
        // band (1,000,000) and 39–44 band (500,000) are not reached.
        int slot = randInt(1,51);
        ImageView wheel = findViewById(R.id.wheel_napi);
        // Stays disabled until the tween callback runs, so a second tap cannot start an
        // overlapping spin.
        spin_button.setEnabled(false);


        // Runs when the spin tween completes, on the main thread because the manager is only
        // updated through runOnUiThread. The slot falls in exactly one band, and each band adds
        // its amount to the parsed stored balance, stores the sum back as a string, then calls
        // setWonedCoin.
        final TweenCallback callback = (i,baseTween) -> {

            spin_button.setEnabled(true);

            if (slot < 7) {
                prize = "50.000";
                coin = 50000;
                int mevcutcoin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN)) + coin;
                AppSession.getInstance(getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(mevcutcoin));
                setWonedCoin();
            }

            // Example: slot 10 matches here, so 7,500 is added and a stored balance of "2000"
            // becomes "9500".
            if (slot > 6 && slot < 13) {
                prize = "7.500";
                coin = 7500;
                int mevcutcoin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN)) + coin;
                AppSession.getInstance(getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(mevcutcoin));
                setWonedCoin();
            }

            if (slot > 12 && slot < 20) {
                prize = "5.000";
                coin = 5000;
                int mevcutcoin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN)) + coin;
                AppSession.getInstance(getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(mevcutcoin));
                setWonedCoin();
            }


            if (slot > 19 && slot < 26) {
                prize = "3.000";
                coin = 3000;
                int mevcutcoin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN)) + coin;
                AppSession.getInstance(getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(mevcutcoin));
                setWonedCoin();
            }


            if (slot > 25 && slot < 33) {
                prize = "1.000.000";
                coin = 1000000;
                int mevcutcoin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN)) + coin;
                AppSession.getInstance(getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(mevcutcoin));
                setWonedCoin();
            }


            if (slot > 32 && slot < 39) {
                prize = "1.500";
                coin = 1500;
                int mevcutcoin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN)) + coin;
                AppSession.getInstance(getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(mevcutcoin));
                setWonedCoin();
            }


            if (slot > 38 && slot < 45) {
                prize = "500.000";
                coin = 500000;
                int mevcutcoin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN)) + coin;
                AppSession.getInstance(getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(mevcutcoin));
                setWonedCoin();
            }


            // The upper bound 52 takes in 51, the largest value randInt(1,51) can return.
            if (slot > 44 && slot < 52) {
                prize = "1.000";
                coin = 1000;
                int mevcutcoin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN)) + coin;
                AppSession.getInstance(getBaseContext()).setString(Preferences.USER_COIN, String.valueOf(mevcutcoin));
                setWonedCoin();
            }

        };

        // Resets rotation to 0 first, so each spin's target is measured from the same start and
        // not from the previous stop angle.
        Tween.set(wheel, WheelAccessor.ROTATION).target(0).start(tweenManager);
        // A 3.6 second tween; for example slot 10 gives target 2950 and slot 47 gives 3209.
        Tween.to(wheel, WheelAccessor.ROTATION, 3.6f)
                .target(2880 + (slot * 7)) // eight full turns plus the offset of the drawn slot
                .setCallback(callback)
                .start(tweenManager);

        // A new player for each spin, which releases itself when the sound ends.
        MediaPlayer wheelplayer = MediaPlayer.create(SpinActivity.this, R.raw.wheelsound);
        wheelplayer.setOnCompletionListener(MediaPlayer::release);
        wheelplayer.start();


    }

    private void setAnimationThread() {
        // Sleeps about 16 ms per pass, roughly 60 updates a second, and hands the elapsed time in
        // seconds to the tween manager on the main thread.
        new Thread(new Runnable() {

            private long lastMillis = -1L;

            @Override
            public void run() {
                while (isAnimationRunning) {
                    // The first pass only records a start time, so no update ever gets a delta
                    // measured from the initial -1.
                    if (lastMillis > 0) {
                        final long currentMillis = System.currentTimeMillis();
                        // Example: 17 ms since the last pass gives a delta of 0.017.
                        final float delta = (currentMillis - lastMillis) / 1000f;
                        runOnUiThread(() -> tweenManager.update(delta));
                        lastMillis = currentMillis;
                    } else
                        lastMillis = System.currentTimeMillis();
                    // An interrupt is ignored; only the flag ends the loop.
                    try {Thread.sleep(16);} catch (InterruptedException e) {}
                }
            }

        }).start();
    }

    /**
     * Called from the tween callback after the stored balance has already been raised.
     */
    public void setWonedCoin() {

        LinearLayout layout = findViewById(R.id.linearLayout);

        // The "unlucky" label shows a lose message with no server call; any other label refreshes
        // the counters and is sent on to the server.
        if(prize.equals("unlucky")){

            Snackbar snackbar = Snackbar.make(layout, getString(R.string.spinluck_lose), Snackbar.LENGTH_SHORT);
            snackbar.setDuration(Snackbar.LENGTH_LONG);
            snackbar.show();

        }else {

            setUserCounts();
            saveGainedCoin(prize,layout);

        }

    }



    /**
     * Posts the prize label and the already raised balance as JSON to the CoinKayit endpoint; the
     * reply only picks which Snackbar is shown and changes no stored value.
     */
    private void saveGainedCoin(String prize,LinearLayout layout) {

        // A fresh queue for each call; the finished listener below stops it after its one request.
        RequestQueue queue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put(Preferences.USER_UID, AppSession.getInstance(getBaseContext()).getString(Preferences.USER_UID));
        params.put("uutype", "plus");
        params.put("ggcoin", prize);
        params.put("uucoin", AppSession.getInstance(getBaseContext()).getString(Preferences.USER_COIN));

        JSONObject jsonBody = new JSONObject(params);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, getString(R.string.analyst_api)+"CoinKayit", jsonBody,
                response -> {

                    try {
                        // Status is tested with contains, so any status text holding SERVER_OK
                        // counts as success; a status matching neither shows no message.
                        if (response.getString("status").contains(Preferences.SERVER_OK)) {

                            Snackbar snackbar = Snackbar.make(layout, String.format(getString(R.string.spinluck_won),prize), Snackbar.LENGTH_LONG);
                            snackbar.setDuration(Snackbar.LENGTH_LONG);
                            snackbar.show();

                        } else if (response.getString("status").contains(Preferences.SERVER_FAIL)) {


                            Snackbar snackbar = Snackbar.make(layout, getString(R.string.spinluck_failed_server), Snackbar.LENGTH_LONG);
                            snackbar.setDuration(Snackbar.LENGTH_LONG);
                            snackbar.show();

                        }
                    } catch (JSONException e) {

                        Snackbar snackbar = Snackbar.make(layout, getString(R.string.spinluck_failed_server), Snackbar.LENGTH_LONG);
                        snackbar.setDuration(Snackbar.LENGTH_LONG);
                        snackbar.show();

                    }




                }, (VolleyError error) -> {

                    Snackbar snackbar = Snackbar.make(layout, getString(R.string.network_offline), Snackbar.LENGTH_LONG);
                    snackbar.setDuration(Snackbar.LENGTH_LONG);
                    snackbar.show();


        }) {
            // Every request sends a JSON content type and the value from App.getAppCert as
            // Authorization.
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
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(jsonRequest);

    }



    /**
     * Reports the spin count as stored before this spin to the SpinKayit endpoint. On OK the
     * stored count drops by one and the counters refresh. On a fail status, an unreadable reply or
     * a network error, an offline toast is shown and the activity finishes with the count
     * unchanged.
     */
    private void saveUsedSpin() {

        RequestQueue queue = Volley.newRequestQueue(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put(Preferences.USER_UID, AppSession.getInstance(getBaseContext()).getString(Preferences.USER_UID));
        params.put("uuspin", AppSession.getInstance(getBaseContext()).getString(Preferences.USER_SPIN));

        JSONObject jsonBody = new JSONObject(params);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, getString(R.string.analyst_api)+"SpinKayit", jsonBody,
                response -> {

                    try {
                        if (response.getString("status").contains(Preferences.SERVER_OK)) {

                            // Example: a stored "3" becomes "2".
                            int countSpin = Integer.parseInt(AppSession.getInstance(getBaseContext()).getString(Preferences.USER_SPIN)) - 1;
                            AppSession.getInstance(getBaseContext()).setString(Preferences.USER_SPIN,String.valueOf(countSpin));

                            setUserCounts();

                        } else if (response.getString("status").contains(Preferences.SERVER_FAIL)) {

                            Toast.makeText(SpinActivity.this,getString(R.string.network_offline),Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    } catch (JSONException e) {

                        Toast.makeText(SpinActivity.this,getString(R.string.network_offline),Toast.LENGTH_SHORT).show();

                        finish();

                    }




                }, (VolleyError error) -> {

            Toast.makeText(SpinActivity.this,getString(R.string.network_offline),Toast.LENGTH_SHORT).show();
            finish();

        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", App.getAppCert(getBaseContext()));
                return headers;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0,1, 1.0f));
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(jsonRequest);

    }




    @Override
    public void onBackPressed() {

        // Back explicitly opens MainActivity, since the screens that lead here finish themselves.
        startActivity(new Intent(SpinActivity.this,MainActivity.class));
        finish();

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

        // Counters are refreshed from storage each time the screen returns to the foreground.
        setUserCounts();
        App.getUserAccount(SpinActivity.this);
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Ends the animation loop; the thread exits after its current sleep.
        isAnimationRunning = false;
        super.onDestroy();

    }

}
