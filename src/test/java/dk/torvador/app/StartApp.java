/*
 * Starts the app against a local API server and dumps its first screen. A static block starts the
 * server and publishes its address before the test method runs. The test then rebuilds the app's
 * component so that it reads that address. Next it resolves and launches the launcher activity,
 * drains the main looper, prints the visible texts and renders the window into a bitmap.
 */
package dk.torvador.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import dk.torvador.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): starts the stand-in API server, launches
 * the manifest's launcher activity under Robolectric, prints the screen's visible texts and writes
 * a PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static {
        try {
            // Port 0 lets the server take any free port, and the port it returns is built into the
            // URL. This runs at class load, before start() resets the component.
            System.setProperty("api_base_url", "http://127.0.0.1:" + new ApiServer().start(0) + "/");
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so a failed start is wrapped
            // and the class fails to load.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        ((AppComponent) RuntimeEnvironment.getApplication()).resetComponent();
        // The launch intent comes from the manifest's launcher entry, so the test follows whatever
        // activity the manifest names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the screen is fully
        // attached before it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work already posted to the main looper, so texts set by posted callbacks appear
        // before printing.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getName());
        printTexts(root);

        // The window must be laid out at the bitmap's exact 1080 by 1920 size, because drawing an
        // unmeasured view renders nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // With NATIVE graphics mode, this draw produces real pixels in the bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view, such as an unfilled input, prints its hint in brackets instead.
            // Views with neither text nor hint print nothing.
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses depth-first in child order, so texts are printed roughly in layout order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
