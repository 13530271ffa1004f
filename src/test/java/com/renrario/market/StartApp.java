/*
 * Launches the app through Harness and follows it from screen to screen until a MainActivity is
 * showing, printing each screen's class name on the way. The main screen's window is then laid out
 * and drawn into a 480 by 800 bitmap, which is written out as a PNG file.
 */
package com.renrario.market;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renrario.market.activity.GuideActivity;
import com.renrario.market.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (README): the launcher intent against the backend stand-in, screen after screen
 * until the main screen shows, which is printed and saved as target/start.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ExcavatorApp.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + Harness.server.baseUrl());
        Activity screen = Harness.launch();
        while (!(screen instanceof MainActivity)) {
            System.out.println("showing " + screen.getClass().getSimpleName());
            // GuideActivity is the only screen the loop acts on: its start is tapped before
            // following, while every other screen is followed as it is.
            if (screen instanceof GuideActivity) {
                Harness.tapStart((GuideActivity) screen);
            }
            screen = Harness.follow(screen);
        }
        System.out.println("showing " + screen.getClass().getSimpleName());

        View root = screen.getWindow().getDecorView();
        // The decor view is measured with EXACTLY specs and laid out at the bitmap's own 480 by
        // 800 size, so the drawing fills the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory is missing; try-with-resources closes the stream even when compress
        // fails.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }
}
