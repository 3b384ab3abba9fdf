package com.kg.app.dmbdiary;

import android.app.Activity;

import org.junit.Test;

/* The app's start (mvn test -Dtest=LaunchApp): App from the manifest, the launcher activity and its
   hand-overs, then a screenshot of the screen shown in target/screen.png. */
public class LaunchApp extends Host {
    @Test
    public void start() throws Exception {
        Activity activity = launch();
        screenshot(activity.getWindow().getDecorView(), "screen");
        System.out.println("Shown: " + activity.getClass().getName() + ", screenshot target/screen.png");
    }
}
