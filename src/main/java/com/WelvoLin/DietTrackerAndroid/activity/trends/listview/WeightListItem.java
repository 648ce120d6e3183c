/*
 * A list row that shows one weight entry and lets the user correct its value in place. bindView
 * stores the entry, wires the child views and resets the unit switch to pounds. The switch
 * re-renders the edit field in the chosen unit. Saving parses the field in the current unit,
 * writes the result into the entry before calling UserDataModel, and restores the old weight if
 * the save fails. A successful save and the edit button each toggle between the two layouts,
 * broadcasting edit-ended or edit-begin with the row index.
 */
package com.WelvoLin.DietTrackerAndroid.activity.trends.listview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;

import info.hoang8f.android.segmented.SegmentedGroup;

public class WeightListItem extends RelativeLayout {
    private TextView mWeight;
    private TextView mDate;
    private ImageView mEditBtn;
    private EditText mWeightEdit;
    private Button mSaveBtn;
    private RelativeLayout mNormalLayout;
    private RelativeLayout mEditLayout;
    private RadioButton mLBS;
    private RadioButton mKg;
    private Context mContext;
    private UserData.Weight mData;
    /**
     * True while pounds is selected. The switch listener sets it, and it controls both how the
     * edit field is formatted and how it is parsed.
     */
    private boolean isLBSMode = true;
    public int index = -1;

    private boolean isEditMode = false;

    private SegmentedGroup mUnitSwitch;

    private ProgressDialog progressDialog;

    public WeightListItem(Context context) {
        super(context);
        mContext = context;
    }

    public WeightListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public WeightListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    private void initViews() {
        mNormalLayout = (RelativeLayout) findViewById(R.id.normal_view);
        mWeight = (TextView) findViewById(R.id.weight);
        mDate = (TextView) findViewById(R.id.date_collected);

        mEditLayout = (RelativeLayout) findViewById(R.id.edit_view);
        mWeightEdit = (EditText) findViewById(R.id.weight_value);
        mUnitSwitch = (SegmentedGroup) findViewById(R.id.seg_weight);
        // Runs when the checked segment changes and rewrites the field from mData.weight in the
        // new unit, so unsaved typing is replaced. mData must already be set because the listener
        // reads it.
        mUnitSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isLBSMode = checkedId == R.id.seg_lbs;
                mWeightEdit.setText(Utils.getWeightValueString(mData.weight, false, isLBSMode));
            }
        });
        mLBS = (RadioButton) findViewById(R.id.seg_lbs);
        // Checking pounds after the listener is attached sets isLBSMode back to true through the
        // listener if kilograms was checked. If pounds was already checked, the listener does not
        // fire.
        mLBS.setChecked(true);
        mKg = (RadioButton) findViewById(R.id.seg_kg);

        mSaveBtn = (Button) findViewById(R.id.button_save);
        mSaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive parsed value is saved. Any other result keeps edit mode open and
                // shows the wrong-input alert.
                double value = Utils.getWeightFromString(mWeightEdit.getText().toString(), isLBSMode, false);
                if (value > 0.0) {
                    // The entry is changed before saving because saveWeight takes the whole entry.
                    // The old value is kept so the failure callback can put it back.
                    final double savedWeight = mData.weight;
                    mData.weight = value;
                    progressDialog = new ProgressDialog(mContext, R.style.ProgressStyle);
                    Utils.showProgressDialog(progressDialog);

                    UserDataModel.getInstance().saveWeight(mData, new UserDataModel.UserDataSaveDelegate() {
                        @Override
                        public void onDataSaved(final UserData data) {
                            WeightListItem.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.hideProgressDialog(progressDialog);
                                    // Leaves edit mode, since the save button is only visible
                                    // while isEditMode is true.
                                    toggleEditMode();

                                    mContext.sendBroadcast(new Intent(Constants.ACTION_EDIT_ENDED));
                                }
                            });
                        }

                        @Override
                        public void onDataSaveFailed() {
                            WeightListItem.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.hideProgressDialog(progressDialog);
                                    // Puts back the weight from before the save so the entry
                                    // matches what was stored. The edit field keeps the rejected
                                    // text.
                                    mData.weight = savedWeight;
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(R.string.database_failure)
                                            .setPositiveButton(android.R.string.ok, null)
                                            .create()
                                            .show();
                                }
                            });
                        }
                    });
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.wrong_input)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                }

            }
        });
        mEditBtn = (ImageView) findViewById(R.id.edit);
        mEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode first, then broadcasts this row's index.
                toggleEditMode();

                Intent intent = new Intent(Constants.ACTION_EDIT_BEGIN);
                intent.putExtra(Constants.EXTRA_EDIT_INDEX, index);
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * The entry is compared by reference, so binding the same object again keeps an open edit.
     * initViews must run first, and the unit is then forced to pounds so that both texts below are
     * rendered in pounds.
     */
    public void bindView(UserData.Weight data) {
        // a view reused for another entry leaves the edit mode of the one before
        if (data != mData) isEditMode = false;
        mData = data;

        initViews();
        updateEditMode();
        mLBS.setChecked(true);
        mWeightEdit.setText(Utils.getWeightValueString(mData.weight, false, isLBSMode));

        mWeight.setText(Utils.getWeightString(mData.weight, false, isLBSMode));
        // The timestamp is multiplied by 1000L, so it is read as seconds and converted to long
        // milliseconds. For example, 5 becomes 5000.
        mDate.setText(Utils.getDateForDisplay(mData.timestamp * 1000L));

    }

    private void toggleEditMode() {
        isEditMode = !isEditMode;
        updateEditMode();
    }

    /**
     * Public, unlike toggleEditMode, and always ends in the read-only layout.
     */
    public void hideEditMode() {
        isEditMode = false;
        updateEditMode();
    }

    /**
     * Exactly one of the two layouts is visible at a time. GONE also frees the hidden layout's
     * space.
     */
    private void updateEditMode() {
        mNormalLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        mEditLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }
}
