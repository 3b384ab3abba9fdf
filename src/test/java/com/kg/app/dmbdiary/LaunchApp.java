package com.kg.app.dmbdiary;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/* The app's start (mvn test -Dtest=LaunchApp): App from the manifest, the launcher activity and its
   hand-overs, then a screenshot of the screen shown in target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Activity activity = Host.launch();
        Host.screenshot(activity.getWindow().getDecorView(), "screen");
        System.out.println("Shown: " + activity.getClass().getName() + ", screenshot target/screen.png");
    }
}
