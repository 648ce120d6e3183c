/*
 * Signs a user in with email and password through Firebase, but only after both the
 * terms-and-conditions and privacy agreements have been accepted. On creation, a user who is
 * already signed in, has a verified email and has accepted both agreements skips the form: their
 * data is loaded through UserDataModel and the app moves to FragmentActivity. Otherwise any
 * missing agreements are shown one after another, terms first. The sign-in button repeats the
 * agreement check, validates the fields and signs in. Only a verified account then loads its data
 * and opens the main screen; the other two links open the sign-up and password-reset screens.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.WelvoLin.DietTrackerAndroid.view.ServiceAgreement;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText editTextEmail;
    private EditText editTextPassword;

    private Button buttonSignIn;

    private TextView textViewSignup, textViewForget;

    private ProgressDialog progressDialog;

    //defining firebaseauth object
    private FirebaseAuth firebaseAuth;

    // data model
    private UserDataModel mDataModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The same model instance serves both the automatic sign-in below and the manual one in
        // userLogin.
        mDataModel = UserDataModel.getInstance();

        //initializing firebase auth object
        firebaseAuth = FirebaseAuth.getInstance();

        // Agreement state is stored under the keys "EULA" and "PRIVACY"; showServiceAgreements
        // builds its dialogs with the same keys, so the two places must stay in sync.
        boolean eula_agreed = ServiceAgreement.isAgreed(LoginActivity.this, "EULA");
        boolean ppv_agreed = ServiceAgreement.isAgreed(LoginActivity.this, "PRIVACY");

        //if the objects getcurrentuser method is not null
        //means user is already logged in
        if(firebaseAuth.getCurrentUser() != null && firebaseAuth.getCurrentUser().isEmailVerified() && eula_agreed && ppv_agreed){
            // This dialog is local to the automatic path and separate from the progressDialog
            // field, which is created later in onCreate and used by manual sign-in.
            final ProgressDialog dialog = new ProgressDialog(LoginActivity.this, R.style.ProgressStyle);
            Utils.showProgressDialog(dialog);

            String uid = firebaseAuth.getCurrentUser().getUid();
            mDataModel.loadData(uid, new UserDataModel.UserDataLoadDelegate() {
                @Override
                public void onDataLoaded(UserData data) {
                    // Hiding the dialog and starting the activity are posted to the UI thread, so
                    // they run on the main thread whichever thread the delegate is called on.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.hideProgressDialog(dialog);
                            // Finishing before starting FragmentActivity removes the login screen
                            // from the back stack, so pressing back does not return to it.
                            finish();
                            startActivity(new Intent(getApplicationContext(), FragmentActivity.class));
                        }
                    });
                }

                @Override
                public void onDataLoadFailed() {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure only the dialog is hidden, which leaves the login form
                            // usable for a manual attempt.
                            Utils.hideProgressDialog(dialog);
                        }
                    });
                }
            });
        } else if (!eula_agreed || !ppv_agreed) {
            showServiceAgreements();
        }

        //initializing views
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);

        buttonSignIn = (Button) findViewById(R.id.buttonSignin);

        textViewSignup  = (TextView) findViewById(R.id.textViewSignUp);
        textViewForget = (TextView) findViewById(R.id.textViewForget);

        progressDialog = new ProgressDialog(this);

        //attaching click listener
        buttonSignIn.setOnClickListener(this);
        textViewSignup.setOnClickListener(this);
        textViewForget.setOnClickListener(this);
    }

    private void userLogin(){

        // The agreements are checked again at sign-in time; if either is missing, the dialogs are
        // shown in place of any sign-in attempt.
        if(ServiceAgreement.isAgreed(LoginActivity.this, "EULA") &&
            ServiceAgreement.isAgreed(LoginActivity.this, "PRIVACY")) {
            //if agreeed the agreement

            //getting email and password from edit texts
            String email = editTextEmail.getText().toString().trim();
            // Both fields are trimmed, so surrounding spaces are dropped from the password sent to
            // Firebase, and a field holding only spaces counts as empty.
            String password = editTextPassword.getText().toString().trim();

            //checking if email and passwords are empty
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(this, "Please enter email", Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "Please enter password", Toast.LENGTH_LONG).show();
                return;
            }

            //if the email and password are not empty
            //displaying a progress dialog

            progressDialog.setMessage("Logging in, Please Wait...");
            progressDialog.show();

            //logging in the user
            firebaseAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {

                            // The user is read from firebaseAuth, not from the task result, so the
                            // checks below look at whoever is currently signed in.
                            final FirebaseUser user = firebaseAuth.getCurrentUser();

                            progressDialog.dismiss();

                            // There are three outcomes. A successful task with a verified user
                            // loads data and moves on. A signed-in but unverified user gets a
                            // toast and a fresh verification email. Anything else, including a
                            // null user, gets the login-failed toast.
                            if (task.isSuccessful() && user != null && user.isEmailVerified()) {
                                String uid = firebaseAuth.getCurrentUser().getUid();
                                mDataModel.loadData(uid, new UserDataModel.UserDataLoadDelegate() {
                                    @Override
                                    public void onDataLoaded(UserData data) {
                                        LoginActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //start the profile activity
                                                finish();
                                                startActivity(new Intent(getApplicationContext(), FragmentActivity.class));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDataLoadFailed() {

                                    }
                                });
                            } else if (user != null && !user.isEmailVerified()) {
                                Toast.makeText(LoginActivity.this.getApplicationContext(), "Email Has Not Been Verified, Verification Send Again", Toast.LENGTH_LONG).show();
                                user.sendEmailVerification();
                            } else {
                                Toast.makeText(LoginActivity.this.getApplicationContext(), "Login Failed, Please check Username/Password", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else { // if not agree the agreement
            showServiceAgreements();
        }
    }

    /**
     * Builds both agreement dialogs and chains them: finishing the terms dialog opens the privacy
     * dialog if privacy is still not accepted. For example, a user with neither accepted sees
     * terms and then privacy, while one who accepted only terms goes straight to privacy.
     */
    private void showServiceAgreements() {
        final LoginActivity context = this;
        final ServiceAgreement agreement = new ServiceAgreement(this, "EULA");
        final ServiceAgreement privacyAgreement = new ServiceAgreement(this, "PRIVACY");

        agreement.setTitle("Terms and Conditions")
                .setFilePath("file:///android_asset/eula.html")
                .setListener(new ServiceAgreement.Listener() {
                    @Override
                    public void onAgreement(boolean isAgree) {
                        // Whatever value isAgree carries, only the stored PRIVACY state decides
                        // whether the privacy dialog follows.
                        if (!ServiceAgreement.isAgreed(context, "PRIVACY")) {
                            privacyAgreement.show();
                        }
                    }
                });
        privacyAgreement.setTitle("Privacy Policy")
                .setFilePath("file:///android_asset/privacy.html")
                .setListener(new ServiceAgreement.Listener() {
                    @Override
                    public void onAgreement(boolean isAgree) {
                    }
                });
        if (!ServiceAgreement.isAgreed(context, "EULA")) {
            agreement.show();
        } else if (!ServiceAgreement.isAgreed(context, "PRIVACY")) {
            privacyAgreement.show();
        }
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs rather than else-if, but a view can equal at most one of these
        // fields, so each click runs at most one branch.
        if(view == buttonSignIn){
            userLogin();
        }
        if(view == textViewSignup) {
            startActivity(new Intent(this, SignupActivity.class));
        }
        if(view == textViewForget) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        }
    }
}
