package com.galtevo.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: opens the launcher that the manifest declares, under Robolectric and with the
 * members' server stand-in up, and prints each screen it reaches with its visible texts.
 * Run by the README's start command: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FreshApp.start();
        Intent launch = FreshApp.context().getPackageManager().getLaunchIntentForPackage("com.galtevo.app");
        final Activity launcher = show(launch);
        // The next screen is shown only once the launcher is finishing.
        FreshApp.waitFor(launcher::isFinishing);
        show(FreshApp.started());
    }

    private static Activity show(Intent intent) throws Exception {
        // This needs an intent with an explicit component; getLaunchIntentForPackage gives null
        // when the manifest declares no launcher, which fails here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("== " + screen.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getClass() != View.class && !(view instanceof ViewGroup)) {
            System.out.println("   " + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
