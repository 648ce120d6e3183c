/*
 * Shows the result of the most recent experiment held in AppData, lists its elements and lets the
 * user rename it before saving. Text typed into the edit field is copied live into the title view,
 * and saving takes the new name from that title view rather than from the edit field. Save stores
 * the experiment through AppData, adds it to the in-memory history and opens FragmentActivity;
 * close only finishes this screen.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppDataStrip;
import com.WelvoLin.DietTrackerAndroid.AppSharedBuffer;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.models.ElementItem;
import com.WelvoLin.DietTrackerAndroid.models.Experiment;
import com.WelvoLin.DietTrackerAndroid.utils.utils;

public class ResultViewActivity extends AppCompatActivity implements View.OnClickListener{
    TextView testName, testDate, testMode;
    EditText testNameEdit;
    ElementItem[] data1, data;

    double [] element_concentration = null;
    AppDataStrip stripData;

    ImageView closeButton, saveButton;
    ListView list;

    Bitmap editBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_view);

        Log.d("ResultViewActivity", "Create ResultView");

        // onCreate requires AppData to already hold a last experiment. Its elements feed the list
        // adapter and its mode selects the strip data.
        Experiment exp = AppData.getLastExperiment();
        data = exp.getElements();
        stripData = AppSharedBuffer.getStripData(exp.getMode());
        editBmp = utils.loadBitmap2(getResources(), R.drawable.edit_icon, 150, 150);
        final ResultViewItemAdapter adapter =
                new ResultViewItemAdapter(this, R.id.list, data);

        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        testNameEdit = (EditText) findViewById(R.id.testNameEdit);
        testNameEdit.setOnClickListener(this);
        testNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                //update testName to s in real time
                testName.setText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        testNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Only key events carrying the enter key are consumed; editor actions that arrive
                // with a null event return false and fall back to default handling.
                if((keyEvent!=null)&&(keyEvent.getKeyCode()== KeyEvent.KEYCODE_ENTER)){
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if(view!=null ){
                        // The token of the focused view is used when there is one; otherwise the
                        // edit field's application window token is used.
                        inputMgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    } else {
                        inputMgr.hideSoftInputFromWindow(testNameEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });

        closeButton = (ImageView) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);

        testName = (TextView) findViewById(R.id.testName);
        testName.setOnClickListener(this);
        testDate = (TextView) findViewById(R.id.testDate);
        testDate.setOnClickListener(this);
        testMode = (TextView) findViewById(R.id.testMode);
        testMode.setOnClickListener(this);
        testName.setText(exp.getTableName());
        testDate.setText(exp.getDate());
        // The mode label comes from AppData.lastTestMode, not from the experiment's own mode,
        // which was used above to pick the strip data.
        testMode.setText(AppData.lastTestMode.toString());
    }

    @Override
    public void onClick(View view) {
        // Taps on the edit field return early, so they never reach the close or save branches.
        if (view == testNameEdit) {
            return;
        } else if (view == closeButton) {
            finish();
        } else if(view == saveButton) {
            Experiment exp = AppData.getLastExperiment();
            // If there is no last experiment, save does nothing and the screen stays open.
            if(exp!=null) {
                // change the experiment name

                exp.setTableName(testName.getText().toString());
                AppData.setLastExperiment(exp);

                Log.d("ResultViewActivity", "Save Experiment " + exp.getTableName());

                // The experiment is saved through AppData before being appended to the in-memory
                // history, and the screen closes only after both steps.
                AppData.saveLastExperiment();
                AppData.addNewExperiment(exp);
                Log.d("ResultViewActivity", "Experiment " + exp.getTableName() + " saved");

                finish();
                startActivity(new Intent(getApplicationContext(), FragmentActivity.class));
            }
        }
    }
}
