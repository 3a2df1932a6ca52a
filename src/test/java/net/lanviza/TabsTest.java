/*
 * Robolectric tests of the four MainActivity tabs: free, premium, paid and wins. Each test writes
 * the server's match list, signs u1 in through openMain and selects a tab with tab. It then reads
 * the rows the fragment's ListView builds and checks their texts, colours and click results, along
 * with what the server, the session and the two local databases record. Some tests hold AsyncTask
 * loads in heldLoads and run them on another thread with runHeldLoads. This lets them check that
 * loaded tips reach the lists only on the main thread, and that failing loads after leaving the
 * screen are dropped.
 */
package net.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.lanviza.fragment.MatchesFragment;
import net.lanviza.fragment.PaidFragment;
import net.lanviza.fragment.PremiumTabFragment;
import net.lanviza.fragment.SuccessFragment;
import net.lanviza.utils.App;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.DatabaseAds;
import net.lanviza.utils.DatabasePaid;
import net.lanviza.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTestBase {

    /**
     * Set by openMain. tab, rows and the assertions on started activities read it, so openMain
     * must be called before them.
     */
    private MainActivity main;
    /** The lists' loads, held back until the test runs them, as a slow network would. */
    private final List<Runnable> heldLoads = new ArrayList<>();

    /** MainActivity for a user with these coins and subscriptions, stored as an earlier load left them. */
    private MainActivity openMain(int coins, String... flags) throws Exception {
        // Each flag name is set true on the object signIn returns. Then the three subscription
        // booleans are copied into the session before MainActivity starts, so the screen opens
        // with them in place.
        org.json.JSONObject user = signIn("u1", coins, 0);
        for (String flag : flags) {
            user.put(flag, true);
        }
        AppSession.getInstance(app).setBoolean(Preferences.USER_ISHTFT, user.getBoolean("is_htft"));
        AppSession.getInstance(app).setBoolean(Preferences.USER_ISPREMIUM, user.getBoolean("is_premium"));
        AppSession.getInstance(app).setBoolean(Preferences.USER_ISALLPREMIUM, user.getBoolean("is_allpremium"));
        main = start(MainActivity.class);
        // Waits until the session holds the given coins, which shows that the user load at start
        // has completed.
        waitFor(() -> AppSession.getInstance(app).getString(Preferences.USER_COIN).equals(String.valueOf(coins)));
        return main;
    }

    /**
     * Selects the page, then waits for the fragment tagged "android:switcher:<pager
     * id>:<position>". That is the tag the pager adapter gives its pages, so tab(2) looks up the
     * tag ending in ":2".
     */
    private Fragment tab(int position) throws Exception {
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(position);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + position) != null);
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + position);
    }

    /** The rows that the fragment's list shows, once it has loaded. */
    private List<View> rows(Fragment fragment, int count) throws Exception {
        // Waits until the view exists and the adapter holds exactly count items. A count of 0
        // therefore waits for an empty list.
        waitFor(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.liste)).getAdapter().getCount() == count);
        ListView list = fragment.getView().findViewById(R.id.liste);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Passing null as the reused view makes the adapter build a new, detached row for each
            // position.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void runHeldLoads() throws Exception {
        // The held loads run on a separate thread that is joined, so they run off the main thread
        // as AsyncTask work would. Whatever they post to the main looper waits until it is idled.
        // Clearing the list afterwards stops them from running twice.
        Thread loads = new Thread(() -> heldLoads.forEach(Runnable::run));
        loads.start();
        loads.join();
        heldLoads.clear();
    }

    private void refresh(Fragment fragment) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls onRefresh
        // directly, which triggers the same reload without a swipe. This breaks if the library
        // renames that field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    private int resultColour(View row) {
        // Assumes the result strip's background is a ColorDrawable; any other drawable fails the
        // cast.
        return ((ColorDrawable) row.findViewById(R.id.linersncbck).getBackground()).getColor();
    }

    @Test
    public void theFreeTabListsItsTipsWithTheirResultsAndReloads() throws Exception {
        // The fourth match is premium only, so the free tab must show just the three free rows.
        writeMatches(match("1", "free", "0", "Maç Skoru 2-0"), match("2", "free,success", "0", "Karşılıklı Gol KG Var"),
                match("3", "free,failed", "null", "2.5 Üst"), match("4", "premium", "0", "x"));
        openMain(0);
        Fragment free = tab(0);
        assertTrue(free instanceof MatchesFragment);
        List<View> rows = rows(free, 3);
        assertEquals("Home 1", text(rows.get(0), R.id.takim1));
        assertEquals("1-0 / 2-1", text(rows.get(0), R.id.skor));
        assertEquals("Correct score 2-0", text(rows.get(0), R.id.tahmin));
        // A tip with neither success nor failed shows "waiting" on yellow. A success shows "won"
        // and a failure shows "lose", each with its own colour.
        assertEquals(text(R.string.waiting), text(rows.get(0), R.id.sonuc));
        assertEquals(app.getColor(R.color.colorYellow), resultColour(rows.get(0)));
        assertEquals(text(R.string.won), text(rows.get(1), R.id.sonuc));
        assertEquals(app.getColor(R.color.colorWon), resultColour(rows.get(1)));
        assertEquals(text(R.string.lose), text(rows.get(2), R.id.sonuc));
        assertEquals(app.getColor(R.color.colorLose), resultColour(rows.get(2)));

        // After the data is replaced and the list is refreshed, the list holds the single new
        // match with id 5.
        writeMatches(match("5", "free", "0", "x"));
        refresh(free);
        assertEquals("Home 5", text(rows(free, 1).get(0), R.id.takim1));

        free.getView().findViewById(R.id.upragade_account).performClick();
        assertEquals(PremiumBuyActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void setTahminTranslatesTheKnownPredictions() throws Exception {
        // Each pair is the prediction as the server sends it and the English text the row should
        // show. The last pair expects its text unchanged.
        String[][] cases = {{"Karşılıklı Gol KG Yok", "Both teams to score: no"}, {"Toplam Gol Sayısı TG 2.5 Alt", "Total goals 2.5 Under"},
                {"İlk Yarı Çifte Şans İY 1-X", "Half time double chance 1-X"}, {"Çifte Şans ÇŞ X-2", "Double chance X-2"},
                {"Maç Sonucu 1", "Match result 1"}, {"İlk Yarı Sonucu İY 2", "Half time 2"}, {"Handikap 1", "Handikap 1"}};
        List<org.json.JSONObject> matches = new ArrayList<>();
        for (String[] c : cases) {
            // The id is the list's current size, so the seven matches get the distinct ids 0 to 6.
            matches.add(match(String.valueOf(matches.size()), "free", "0", c[0]));
        }
        writeMatches(matches.toArray(new org.json.JSONObject[0]));
        openMain(0);
        List<View> rows = rows(tab(0), cases.length);
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][1], text(rows.get(i), R.id.tahmin));
        }
    }

    @Test
    public void aLockedTipIsRevealedByARewardedAdAndRemembered() throws Exception {
        writeMatches(match("10", "free,locked", "0", "Maç Sonucu 1"), match("11", "free,locked", "0", "Maç Sonucu 2"));
        openMain(0);
        List<View> rows = rows(tab(0), 2);
        // A locked tip hides its card until it is revealed.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.cardContainer).getVisibility());
        rows.get(0).findViewById(R.id.lock).performClick();
        // With no rewarded ad loaded, clicking the lock only shows a toast.
        assertEquals(text(R.string.rewarded_noads), ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 2; i++) {
            // An ad is served and loaded before each lock is clicked. After each click, that row's
            // card must show and its lock must hide.
            RewardedAd.serveNext("coins", 5);
            App.loadRewardAds(app);
            rows.get(i).findViewById(R.id.lock).performClick();
            assertEquals(View.VISIBLE, rows.get(i).findViewById(R.id.cardContainer).getVisibility());
            assertEquals(View.GONE, rows.get(i).findViewById(R.id.lock).getVisibility());
        }
        // Both revealed ids are stored in DatabaseAds, which is how the reveal is remembered.
        assertTrue(new DatabaseAds(app).chechPaid("10"));
        assertTrue(new DatabaseAds(app).chechPaid("11"));
    }

    @Test
    public void aCoinTipIsRevealedWithEnoughCoins() throws Exception {
        writeMatches(match("20", "free", "500", "Maç Sonucu 1"));
        openMain(600);
        View row = rows(tab(0), 1).get(0);
        // A tip with a coin price hides its prediction and shows the price message instead, filled
        // with "500".
        assertEquals(String.format(text(R.string.paid_coin_msg), "500"), text(row, R.id.tahmin));
        row.findViewById(R.id.tahminrelative).performClick();
        // With 600 coins against a price of 500, the click reveals the prediction at once. The
        // session and the server then both show 600 − 500 = 100, and the id is stored in
        // DatabasePaid.
        assertEquals("Match result 1", text(row, R.id.tahmin));
        waitFor(() -> AppSession.getInstance(app).getString(Preferences.USER_COIN).equals("100"));
        assertEquals(100, record("u1", "coin"));
        assertTrue(new DatabasePaid(app).chechPaid("20"));
    }

    @Test
    public void aCoinPaymentTheServerRefusesIsNotRemembered() throws Exception {
        writeMatches(match("22", "free", "500", "Maç Sonucu 1"));
        openMain(600);
        // The server drops to 100 coins while the app still shows 600. Taking 500 then fails on
        // the server, so the app must show an error toast, keep 600 and not store the id.
        server.user("u1").put("coin", 100);
        rows(tab(0), 1).get(0).findViewById(R.id.tahminrelative).performClick();
        waitFor(() -> text(R.string.went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("600", AppSession.getInstance(app).getString(Preferences.USER_COIN));
        assertFalse(new DatabasePaid(app).chechPaid("22"));
    }

    @Test
    public void aCoinTipWithTooFewCoinsOpensCoinBuying() throws Exception {
        writeMatches(match("21", "free", "500", "Maç Sonucu 1"));
        // With 400 coins, below the price of 500, the click opens coin buying and the server's
        // coins stay at 400.
        openMain(400);
        View row = rows(tab(0), 1).get(0);
        row.findViewById(R.id.tahminrelative).performClick();
        assertEquals(CoinBuyActivity.class.getName(), nextStarted(main));
        assertEquals(400, record("u1", "coin"));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnTip() throws Exception {
        // The three rows are locked, priced at 500 and free. The view built for the locked row is
        // handed back to the adapter as the reused view for the other positions.
        writeMatches(match("23", "free,locked", "0", "x"), match("24", "free", "500", "x"), match("25", "free", "0", "x"));
        openMain(100);
        Fragment free = tab(0);
        View locked = rows(free, 3).get(0);
        ListView list = free.getView().findViewById(R.id.liste);
        Adapter adapter = list.getAdapter();
        View row = adapter.getView(2, locked, list);
        // Reused for the free tip, the row must drop the lock it had and show the card.
        assertEquals(View.GONE, row.findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cardContainer).getVisibility());
        // Reused for the priced tip, the row must show the paid layout.
        row = adapter.getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.paidlayout).getVisibility());
        // Reused again for the free tip, a click must start nothing. With only 100 coins, a
        // leftover click handler from the 500-coin tip would have opened CoinBuyActivity.
        adapter.getView(2, row, list).findViewById(R.id.tahminrelative).performClick();
        assertNull(nextStarted(main));
    }

    @Test
    public void thePremiumTabOpensTheListsOfActiveSubscriptions() throws Exception {
        writeMatches(match("30", "htft", "0", "x"), match("31", "under", "0", "x"), match("32", "premium", "0", "x"));
        // Only the htft subscription is active, so its label reads active while the over label
        // reads passive.
        openMain(0, "is_htft");
        Fragment premium = tab(1);
        assertTrue(premium instanceof PremiumTabFragment);
        assertEquals(text(R.string.active), ((TextView) premium.getView().findViewById(R.id.oran3)).getText().toString());
        assertEquals(text(R.string.passive), ((TextView) premium.getView().findViewById(R.id.oran)).getText().toString());
        // performClick returns false when no click listener is set, so a passive subscription has
        // no click handler.
        assertFalse(premium.getView().findViewById(R.id.overLayout).performClick());

        // An active subscription opens its list in frameLayout, showing only the htft match 30.
        // Pressing back hides that frame and shows the pager again.
        premium.getView().findViewById(R.id.htftLayout).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayout).getVisibility());
        assertEquals("Home 30", text(rows(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout), 1).get(0), R.id.takim1));
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.frameLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_viewpager).getVisibility());

        premium.getView().findViewById(R.id.premium_tab).performClick();
        assertEquals(PremiumBuyActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void anAllPremiumUserGetsEveryPendingPremiumTip() throws Exception {
        // An all-premium user should see only the pending premium tips, 40 and 41. The free tip
        // 42, the finished tips 43 and 44, and the paid tip 45 are all left out.
        writeMatches(match("40", "premium", "0", "x"), match("41", "htft", "0", "x"), match("42", "free", "0", "x"),
                match("43", "premium,success", "0", "x"), match("44", "premium,failed", "0", "x"), match("45", "paid", "0", "x"));
        openMain(0, "is_allpremium");
        Fragment all = tab(1);
        List<View> rows = rows(all, 2);
        assertEquals("Home 40", text(rows.get(0), R.id.takim1));
        assertEquals("Home 41", text(rows.get(1), R.id.takim1));
        // The upgrade button is hidden for a user who already has every subscription.
        assertEquals(View.GONE, all.getView().findViewById(R.id.upragade_account).getVisibility());
    }

    @Test
    public void thePaidTabListsThePaidTips() throws Exception {
        // The paid tab lists paid tips whether they are finished or not (50 and 52), and leaves
        // out the free tip 51.
        writeMatches(match("50", "paid", "0", "x"), match("51", "free", "0", "x"), match("52", "paid,success", "0", "x"));
        openMain(0);
        Fragment paid = tab(2);
        assertTrue(paid instanceof PaidFragment);
        List<View> rows = rows(paid, 2);
        assertEquals("Home 50", text(rows.get(0), R.id.takim1));
        assertEquals("Home 52", text(rows.get(1), R.id.takim1));
    }

    @Test
    public void theWinsTabListsTheWonTipsAndShowsPremiumUsersTheInterstitial() throws Exception {
        writeMatches(match("60", "success", "0", "x"), match("61", "free", "0", "x"));
        // One interstitial is served and loaded before MainActivity opens, and the shown count is
        // noted. Opening the wins tab as a premium user must raise that count by exactly one.
        InterstitialAd.serveNext();
        App.mInterstitialAd.loadAd(App.adRequest);
        int shown = InterstitialAd.getShownCount();
        openMain(0, "is_premium");
        Fragment wins = tab(3);
        assertTrue(wins instanceof SuccessFragment);
        assertEquals("Home 60", text(rows(wins, 1).get(0), R.id.takim1));
        assertEquals(shown + 1, InterstitialAd.getShownCount());
    }

    @Test
    public void theListsTakeTheLoadedTipsOnTheMainThread() throws Exception {
        // The single match is tagged free, paid and success, so it belongs in the free, paid and
        // wins lists.
        writeMatches(match("70", "free,paid,success", "0", "x"));
        // AsyncTask work is queued in heldLoads instead of running, so the test decides when each
        // load happens.
        ShadowPausedAsyncTask.overrideExecutor(heldLoads::add);
        openMain(0);
        assertTheRowsComeOnTheMainThread(tab(0));
        // The paid and wins tabs are created only now, so their loads are held and checked
        // together.
        assertTheRowsComeOnTheMainThread(tab(2), tab(3));
    }

    /** Each list keeps its rows until the main thread hands on what the held loads read. */
    private void assertTheRowsComeOnTheMainThread(Fragment... lists) throws Exception {
        // After the loads run on another thread, every list must still be empty. The rows may
        // appear only once rows() lets the main looper deliver them.
        runHeldLoads();
        for (Fragment list : lists) {
            assertEquals(0, ((ListView) list.getView().findViewById(R.id.liste)).getAdapter().getCount());
        }
        for (Fragment list : lists) {
            rows(list, 1);
        }
    }

    @Test
    public void aLoadThatFailsAfterTheUserLeftIsDropped() throws Exception {
        // The loads are held while the free, paid and wins fragments start. The server is then
        // stopped and the screen left, so every held load fails after its fragment is gone. The
        // test passes as long as those late failures do not throw.
        ShadowPausedAsyncTask.overrideExecutor(heldLoads::add);
        openMain(0);
        tab(2);
        server.stop();
        server = null;
        leave(main);
        runHeldLoads();
        // The failed loads of the free, paid and wins lists end after their screen is gone.
        waitFor(() -> true);
    }

    @Test
    public void withoutAListTheTabsSayThereIsNoMatch() throws Exception {
        // No match list is written, so the free tab opens empty. The refresh then fails with the
        // server stopped. The free tab must then show "no match" in its upgrade button, and the
        // wins tab must show it as a toast.
        openMain(0);
        Fragment free = tab(0);
        rows(free, 0);
        server.stop();
        server = null;
        refresh(free);
        waitFor(() -> text(R.string.no_match).equals(text(free.getView(), R.id.upragade_account)));
        tab(3);
        waitFor(() -> text(R.string.no_match).equals(ShadowToast.getTextOfLatestToast()));
    }
}
