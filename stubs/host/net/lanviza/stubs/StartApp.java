// The start: runs the app under Robolectric from the manifest's launcher activity against the API
// server's replacement and the data folder stubs/data (or -Ddata=FOLDER), doing the host's part and
// no more. It prints each activity shown with its texts and saves its picture under target/screens.
// Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package net.lanviza.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.installCertificate(app);
        Host.registerMedia(app);
        ApiServer server = Host.startServer(app, Paths.get(System.getProperty("data", "stubs/data")));
        try {
            Activity activity = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // The splash waits five seconds before it asks for the settings.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Activity splash = activity;
            Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                show(next);
            }
        } finally {
            server.stop();
        }
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        Host.texts(activity.getWindow().getDecorView(), texts);
        System.out.println("Shown: " + type.getSimpleName() + " " + texts);
        Host.savePicture(activity, Paths.get("target/screens/" + (++screens) + "-" + type.getSimpleName() + ".png"));
        return activity;
    }
}
