// The host's part, which a device and its installer do for an installed app and Robolectric does
// not: a signing certificate for the package (App.getAppCert reads it for every request), the API
// server's replacement on the port that analyst_api names, the media that the app plays, the main
// looper run until something shows, and pictures and texts of the screens reached.
package net.lanviza.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.lanviza.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Host {

    private Host() {
    }

    public static void installCertificate(Context context) throws Exception {
        try (InputStream in = Files.newInputStream(Paths.get("stubs/host-cert.pem"))) {
            byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
            info.signatures = new Signature[]{new Signature(cert)};
        }
    }

    public static ApiServer startServer(Context context, Path data) throws Exception {
        return new ApiServer(data, Uri.parse(context.getString(R.string.analyst_api)).getPort());
    }

    public static void registerMedia(Context context) {
        DataSource sound = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.wheelsound);
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    public static void savePicture(Activity activity, Path file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
