/*
 * Tests the purchase screens against the billing library and API server used in the tests. Paid
 * spin and coin packs are verified and added to the server record, unpaid ones fail and change
 * nothing, and an unreachable server reports offline. Subscriptions set their flag in the session
 * and on the server, and a rewarded ad adds its coins. Each successful flow ends with the OK
 * button sending the user back to MainActivity.
 */
package net.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.rewarded.RewardedAd;

import net.lanviza.utils.App;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestBase {

    /** Taps the product, paid when paid is set, and waits for the dialog that answers it. */
    private void buy(Activity screen, int product, boolean paid, int expectedMessage) throws Exception {
        if (paid) {
            // Without payNextPurchase the purchase ends in a billing error and the payment_failed
            // dialog.
            BillingProcessor.payNextPurchase();
        }
        screen.findViewById(product).performClick();
        // Waits until the latest dialog shows the expected message.
        waitFor(() -> text(expectedMessage).equals(dialogMessage()));
    }

    private void confirm(Activity screen) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // A confirmed dialog that leads to MainActivity finishes the screen and starts
        // MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(screen));
    }

    @Test
    public void boughtSpinsAreVerifiedAndAdded() throws Exception {
        signIn("u1", 0, 1);
        SpinBuyActivity screen = start(SpinBuyActivity.class);
        buy(screen, R.id.spinbuy_4, true, R.string.payment_verified);
        // spinbuy_4 on a user with 1 spin leaves 6, so this pack adds 5.
        assertEquals(6, record("u1", "spin"));
        confirm(screen);
    }

    @Test
    public void anUnpaidPurchaseShowsPaymentFailed() throws Exception {
        signIn("u1", 0, 1);
        SpinBuyActivity spins = start(SpinBuyActivity.class);
        buy(spins, R.id.spinbuy_1, false, R.string.payment_failed);
        CoinBuyActivity coins = start(CoinBuyActivity.class);
        buy(coins, R.id.coinbuy_1, false, R.string.payment_failed);
        PremiumBuyActivity premium = start(PremiumBuyActivity.class);
        premium.findViewById(R.id.premium_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bigdis_layout).performClick();
        assertEquals(text(R.string.payment_failed), dialogMessage());
        // After three unpaid attempts the server record still has 1 spin and 0 coins.
        assertEquals(1, record("u1", "spin"));
        assertEquals(0, record("u1", "coin"));
    }

    @Test
    public void boughtCoinsAreVerifiedAndAdded() throws Exception {
        signIn("u1", 100, 0);
        CoinBuyActivity screen = start(CoinBuyActivity.class);
        buy(screen, R.id.coinbuy_2, true, R.string.payment_verified);
        // coinbuy_2 buys SKU_COIN_5000 through the parallel arrays, so 100 + 5000 = 5100 coins.
        assertEquals(5100, record("u1", "coin"));
        confirm(screen);
        screen = start(CoinBuyActivity.class);
        // Back also leads to MainActivity.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(screen));
    }

    @Test
    public void aPurchaseWithoutTheServerSaysOffline() throws Exception {
        signIn("u1", 0, 0);
        CoinBuyActivity screen = start(CoinBuyActivity.class);
        // The field is cleared so that stopHost does not stop the server again.
        server.stop();
        server = null;
        buy(screen, R.id.coinbuy_6, true, R.string.network_offline);
    }

    @Test
    public void aSubscriptionIsVerifiedAndSetsItsFlag() throws Exception {
        signIn("u1", 0, 0);
        PremiumBuyActivity screen = start(PremiumBuyActivity.class);
        // The htft button opens a dialog of plans, and the pre_theree option in it starts the paid
        // purchase.
        screen.findViewById(R.id.premium_htft).performClick();
        BillingProcessor.payNextPurchase();
        ShadowDialog.getLatestDialog().findViewById(R.id.pre_theree).performClick();
        waitFor(() -> text(R.string.payment_verified).equals(dialogMessage()));
        confirm(screen);
        assertTrue(AppSession.getInstance(app).getBoolean(Preferences.USER_ISHTFT));
        // Only the bought flag is set; is_over stays false.
        assertFalse(AppSession.getInstance(app).getBoolean(Preferences.USER_ISOVER));
        assertTrue(server.user("u1").getBoolean("is_htft"));

        screen = start(PremiumBuyActivity.class);
        screen.findViewById(R.id.premium_all).performClick();
        BillingProcessor.payNextPurchase();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bigdis_layout).performClick();
        waitFor(() -> text(R.string.payment_verified).equals(dialogMessage()));
        confirm(screen);
        assertTrue(AppSession.getInstance(app).getBoolean(Preferences.USER_ISALLPREMIUM));
    }

    @Test
    public void aRewardedAdEarnsCoins() throws Exception {
        signIn("u1", 10, 0);
        PremiumBuyActivity screen = start(PremiumBuyActivity.class);
        screen.findViewById(R.id.premium_watch).performClick();
        // With no ad loaded, tapping watch only shows the rewarded_noads toast.
        assertEquals(text(R.string.rewarded_noads), ShadowToast.getTextOfLatestToast());
        RewardedAd.serveNext("coins", 25);
        App.loadRewardAds(app);
        screen.findViewById(R.id.premium_watch).performClick();
        // The reward of 25 coins is added on the server: 10 + 25 = 35.
        waitFor(() -> record("u1", "coin") == 35);
        // The success toast shows the reward amount, formatted as "25".
        waitFor(() -> String.format(text(R.string.rewarded_success), "25").equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.goback).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(screen));
    }
}
