/*
 * Finds the package's launch intent through the package manager, builds the activity it names and
 * makes it visible. The decor view is then measured and laid out at 480x800 so that it can be
 * drawn into a bitmap. A StubServer is started only when the ruitian.server property is unset, and
 * the finally block stops it and clears the property, leaving a property given on the command line
 * untouched.
 */
package com.galdalor.ruitian;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as its launcher would, against the server named by -Druitian.server (or an
 * in-process stand-in server), prints the text of the screen it opens and writes a screenshot
 * to target/screens/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        StubServer server = null;
        if (System.getProperty("ruitian.server") == null) {
            server = StubServer.start(0);
            System.setProperty("ruitian.server", "http://127.0.0.1:" + server.port() + "/");
        }
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.galdalor.ruitian");
            assertNotNull("no launcher activity", launch);
            // The class comes from the intent's component, so the test follows whatever activity
            // the manifest marks as the launcher.
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("Screen " + type.getSimpleName() + ":\n" + text);

            // With exact 480x800 specs the views get a fixed size to draw into; measure and layout
            // have to come before draw.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/launch.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
            // The type is checked only after the screenshot is written, so the image exists even
            // when a different screen opens.
            assertTrue(type == LandActivity.class);
        } finally {
            if (server != null) {
                server.stop();
                System.clearProperty("ruitian.server");
            }
        }
    }

    private static void collectText(View view, StringBuilder out) {
        // Hidden views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence s = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A view's text is printed if it has any; otherwise its hint is printed in brackets,
            // so empty input fields still show up.
            if (s != null && s.length() > 0) {
                out.append(s).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
