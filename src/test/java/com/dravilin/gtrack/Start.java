/*
 * Robolectric run that opens the app the way a launcher would and writes the first screen to
 * target/start.png.
 */
package com.dravilin.gtrack;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): with the server stand-in up, launches the manifest's launcher
 * activity as a phone's launcher would, and saves a picture of its screen under target/.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Starts the server before the launcher activity makes any request.
        Flow.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is resolved by name from the manifest's launch intent, so the run
        // follows whatever the manifest names.
        Activity activity = Flow.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        View screen = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view. NATIVE graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        // Resolved against the working directory, so target/ must exist there.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + file);
    }
}
