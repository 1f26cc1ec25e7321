/*
 * Start command that goes with the stand-in for the courier server: starts that server, then
 * the app's launcher activity under Robolectric, and saves what the screen shows to
 * target/start.png. Not a test (the name does not end in Test); run it with
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package courier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        CourierServer server = CourierServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
            assertFalse("the manifest names no launcher activity", found.isEmpty());
            String name = found.get(0).activityInfo.name;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            launch.setClassName(context, name);

            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            View decor = activity.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File out = new File("target/start.png").getAbsoluteFile();
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            } finally {
                os.close();
            }
            System.out.println("Started " + name + " (courier stand-in on port " + server.port() + "); screen: " + out);
        } finally {
            server.stop();
        }
    }
}
