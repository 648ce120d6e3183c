/*
 * Runs the app once under Robolectric and prints what a user would see, with no assertions. The
 * splash screen's visible text is printed first. After the splash delay, the screen it started is
 * built from the very intent it sent, and its text is printed too, followed by any dialog still
 * showing. start calls print on each window's decor view in that fixed order, so the output reads
 * top to bottom in the order the screens appeared.
 */
package com.WelvoLin.DietTrackerAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric: launches SplashActivity, lets its 3-second delay
 * pass and prints the screen that opened with its visible text, and any dialog over it. Not one
 * of the tests: run it with the README's start command.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== " + splash.getClass().getSimpleName());
        print(splash.getWindow().getDecorView(), "");
        // The started intent is read only after the clock has passed the delay; StartTest shows
        // nothing is started before the third second.
        wait(3);
        // getNextStartedActivity pops the intent. Null means the splash started nothing, and if it
        // is also finishing, the last toast is printed as the reason it closed.
        android.content.Intent intent = shadowOf(splash).getNextStartedActivity();
        if (intent == null) {
            System.out.println("No screen opened" + (splash.isFinishing() ? "; the app closed: " + lastToast() : ""));
            return;
        }
        // The intent carries its target only as a class name, so the class is loaded by name and
        // narrowed with asSubclass, which throws ClassCastException for a class that is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the same intent so the new screen reads the extras it was started with.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        System.out.println("== Opened " + screen.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        // getLatestDialog can return a dialog that was already dismissed, hence the isShowing
        // check before printing it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog over it");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    /**
     * Walks the tree depth-first. A view that is not shown is skipped with its whole subtree,
     * since isShown is false under any hidden ancestor.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[page " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, and a TextView with neither text nor hint
            // prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // WebView is itself a ViewGroup, so its children are walked too. The indent is passed on
        // unchanged, so the output stays flat.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
