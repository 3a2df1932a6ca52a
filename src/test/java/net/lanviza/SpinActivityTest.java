/*
 * Robolectric tests of the spin wheel screen. Each test signs user u1 in with a chosen number of
 * coins and spins and opens SpinActivity through openSpin. It then clicks a button and checks what
 * the screen, the toasts, the session and the server's record for u1 show afterwards. The server's
 * record and the AppSession values are expected to agree with each other after a spin.
 */
package net.lanviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SpinActivityTest extends AppTestBase {

    /**
     * Waits until the session's USER_SPIN equals the spins given, so each test starts from the
     * loaded count rather than an earlier value.
     */
    private SpinActivity openSpin(int coins, int spins) throws Exception {
        signIn("u1", coins, spins);
        SpinActivity spin = start(SpinActivity.class);
        waitFor(() -> AppSession.getInstance(app).getString(Preferences.USER_SPIN).equals(String.valueOf(spins)));
        return spin;
    }

    /**
     * The text is trimmed, so any padding around the number in the layout cannot break the
     * equality checks.
     */
    private static String shown(SpinActivity spin, int id) {
        return ((TextView) spin.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void aSpinTurnsTheWheelAndAddsThePrizeToTheCoins() throws Exception {
        SpinActivity spin = openSpin(100, 2);
        spin.findViewById(R.id.spin).performClick();
        // Waits for two things: the button to be enabled again, meaning the turn has ended, and
        // the server's coins to rise above the 100 it started with, meaning the prize was
        // recorded.
        waitFor(() -> spin.findViewById(R.id.spin).isEnabled() && record("u1", "coin") > 100);
        // A rotation of 2880 degrees is eight full turns (8 × 360), so the wheel must have turned
        // more than eight times.
        assertTrue(spin.findViewById(R.id.wheel_napi).getRotation() > 2880);
        // One of the two spins is used up, so 2 becomes 1, both on the server and in the spin
        // counter.
        assertEquals(1, record("u1", "spin"));
        assertEquals("1", shown(spin, R.id.spintxt));
        // The prize is drawn at random, so the test reads the server's coins and expects the
        // session and the balance text to show that same number.
        int coins = record("u1", "coin");
        assertEquals(String.valueOf(coins), AppSession.getInstance(app).getString(Preferences.USER_COIN));
        assertEquals(String.valueOf(coins), shown(spin, R.id.balance));
    }

    @Test
    public void withoutASpinLeftTheWheelStays() throws Exception {
        SpinActivity spin = openSpin(100, 0);
        spin.findViewById(R.id.spin).performClick();
        // With no spins left, the click only shows a toast, and the wheel's rotation stays at 0.
        assertEquals(text(R.string.spin_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, spin.findViewById(R.id.wheel_napi).getRotation(), 0f);
    }

    @Test
    public void aSpinTheServerRefusesClosesTheWheel() throws Exception {
        SpinActivity spin = openSpin(100, 1);
        // The server's record drops to zero while the app still holds one spin, so the app sends
        // the spin and the server refuses it. The test expects the screen to close with the
        // offline toast.
        server.user("u1").put("spin", 0);
        spin.findViewById(R.id.spin).performClick();
        waitFor(spin::isFinishing);
        assertEquals(text(R.string.network_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buySpinsAndBackLeaveTheWheel() throws Exception {
        SpinActivity spin = openSpin(0, 0);
        spin.findViewById(R.id.buyspin).performClick();
        assertEquals(SpinBuyActivity.class.getName(), nextStarted(spin));
        // A fresh activity is opened because the first one has already started SpinBuyActivity.
        spin = openSpin(0, 0);
        spin.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(spin));
    }
}
