/*
 * One row of the calories list, which switches between a read-only summary of calories, protein,
 * carbs and fats with a date, and an edit form for the same four values. The adapter sets index
 * and calls bindView, which finds the child views, reattaches the button listeners and fills both
 * layouts from the bound entry. Pressing edit opens the form and broadcasts the row's index.
 * Saving validates the four numbers, writes them into the entry and saves it through
 * UserDataModel; on success it closes the form and broadcasts that editing ended.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;

public class CaloriesListItem extends RelativeLayout {
  private Context mContext;
  /**
   * List position set by the adapter before each bind; -1 until the first bind.
   */
  public int index = -1;

  private ProgressDialog progressDialog;

  private RelativeLayout mNormalLayout;
  private TextView calories_total;
  private TextView protein_total;
  private TextView carbs_total;
  private TextView fat_total;
  private TextView mDate;

  private RelativeLayout mEditLayout;
  private EditText calories_value;
  private EditText protein_value;
  private EditText carbs_value;
  private EditText fats_value;

  private ImageView mEditBtn;
  private Button mSaveBtn;

  /**
   * The entry shown; saving writes the new values into this same object before handing it to the
   * model.
   */
  private UserData.Calories mData;
  /**
   * True while the edit form is shown. It is kept across binds of the same entry, so a refresh
   * after notifyDataSetChanged leaves an open form open.
   */
  private boolean isEditMode = false;

  public CaloriesListItem(Context context) {
    super(context);
    mContext = context;
  }

  public CaloriesListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public CaloriesListItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
  }

  /**
   * Looks up children and attaches listeners. It runs on every bindView, and setOnClickListener
   * replaces the previous listener rather than adding another.
   */
  private void initViews() {
    mNormalLayout = (RelativeLayout)findViewById(R.id.normal_view);
    calories_total = (TextView)findViewById(R.id.calories_total);
    protein_total = (TextView)findViewById(R.id.protein_total);
    carbs_total = (TextView)findViewById(R.id.carbs_total);
    fat_total = (TextView)findViewById(R.id.fat_total);
    mDate = (TextView)findViewById(R.id.date_collected);

    mEditLayout = (RelativeLayout)findViewById(R.id.edit_view);
    calories_value = (EditText)findViewById(R.id.calories_value);
    protein_value = (EditText)findViewById(R.id.protein_value);
    carbs_value = (EditText)findViewById(R.id.carbs_value);
    fats_value = (EditText)findViewById(R.id.fats_value);

    mSaveBtn = (Button)findViewById(R.id.button_save);
    mSaveBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A field that is empty or not a number makes parseDouble throw, which leads to the catch
        // and the wrong-input dialog. NaN parses but fails the check below. Zero is accepted:
        // values 0, 10, 5, 2 pass, while -1 in any field does not.
        try {
          double calories = Double.parseDouble(calories_value.getText().toString());
          double protein = Double.parseDouble(protein_value.getText().toString());
          double carb = Double.parseDouble(carbs_value.getText().toString());
          double fats = Double.parseDouble(fats_value.getText().toString());

          if (calories >= 0 && protein >= 0 && carb >= 0 && fats >= 0) {
            mData.calories = calories;
            mData.protein = protein;
            mData.carb = carb;
            mData.fats = fats;

            progressDialog = new ProgressDialog(mContext, R.style.ProgressStyle);
            Utils.showProgressDialog(progressDialog);

            // The save callbacks may run off the main thread, so each one hands its view work to
            // post, which runs it on this view's thread.
            UserDataModel.getInstance().saveCalories(mData, new UserDataModel.UserDataSaveDelegate() {
              @Override
              public void onDataSaved(UserData data) {
                post(new Runnable() {
                  @Override
                  public void run() {
                    Utils.hideProgressDialog(progressDialog);
                    toggleEditMode();
                    // Any receiver for this action, such as WeightActivity's, is told that editing
                    // is over.
                    mContext.sendBroadcast(new Intent(Constants.ACTION_EDIT_ENDED));
                  }
                });
              }

              @Override
              public void onDataSaveFailed() {
                post(new Runnable() {
                  @Override
                  public void run() {
                    Utils.hideProgressDialog(progressDialog);
                    new AlertDialog.Builder(mContext)
                        .setTitle(R.string.database_failure)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();
                  }
                });
              }
            });
          }
          else {
            new AlertDialog.Builder(mContext)
                .setTitle(R.string.wrong_input)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
          }
        }
        catch (Exception e) {
          new AlertDialog.Builder(mContext)
              .setTitle(R.string.wrong_input)
              .setPositiveButton(android.R.string.ok, null)
              .create().show();
        }
      }
    });

    mEditBtn = (ImageView)findViewById(R.id.edit);
    mEditBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleEditMode();

        Intent intent = new Intent(Constants.ACTION_EDIT_BEGIN);
        // The broadcast carries index so a receiver such as WeightActivity's can close every other
        // visible row and leave this one open.
        intent.putExtra(Constants.EXTRA_EDIT_INDEX, index);
        mContext.sendBroadcast(intent);
      }
    });
  }

  public void bindView(UserData.Calories data) {
    // a view reused for another entry leaves the edit mode of the one before
    if (data != mData) isEditMode = false;
    mData = data;

    // initViews must run before updateEditMode and the setText calls, which use the views it looks
    // up.
    initViews();
    updateEditMode();

    calories_total.setText(Utils.getFloatString(mData.calories));
    // The edit fields are refilled from the entry on every bind, so unsaved typing is dropped when
    // the row is rebound.
    calories_value.setText(Utils.getFloatString(mData.calories));
    protein_total.setText(Utils.getFloatString(mData.protein));
    protein_value.setText(Utils.getFloatString(mData.protein));
    carbs_total.setText(Utils.getFloatString(mData.carb));
    carbs_value.setText(Utils.getFloatString(mData.carb));
    fat_total.setText(Utils.getFloatString(mData.fats));
    fats_value.setText(Utils.getFloatString(mData.fats));
    // timestamp is in seconds and the formatter is given milliseconds, so 1500 becomes 1500000.
    mDate.setText(Utils.getDateForDisplay(mData.timestamp * 1000));
  }

  private void toggleEditMode() {
    isEditMode = !isEditMode;
    updateEditMode();
  }

  /**
   * Closes this row's form without changing its data or sending a broadcast; the activity's
   * hideItemEditMode calls the same-named method on its rows.
   */
  public void hideEditMode() {
    isEditMode = false;
    updateEditMode();
  }

  /**
   * Keeps exactly one of the two layouts visible.
   */
  private void updateEditMode() {
    mNormalLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
    mEditLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
  }
}
