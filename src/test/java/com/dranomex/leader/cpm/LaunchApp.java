/*
 * Runs the app under Robolectric as a launcher would: the stand-in backend starts on 127.0.0.1,
 * StartActivity opens its first screen, the screen is printed and drawn to target/screen.png.
 * With -Dlogin=... -Dpassword=... it signs in on the login screen first and shows where that leads.
 * Not a test (surefire skips the name): mvn test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.dranomex.leader.cpm;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        AppHost host = new AppHost();
        String login = System.getProperty("login");
        Activity screen = login == null ? host.launch() : host.signIn(login, System.getProperty("password", ""));
        File file = new File("target/screen.png");
        AppHost.screenshot(screen, file);
        System.out.println("Screen up: " + screen.getClass().getName() + " (" + screen.getTitle() + "), drawn to " + file.getAbsolutePath());
        host.stop();
    }
}
