/*
 * Registers a new account with the typed email and password. Only emptiness is checked on the
 * device; other rules are left to the account service, whose error message is shown on failure. A
 * progress dialog covers the asynchronous request and is dismissed when the request completes, on
 * success or failure. On success the new user is sent a verification email and the screen closes,
 * as tapping the sign-in link also does.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.WelvoLin.DietTrackerAndroid.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-up screen, opened from the login screen: creates the account with the email and password,
 * sends the verification email and goes back to sign-in.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextEmail;
    private EditText editTextPassword;
    private Button buttonSignup;
    private TextView textViewSignin;
    private ProgressDialog progressDialog;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        firebaseAuth = FirebaseAuth.getInstance();

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonSignup = (Button) findViewById(R.id.buttonSignup);
        textViewSignin = (TextView) findViewById(R.id.textViewSignin);

        progressDialog = new ProgressDialog(this);

        buttonSignup.setOnClickListener(this);
        textViewSignin.setOnClickListener(this);
    }

    /**
     * Both fields are trimmed, so a password that differs from another only in leading or trailing
     * spaces is registered without them.
     */
    private void registerUser() {
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, "Please enter email", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "Please enter password", Toast.LENGTH_LONG).show();
            return;
        }

        // Shown before the request starts; the completion listener is the only place that
        // dismisses it.
        progressDialog.setMessage("Registering, Please Wait...");
        progressDialog.show();

        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops and is not called on a stopped screen.
        firebaseAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            // The verification result is not awaited; the toast and finish happen
                            // whether or not the email goes out.
                            task.getResult().getUser().sendEmailVerification();
                            Toast.makeText(getApplicationContext(), "Registered, a verification email has been sent", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // The user stays on this screen with the fields kept, so they can
                            // correct them and tap again.
                            Toast.makeText(getApplicationContext(), "Registration failed: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Two separate checks; a view that is neither button does nothing.
        if (view == buttonSignup) {
            registerUser();
        }
        if (view == textViewSignin) {
            finish();
        }
    }
}
