/*
 * Screen that takes a subject and body from the user and hands them, addressed to one fixed
 * recipient, to an email app chosen through the system chooser.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.WelvoLin.DietTrackerAndroid.R;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener {
    @SuppressWarnings("FieldCanBeLocal")
    private Button buttonSend;

    private EditText editSubject;
    private EditText editBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // The views exist only after setContentView, and the activity itself is registered as the
        // listener.
        buttonSend = (Button) findViewById(R.id.sendEmail);

        editSubject = (EditText) findViewById(R.id.subject);
        editBody = (EditText) findViewById(R.id.body);

        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view is matched by identity because the send button is the only view registered.
        if (v == buttonSend) {
            String to = "contact@mail.example";
            String[]TO={to};

            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            // The message/rfc822 type makes the chooser offer apps that declare they handle email
            // messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, editSubject.getText().toString());
            emailIntent.putExtra(Intent.EXTRA_TEXT, editBody.getText().toString());

            try {
                // If no activity can take the intent, the ActivityNotFoundException is caught and
                // a toast is shown in place of a crash.
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(ContactActivity.this, "No email client installed.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
