/*
 * Base class for the Robolectric tests. Before each test it resets the session's context and the
 * Facebook token, installs the host's certificate and media, writes a settings.json and an empty
 * matches.json into a temporary folder and starts the API server on that folder. Subclasses sign
 * in users, start activities through start so that stopHost can tear them down, and read back
 * server records, dialogs, toasts and started intents through the helpers. advance moves the main
 * looper's clock forward.
 */
package net.lanviza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.lanviza.stubs.ApiServer;
import net.lanviza.stubs.Host;
import net.lanviza.utils.AppSession;
import net.lanviza.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each test runs the app against the API server's replacement on a data folder it writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The folder is deleted after each test, so each test starts from freshly written data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected ApiServer server;
    protected Path data;
    /**
     * Holds the controllers of the activities this test started and has not left yet.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppSession.getInstance(app).setContext(app);
        AccessToken.setCurrentAccessToken(null);
        Host.installCertificate(app);
        Host.registerMedia(app);
        data = folder.getRoot().toPath();
        // The default settings give version "5.0".
        writeSettings(settings("5.0"));
        // With no arguments this writes an empty JSON array.
        writeMatches();
        // The files are written before the server is started on the folder.
        server = Host.startServer(app, data);
    }

    @After
    public void stopHost() {
        // Closing what the test started ends the spin wheel's animation thread too.
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // A test may stop the server itself and clear this field, as the offline purchase test
        // does.
        if (server != null) {
            server.stop();
        }
    }

    protected static JSONObject settings(String version) throws Exception {
        // Each other key gets its own name plus "-value", so "policy" becomes "policy-value".
        JSONObject settings = new JSONObject().put("version", version).put("update_url", "https://example.com/update");
        for (String key : new String[]{"policy", "policy_update", "whatsapp", "facebook", "instagram", "website",
                "bottom_text", "bottom_text_url", "ads_app_id", "ads_banner_id", "ads_rewarded_id", "ads_interstitial_id"}) {
            settings.put(key, key + "-value");
        }
        return settings;
    }

    protected void writeSettings(JSONObject settings) throws Exception {
        Files.write(data.resolve("settings.json"), settings.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected static JSONObject match(String id, String durum, String coin, String tahmin) throws Exception {
        // The id shapes the team and league names and codes; id "7" gives "Home 7", "Away 7",
        // "League 7" and match code "M7". Odds, time, date and scores are fixed.
        return new JSONObject().put("id", id).put("durum", durum).put("oran", "1.50").put("saat", "21:00")
                .put("bransresim", "").put("takim1", "Home " + id).put("lig1resim", "").put("takim2", "Away " + id)
                .put("lig2resim", "").put("tarih", "01.01.2027").put("skor", "2-1").put("coin", coin).put("iy", "1-0")
                .put("matchcode", "M" + id).put("playkodu", id).put("tahmin", tahmin).put("lig1", "League " + id);
    }

    protected void writeMatches(JSONObject... matches) throws Exception {
        Files.write(data.resolve("matches.json"), new JSONArray(java.util.Arrays.asList(matches)).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A signed-in user with this record on the server. */
    protected JSONObject signIn(String uuid, int coin, int spin) throws Exception {
        // Setting the local coin count to "0" lets a test wait until it changes to the server's
        // value.
        AppSession.getInstance(app).setString(Preferences.USER_UID, uuid);
        AppSession.getInstance(app).setString(Preferences.USER_COIN, "0");
        // Returns the server's record itself, so callers can chain more fields onto it.
        return server.user(uuid).put("coin", coin).put("spin", spin);
    }

    /** A number in the user's record on the server. */
    protected int record(String uuid, String key) {
        try {
            return server.user(uuid).getInt(key);
        } catch (org.json.JSONException e) {
            // A missing or non-numeric key fails the test, and lambdas passed to waitFor can call
            // this without declaring exceptions.
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T start(Class<T> type) throws Exception {
        // setup drives the activity through create, start, resume and becoming visible.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        T activity = controller.get();
        waitFor(() -> true);
        return activity;
    }

    /** The user leaves the activity: it is paused, stopped and destroyed. */
    protected void leave(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
        // Removed so that stopHost does not destroy it a second time.
        started.removeIf(controller -> controller.get() == activity);
    }

    protected static void waitFor(BooleanSupplier condition) throws Exception {
        // Fails with "timed out" when Host.waitFor returns false.
        assertTrue("timed out", Host.waitFor(condition));
    }

    protected static void advance(int seconds) {
        // Runs the main looper's tasks that fall due within the given number of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes the next started intent off the queue. Explicit intents give their class
        // name, implicit ones their action such as ACTION_VIEW, and null means nothing was
        // started.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one has no message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected String text(int id) {
        return app.getString(id);
    }
}
