package ru.welrozo.kdsproserver;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start as its host (Android, here Robolectric) performs it: create MainActivity, press Start,
 * and run MainService.onStartCommand, which creates and starts core.Core. It prints each step and where the start
 * stops. Not a test (surefire does not pick it up by name); run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            step("create MainActivity and press Start");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onClickStart(null);
            Intent intent = shadowOf(app).getNextStartedService();
            step("run MainService.onStartCommand (" + intent + ")");
            MainService service = Robolectric.buildService(MainService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
            step("core.Core created and started");
        } catch (Throwable stop) {
            System.out.println("The start stops here:");
            for (Throwable t = stop; t != null; t = t.getCause()) {
                System.out.println("  " + t);
                for (StackTraceElement at : t.getStackTrace()) {
                    if (!at.getClassName().startsWith("java.")) {
                        System.out.println("    at " + at);
                        break;
                    }
                }
            }
        }
    }

    private static void step(String text) {
        System.out.println("START: " + text);
    }
}
