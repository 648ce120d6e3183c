/*
 * Password-reset screen: checks that the entered email is non-empty and well formed, then asks
 * Firebase Authentication to send a reset message. On success it closes and opens LoginActivity;
 * on failure it stays open with a toast. The back button just closes the screen.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.WelvoLin.DietTrackerAndroid.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText editTextEmail;
    @SuppressWarnings("FieldCanBeLocal")
    private Button buttonReset;
    @SuppressWarnings("FieldCanBeLocal")
    private Button buttonBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passord);

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        buttonReset = (Button) findViewById(R.id.buttonReset);

        buttonBack.setOnClickListener(this);
        buttonReset.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent ifs; a click matches at most one button.
        if (v == buttonBack) {
            finish();
        }

        if (v == buttonReset){
            final FirebaseAuth auth = FirebaseAuth.getInstance();

            String emailAddress = editTextEmail.getText().toString();

            // Emptiness is checked first so an empty field gets its own message before the pattern
            // check runs.
            if (emailAddress.length() <= 0) {
                Toast toast = Toast.makeText(getApplicationContext(), "Please input a proper Email Address.", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // Android's built-in address pattern rejects text such as "abc" that has no @ part.
            if(!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()){
                Toast toast = Toast.makeText(getApplicationContext(), "Invalid Email Address.", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            // The request is asynchronous, so the outcome is handled only in the listener below.
            auth.sendPasswordResetEmail(emailAddress)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast toast = Toast.makeText(getApplicationContext(), "Email sent.", Toast.LENGTH_LONG);
                                toast.show();
                                // finish only marks the activity as finishing, so startActivity
                                // still works; the reset screen is not left behind LoginActivity.
                                finish();

                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            } else{
                                // The screen stays open so the address can be corrected and
                                // retried.
                                Toast toast = Toast.makeText(getApplicationContext(), "Failed to send Email.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
        }
    }
}
