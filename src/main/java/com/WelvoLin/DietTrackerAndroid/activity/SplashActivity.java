/*
 * Startup screen that decides where the app goes next. Without an active network it shows a toast
 * and closes. When connected, a signed-in Firebase user's data is loaded through UserDataModel,
 * and success opens FragmentActivity; with no user, LoginActivity opens after 3000 ms. Navigation
 * is requested by posting messages to UIHandler, which holds the activity only through a
 * WeakReference.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {

    /**
     * A static nested class with a weak reference means a pending delayed message does not keep a
     * finished splash activity in memory.
     */
    private static class UIHandler extends Handler {

        public static final int MSG_OPEN_FRAGMENTED = 1001;
        public static final int MSG_OPEN_LOGIN = 1002;

        private WeakReference<SplashActivity> target;


        public UIHandler(SplashActivity activity) {
            super();
            target = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = target.get();
            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_OPEN_FRAGMENTED:
                    activity.openFragmentActiity();
                    break;
                case MSG_OPEN_LOGIN:
                    activity.openLoginActivity();
                    break;
            }
        }
    }


    private UIHandler uiHandler;

    /**
     * Finishing the splash after starting the next screen keeps Back from returning to it.
     */
    private void openFragmentActiity() {
        Intent intentF = new Intent(this, com.WelvoLin.DietTrackerAndroid.activity.FragmentActivity.class);
        startActivity(intentF);
        finish();
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, com.WelvoLin.DietTrackerAndroid.activity.LoginActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        this.uiHandler = new UIHandler(this);


        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();

        if (isConnected) {
            FirebaseUser user;
            String userId;

            // With nobody signed in getCurrentUser returns null and getUid throws; the catch turns
            // that into a null userId, which leads to the login path.
            try {
                user = FirebaseAuth.getInstance().getCurrentUser();
                userId = user.getUid();
            } catch (Exception e) {
                e.printStackTrace();
                userId = null;
            }

            if (userId != null) {
                UserDataModel.getInstance().loadData(userId, new UserDataModel.UserDataLoadDelegate() {
                    @Override
                    public void onDataLoaded(UserData data) {
                        // Posting through the handler runs the navigation on the thread that
                        // created it, here the main thread from onCreate.
                        uiHandler.sendEmptyMessage(UIHandler.MSG_OPEN_FRAGMENTED);
                    }


                    @Override
                    public void onDataLoadFailed() {

                    }
                });
            } else {
                // The delay keeps the splash visible for three seconds before login opens.
                this.uiHandler.sendEmptyMessageDelayed(UIHandler.MSG_OPEN_LOGIN, 3000);
            }

        } else {
            //display a toast

            Toast.makeText(getApplicationContext(),
                           "Could not connect to internet. Please check network connection.",
                           Toast.LENGTH_LONG).show();

            //close the app

            finish();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
