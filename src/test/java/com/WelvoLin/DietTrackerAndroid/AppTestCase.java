package com.WelvoLin.DietTrackerAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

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

    /** Starts the activity that the given one started last, as Android would, and checks its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }
}
