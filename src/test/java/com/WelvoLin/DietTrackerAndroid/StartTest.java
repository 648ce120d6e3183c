/*
 * Checks the splash screen's three ways out. With no signed-in user, the login screen opens only
 * once three seconds have passed. With a signed-in user, that user's profile is loaded into the
 * shared model before the tabs open. With no network, a toast is shown and the splash closes
 * without starting any screen, even after the delay.
 */
package com.WelvoLin.DietTrackerAndroid;

import android.content.Context;
import android.net.ConnectivityManager;

import com.WelvoLin.DietTrackerAndroid.activity.FragmentActivity;
import com.WelvoLin.DietTrackerAndroid.activity.LoginActivity;
import com.WelvoLin.DietTrackerAndroid.activity.SplashActivity;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void nobodySignedInOpensLoginAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At two seconds nothing has been started and the splash is still open, so the switch to
        // login is tied to the three-second mark and not to setup.
        wait(2);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        wait(1);
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserHasDataLoadedAndOpensTheTabs() {
        String uid = newUser("me@mail.example").getUid();
        // The profile is written before the splash is built, so the load the splash runs finds it.
        // The last two assertions check that both the uid and the email reached the model.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("profile")
                .setValue(Collections.singletonMap("email", "me@mail.example"), null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only idle is run here, with no wait, yet the tabs are expected next; a signed-in start
        // does not sit through the delay.
        idle();
        next(splash, FragmentActivity.class);
        assertEquals(uid, UserDataModel.getInstance().curData.uid);
        assertEquals("me@mail.example", UserDataModel.getInstance().curData.profile.email);
    }

    @Test
    public void offlineShowsToastAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow connectivity service reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The toast and finishing are checked straight after setup, so the network check happens
        // during startup.
        assertEquals("Could not connect to internet. Please check network connection.", lastToast());
        assertTrue(splash.get().isFinishing());
        // Even after the delay nothing starts, so the closed splash has not also left the login
        // screen scheduled.
        wait(3);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
