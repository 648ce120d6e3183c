/*
 * Records a calorie entry with protein, carb and fat amounts, and shows the current data's calorie
 * entries under running daily totals. On save, the four text fields are parsed and a
 * UserData.Calories stamped in epoch seconds is passed to UserDataModel.saveCalories while a
 * progress dialog is shown. The save delegate and a broadcast receiver only post message codes to
 * UIHandler, and UIHandler alone changes the views: it refreshes the list and totals, hides the
 * dialog, resets the form or shows an alert. The receiver is registered in onCreate and
 * unregistered in onDestroy, so broadcasts are only handled while the activity exists.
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
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.activity.trends.listview.CaloriesListAdapter;
import com.WelvoLin.DietTrackerAndroid.activity.trends.listview.CaloriesListItem;
import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;

public class CaloriesActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * The message codes UIHandler switches on; the delegate callbacks and the receiver send only
	 * these codes.
	 */
	public static final int RELOAD_LIST = 1001;
	public static final int EDIT_BEGIN = 1002;
	public static final int EDIT_ENDED = 1003;
	public static final int DISMISS_PROGRESS = 1004;
	public static final int DATABASE_ERROR = 1005;
	public static final int WRONG_INPUT = 1006;
	
	private LinearLayout backButton;
	private Button button_save;
	
	private LinearLayout addLayout;
	private EditText calories_value;
	private EditText protein_value;
	private EditText carbs_value;
	private EditText fats_value;
	
	private TextView list_date;
	private ListView calories_list;
	private TextView calories_total;
	private TextView protein_total;
	private TextView carbs_total;
	private TextView fat_total;
	private CaloriesListAdapter adapter;
	
	/**
	 * A no-argument Handler built during field setup is bound to the looper of the thread that
	 * constructs the activity, so the view updates it makes run on that thread even when a save
	 * callback arrives on another thread.
	 */
	private UIHandler uiHandler = new UIHandler();
	/**
	 * A new dialog is made on every save; DISMISS_PROGRESS hides whichever one was made last.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * The shared model whose curData.calories list backs the adapter and whose curData getters
	 * supply the header totals.
	 */
	private UserDataModel dataModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trends_calories);
		
		dataModel = UserDataModel.getInstance();
		initViews();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_RELOAD_LIST);
		filter.addAction(Constants.ACTION_EDIT_BEGIN);
		filter.addAction(Constants.ACTION_EDIT_ENDED);
		// Must stay paired with the unregisterReceiver in onDestroy, or the receiver outlives the
		// activity.
		registerReceiver(this.receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.receiver);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.left_button:
				onBackPressed();
				break;
			case R.id.button_save:
				try {
					// An empty or non-numeric field makes parseDouble throw, which the catch below
					// turns into the wrong-input alert; for example "" fails while "12.5" parses
					// to 12.5.
					final double calories = Double.parseDouble(calories_value.getText().toString());
					final double protein = Double.parseDouble(protein_value.getText().toString());
					final double carbs = Double.parseDouble(carbs_value.getText().toString());
					final double fats = Double.parseDouble(fats_value.getText().toString());
					// Zero is accepted and any negative value is rejected, so "0" calories with
					// "-1" fats still shows the wrong-input alert.
					if (calories >=0 && protein >= 0 && carbs >= 0 && fats >= 0) {
						UserData.Calories newCalorieEntry = new UserData.Calories();
						newCalorieEntry.calories = calories;
						newCalorieEntry.protein = protein;
						newCalorieEntry.carb = carbs;
						newCalorieEntry.fats = fats;
						// Milliseconds are divided down to whole seconds, so 1700000000999 ms
						// becomes 1700000000.
						newCalorieEntry.timestamp = System.currentTimeMillis() / 1000;
						
						progressDialog = new ProgressDialog(CaloriesActivity.this, R.style.ProgressStyle);
						Utils.showProgressDialog(progressDialog);
						
						// This local shadows the field but holds the same singleton instance.
						UserDataModel dataModel = UserDataModel.getInstance();
						dataModel.saveCalories(newCalorieEntry, new UserDataModel.UserDataSaveDelegate() {
							@Override
							public void onDataSaved(UserData data) {
								// The three messages are handled in the order sent: the list and
								// totals refresh first, then the dialog closes, then the form is
								// cleared.
								uiHandler.sendEmptyMessage(RELOAD_LIST);
								uiHandler.sendEmptyMessage(DISMISS_PROGRESS);
								uiHandler.sendEmptyMessage(EDIT_ENDED);
							}
							
							@Override
							public void onDataSaveFailed() {
								// The dialog is hidden before the error alert appears, so the two
								// never show together.
								uiHandler.sendEmptyMessage(DISMISS_PROGRESS);
								uiHandler.sendEmptyMessage(DATABASE_ERROR);
							}
						});
					} else {
						uiHandler.sendEmptyMessage(WRONG_INPUT);
					}
				} catch (Exception e) {
					uiHandler.sendEmptyMessage(WRONG_INPUT);
				}
				break;
		}
	}
	
	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.left_button);
		button_save = (Button) findViewById(R.id.button_save);
		
		addLayout = (LinearLayout) findViewById(R.id.add_layout);
		calories_value = (EditText) findViewById(R.id.calories_value);
		protein_value = (EditText) findViewById(R.id.protein_value);
		carbs_value = (EditText) findViewById(R.id.carbs_value);
		fats_value = (EditText) findViewById(R.id.fats_value);
		
		
		list_date = (TextView) findViewById(R.id.list_date);
		list_date.setText(Utils.getShortDateForDisplay(System.currentTimeMillis()));
		calories_total = (TextView) findViewById(R.id.calories_total);
		protein_total = (TextView) findViewById(R.id.protein_total);
		carbs_total = (TextView) findViewById(R.id.carbs_total);
		fat_total = (TextView) findViewById(R.id.fat_total);
		
		backButton.setOnClickListener(this);
		button_save.setOnClickListener(this);
		
		calories_list = (ListView) findViewById(R.id.calories_list);
		
		// The adapter starts with the model's current list; the handler later passes it the list
		// again through changeData before notifying.
		adapter = new CaloriesListAdapter(this, 0, dataModel.curData.calories);
		calories_list.setAdapter(adapter);
		updateHeaderView();
		// This runs after the adapter is attached, so it works from the rows just bound.
		Utils.setListViewHeightBasedOnChildren(calories_list);
	}
	
	/**
	 * Each total comes from a curData daily getter and is formatted by Utils.getFloatString.
	 */
	private void updateHeaderView() {
		calories_total.setText(Utils.getFloatString(dataModel.curData.getDailyTotalCalories()));
		protein_total.setText(Utils.getFloatString(dataModel.curData.getDailyTotalProtein()));
		carbs_total.setText(Utils.getFloatString(dataModel.curData.getDailyTotalCarb()));
		fat_total.setText(Utils.getFloatString(dataModel.curData.getDailyTotalFats()));
	}
	
	/**
	 * getChildAt counts only the rows currently laid out, so editIndex is matched against each
	 * row's list position, its child index plus the first visible position; when the broadcast
	 * carried no index it is -1, which matches no row and takes every row out of edit mode.
	 */
	private void hideItemEditMode(int editIndex) {
		for (int i = 0; i < calories_list.getChildCount(); i++) {
			CaloriesListItem item = (CaloriesListItem) calories_list.getChildAt(i);
			if (i + calories_list.getFirstVisiblePosition() != editIndex) {
				item.hideEditMode();
			}
		}
		// The list height is then recomputed, passing the edited row's index and a dimension
		// resource for that row.
		Utils.setListViewHeightBasedOnChildren(calories_list, editIndex, getResources().getDimensionPixelSize(R.dimen._352sdp));
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each known action becomes one handler message; only edit_begin carries data, the row
			// index in arg1.
			if (intent != null && intent.getAction().equals(Constants.ACTION_RELOAD_LIST)) {
				uiHandler.sendEmptyMessage(RELOAD_LIST);
			} else if (intent != null && intent.getAction().equals(Constants.ACTION_EDIT_BEGIN)) {
				int editIndex = intent.getIntExtra(Constants.EXTRA_EDIT_INDEX, -1);
				uiHandler.sendMessage(uiHandler.obtainMessage(EDIT_BEGIN, editIndex, 0));
			} else if (intent != null && intent.getAction().equals(Constants.ACTION_EDIT_ENDED)) {
				uiHandler.sendEmptyMessage(EDIT_ENDED);
			}
		}
	};
	
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case RELOAD_LIST:
					adapter.changeData(dataModel.curData.calories);
					adapter.notifyDataSetChanged();
					updateHeaderView();
					Utils.setListViewHeightBasedOnChildren(calories_list);
					break;
				case EDIT_BEGIN:
					// The add form is hidden while a row is being edited.
					addLayout.setVisibility(View.GONE);
					hideItemEditMode(msg.arg1);
					break;
				case EDIT_ENDED:
					// Ending an edit shows the add form again, reloads the rows and totals from
					// curData, and empties the four input fields.
					addLayout.setVisibility(View.VISIBLE);
					adapter.changeData(dataModel.curData.calories);
					adapter.notifyDataSetChanged();
					updateHeaderView();
					Utils.setListViewHeightBasedOnChildren(calories_list);
					calories_value.setText("");
					protein_value.setText("");
					carbs_value.setText("");
					fats_value.setText("");
					break;
				case DISMISS_PROGRESS:
					Utils.hideProgressDialog(progressDialog);
					break;
				case DATABASE_ERROR:
					AlertDialog.Builder builderInvalid = new AlertDialog.Builder(CaloriesActivity.this)
							.setTitle(R.string.database_failure)
							.setPositiveButton(android.R.string.ok, null);
					builderInvalid.create().show();
					break;
				case WRONG_INPUT:
					AlertDialog.Builder builderWrongInput = new AlertDialog.Builder(CaloriesActivity.this)
							.setTitle(R.string.wrong_input)
							.setPositiveButton(android.R.string.ok, null);
					builderWrongInput.create().show();
					break;
			}
		}
	}
}
