/*
 * Checks that a started app is subscribed to the AllUsers topic and that a rewarded ad that failed
 * to load is tried again sixty seconds later.
 */
package net.lanviza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.messaging.FirebaseMessaging;

import net.lanviza.utils.App;

import org.junit.Test;

public class AppTest extends AppTestBase {

    @Test
    public void theStartSubscribesToAllUsersAndRetriesTheRewardedAdAMinuteLater() {
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("AllUsers"));
        assertFalse(App.rewardedAd.isLoaded());
        // Once an ad can be served, it is still not loaded after 59 seconds and is loaded after
        // 60.
        RewardedAd.serveNext("coins", 5);
        advance(59);
        assertFalse(App.rewardedAd.isLoaded());
        advance(1);
        assertTrue(App.rewardedAd.isLoaded());
    }
}
