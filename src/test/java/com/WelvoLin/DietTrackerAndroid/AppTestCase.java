package com.WelvoLin.DietTrackerAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.WelvoLin.DietTrackerAndroid.activity.FragmentActivity;
import com.WelvoLin.DietTrackerAndroid.activity.LoginActivity;

import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test on a fresh app: no accounts, an empty database, no experiments. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void freshApp() throws Exception {
        for (Class<?> c : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UserDataModel.sInstanse = null;
        AppData.clearAllExperiments();
        started.clear();
    }

    /** Closes the screens a test opened, so nothing of theirs (the strip timer) runs on. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started.values()) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Opens a screen as the launcher or a test host would. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        started.put(controller.get(), controller);
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog on top, if one is showing. */
    protected static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Answers the dialog on top with its positive button, as a user taps it. */
    protected static void tapOk() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the login screen and agrees to the terms, then the privacy policy, as a user does. */
    protected static LoginActivity agreedLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        tapOk();
        tapOk();
        return login;
    }

    /** A new account, signed in, as the sign-up screen leaves it (its verification sent). */
    protected static FirebaseUser newUser(String email) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.sendEmailVerification();
        return user;
    }

    /** Signs up and signs in through the login screen, as a user does; returns the main tabs. */
    protected static FragmentActivity signedIn() {
        newUser("me@mail.example");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = agreedLogin();
        type(login, R.id.editTextEmail, "me@mail.example");
        type(login, R.id.editTextPassword, "secret1");
        tap(login, R.id.buttonSignin);
        return next(login, FragmentActivity.class);
    }

    /** Types into a text field. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view. */
    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static final Map<Activity, ActivityController<?>> started = new HashMap<>();

    /**
     * Starts the activity that the given one started last, as Android would, and checks its
     * class; the one it covers is paused and stopped.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<?> covered = started.get(from);
        if (covered != null && !from.isFinishing()) {
            covered.pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        started.put(controller.get(), controller);
        idle();
        return controller.get();
    }
}
