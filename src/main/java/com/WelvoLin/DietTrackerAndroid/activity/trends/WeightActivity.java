/*
 * Shows the user's weight entries in a list with their average, and lets the user add a new entry
 * whose unit is set by a pounds radio button. Broadcasts and save callbacks never touch views
 * directly. Both send message codes to UIHandler, whose handleMessage does all list refreshes,
 * layout changes and dialogs. Row editing is coordinated by broadcast: EDIT_BEGIN hides the add
 * form and closes other rows' edit modes, and EDIT_ENDED restores the form and reloads from the
 * shared UserDataModel.
 */
package com.WelvoLin.DietTrackerAndroid.activity.trends;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.activity.trends.listview.WeightListAdapter;
import com.WelvoLin.DietTrackerAndroid.activity.trends.listview.WeightListItem;
import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;

public class WeightActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Message codes for UIHandler; the same values arrive from the broadcast receiver, the save
   * callbacks and the invalid-input path.
   */
  public static final int RELOAD_LIST = 1001;
  public static final int EDIT_BEGIN = 1002;
  public static final int EDIT_ENDED = 1003;
  public static final int DISMISS_PROGRESS = 1004;
  public static final int DATABASE_ERROR = 1005;
  public static final int WRONG_INPUT = 1006;

  private LinearLayout backButton;
  private LinearLayout addLayout;
  private EditText weight_value;
  private RadioButton seg_lbs;
  private Button button_save;
  private TextView list_date;
  private TextView weight_average;
  private ListView weight_list;
  private WeightListAdapter adapter;
  private UserDataModel dataModel;
  /**
   * Created with the activity on the main thread, so its messages are handled on that thread and
   * view updates happen there even when the save callbacks run on another thread.
   */
  private UIHandler uiHandler = new UIHandler();
  private ProgressDialog progressDialog;
  /**
   * Turns the three row broadcasts into handler messages instead of changing views inside
   * onReceive.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && intent.getAction().equals(Constants.ACTION_RELOAD_LIST)) {
        uiHandler.sendEmptyMessage(RELOAD_LIST);
      } else if (intent != null && intent.getAction().equals(Constants.ACTION_EDIT_BEGIN)) {
        // Defaults to -1 when the extra is absent, which matches no list position, so
        // hideItemEditMode then closes every visible row.
        int editIndex = intent.getIntExtra(Constants.EXTRA_EDIT_INDEX, -1);
        uiHandler.sendMessage(uiHandler.obtainMessage(EDIT_BEGIN, editIndex, 0));
      } else if (intent != null && intent.getAction().equals(Constants.ACTION_EDIT_ENDED)) {
        uiHandler.sendEmptyMessage(EDIT_ENDED);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trends_weight);
    dataModel = UserDataModel.getInstance();
    initViews();

    IntentFilter filter = new IntentFilter();
    filter.addAction(Constants.ACTION_RELOAD_LIST);
    filter.addAction(Constants.ACTION_EDIT_BEGIN);
    filter.addAction(Constants.ACTION_EDIT_ENDED);
    // Registered here and unregistered in onDestroy, so these broadcasts are heard for the whole
    // life of the activity, including while it is stopped.
    registerReceiver(receiver, filter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate; without it the receiver would leak once the
    // activity is gone.
    unregisterReceiver(receiver);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.left_button:
        onBackPressed();
        break;

      case R.id.button_save:
        boolean isLBS = true;
        if (seg_lbs.isChecked())
          isLBS = true;
        else
          isLBS = false;

        // A result of zero or less counts as bad input and shows the wrong-input dialog instead of
        // saving.
        double weight = Utils.getWeightFromString(weight_value.getText().toString(), isLBS, false);
        if (weight > 0) {
          UserData.Weight weightData = new UserData.Weight();
          // Stored in whole seconds, so a clock reading of 5999 ms becomes 5.
          weightData.timestamp = System.currentTimeMillis() / 1000;
          weightData.weight = weight;

          // A new dialog is made for each save and kept in the field, so DISMISS_PROGRESS hides
          // the one shown for this save.
          progressDialog = new ProgressDialog(this, R.style.ProgressStyle);
          Utils.showProgressDialog(progressDialog);

          UserDataModel.getInstance().saveWeight(weightData, new UserDataModel.UserDataSaveDelegate() {
            @Override
            public void onDataSaved(UserData data) {
              // Messages are handled in the order sent: first the list and average are refreshed,
              // then the progress dialog closes, then EDIT_ENDED shows the add form again,
              // refreshes once more and clears the input field.
              uiHandler.sendEmptyMessage(RELOAD_LIST);
              uiHandler.sendEmptyMessage(DISMISS_PROGRESS);
              uiHandler.sendEmptyMessage(EDIT_ENDED);
            }

            @Override
            public void onDataSaveFailed() {
              // On failure the typed value stays in the field, so the user can retry after the
              // error dialog.
              uiHandler.sendEmptyMessage(DISMISS_PROGRESS);
              uiHandler.sendEmptyMessage(DATABASE_ERROR);
            }
          });
        }
        else {
          uiHandler.sendEmptyMessage(WRONG_INPUT);
        }

        break;
    }
  }

  /**
   * Binds the views, checks the pounds button by default, shows today's short date, and hands the
   * adapter the model's current weight list, which the adapter keeps as is.
   */
  private void initViews() {
    backButton = (LinearLayout)findViewById(R.id.left_button);
    addLayout = (LinearLayout)findViewById(R.id.add_layout);
    weight_value = (EditText)findViewById(R.id.weight_value);
    seg_lbs = (RadioButton)findViewById(R.id.seg_lbs);
    seg_lbs.setChecked(true);
    button_save = (Button)findViewById(R.id.button_save);
    list_date = (TextView)findViewById(R.id.list_date);
    list_date.setText(Utils.getShortDateForDisplay(System.currentTimeMillis()));
    weight_average = (TextView)findViewById(R.id.weight_average);

    backButton.setOnClickListener(this);
    button_save.setOnClickListener(this);

    weight_list = (ListView)findViewById(R.id.weight_list);
    adapter = new WeightListAdapter(this, 0, dataModel.curData.weight);
    weight_list.setAdapter(adapter);
    weight_average.setText(dataModel.curData.getWeightAverageString());
  }

  /**
   * Closes edit mode on every visible row except the one at exceptionIndex. Children are only the
   * rows on screen, so child i is list position i plus the first visible position: with first
   * visible 5 and exceptionIndex 7, child 2 stays open. Each child is cast to WeightListItem, so
   * the adapter's rows must be of that type.
   */
  private void hideItemEditMode(int exceptionIndex) {
    for (int i = 0; i < weight_list.getChildCount(); i++) {
      WeightListItem item = (WeightListItem) weight_list.getChildAt(i);
      if (i + weight_list.getFirstVisiblePosition() != exceptionIndex)
        item.hideEditMode();
    }
  }

  private class UIHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // The adapter's list is reset from the model before notifying, so a weight list the model
        // has replaced with a new instance is also picked up.
        case RELOAD_LIST:
          adapter.changeData(dataModel.curData.weight);
          adapter.notifyDataSetChanged();
          weight_average.setText(dataModel.curData.getWeightAverageString());
          break;
        case EDIT_BEGIN:
          // While a row is edited the add form is hidden, and any other visible row in edit mode
          // is closed.
          addLayout.setVisibility(View.GONE);
          hideItemEditMode(msg.arg1);
          break;
        case EDIT_ENDED:
          addLayout.setVisibility(View.VISIBLE);
          adapter.changeData(dataModel.curData.weight);
          adapter.notifyDataSetChanged();
          weight_average.setText(dataModel.curData.getWeightAverageString());
          weight_value.setText("");
          break;
        case DISMISS_PROGRESS:
          Utils.hideProgressDialog(progressDialog);
          break;
        case DATABASE_ERROR:
          new AlertDialog.Builder(WeightActivity.this)
              .setTitle(R.string.database_failure)
              .setPositiveButton(android.R.string.ok, null)
              .create().show();
          break;
        case WRONG_INPUT:
          new AlertDialog.Builder(WeightActivity.this)
              .setTitle(R.string.wrong_input)
              .setPositiveButton(android.R.string.ok, null)
              .create().show();
          break;
      }
    }
  }
}
