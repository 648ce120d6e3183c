/*
 * Records a mood score from 1 to 6 and lists the current data's mood entries under their average.
 * Six tiles set mood_choice and updateTiles highlights the matching label; save stamps a
 * UserData.Mood with that score and the time in epoch seconds and passes it to
 * UserDataModel.saveMood behind a progress dialog. The save delegate and a broadcast receiver only
 * post message codes to UIHandler, which alone refreshes the list and the average header, hides
 * the dialog or shows an alert. The receiver is registered in onCreate and unregistered in
 * onDestroy.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.activity.trends.listview.MoodListAdapter;
import com.WelvoLin.DietTrackerAndroid.activity.trends.listview.MoodListItem;
import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;

public class MoodActivity extends AppCompatActivity implements View.OnClickListener{
	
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
	private LinearLayout mood_bad;
	private TextView mood_bad_text;
	private LinearLayout mood_so_so;
	private TextView mood_so_so_text;
	private LinearLayout mood_unsure;
	private TextView mood_unsure_text;
	private LinearLayout mood_good;
	private TextView mood_good_text;
	private LinearLayout mood_great;
	private TextView mood_great_text;
	private LinearLayout mood_awesome;
	private TextView mood_awesome_text;
	
	private TextView list_date;
	private TextView mood_average;
	private ListView mood_list;
	private MoodListAdapter adapter;
	private RelativeLayout titleHeader;
	
	/**
	 * Bound at construction to the creating thread's looper, so list, header and dialog changes
	 * from save callbacks run on that thread.
	 */
	private UIHandler uiHandler = new UIHandler();
	/**
	 * Replaced on each save; DISMISS_PROGRESS hides the most recent one.
	 */
	private ProgressDialog progressDialog;
	
	private UserDataModel dataModel;
	
	/**
	 * The selected score: tile clicks set it to 1 through 6, and it starts at 4, which a save uses
	 * if no tile was tapped.
	 */
	private int mood_choice = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trends_mood);
		
		dataModel = UserDataModel.getInstance();
		initViews();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_RELOAD_LIST);
		filter.addAction(Constants.ACTION_EDIT_BEGIN);
		filter.addAction(Constants.ACTION_EDIT_ENDED);
		// Must stay paired with the unregisterReceiver in onDestroy.
		registerReceiver(this.receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.receiver);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_button:
				onBackPressed();
				break;
			case R.id.mood_bad:
				// Each tile sets its score and repaints all six labels so only the chosen one is
				// highlighted.
				mood_choice = 1;
				updateTiles();
				break;
			case R.id.mood_so_so:
				mood_choice = 2;
				updateTiles();
				break;
			case R.id.mood_unsure:
				mood_choice = 3;
				updateTiles();
				break;
			case R.id.mood_good:
				mood_choice = 4;
				updateTiles();
				break;
			case R.id.mood_great:
				mood_choice = 5;
				updateTiles();
				break;
			case R.id.mood_awesome:
				mood_choice = 6;
				updateTiles();
				break;
			case R.id.button_save:
				// A save needs a positive choice; otherwise the wrong-input alert is shown and
				// nothing is saved.
				if (mood_choice > 0) {
					progressDialog = new ProgressDialog(MoodActivity.this, R.style.ProgressStyle);
					Utils.showProgressDialog(progressDialog);
					UserData.Mood newMood = new UserData.Mood();
					newMood.mood = mood_choice;
					// Milliseconds are cut to whole seconds, so 1700000000999 ms becomes
					// 1700000000.
					newMood.timestamp = System.currentTimeMillis() / 1000;
					UserDataModel dataModel = UserDataModel.getInstance();
					dataModel.saveMood(newMood, new UserDataModel.UserDataSaveDelegate() {
						@Override
						public void onDataSaved(UserData data) {
							// Handled in send order: the list and average refresh, the dialog
							// closes, then the add form is shown again.
							uiHandler.sendEmptyMessage(RELOAD_LIST);
							uiHandler.sendEmptyMessage(DISMISS_PROGRESS);
							uiHandler.sendEmptyMessage(EDIT_ENDED);
						}
						
						@Override
						public void onDataSaveFailed() {
							// The dialog is hidden before the database alert appears.
							uiHandler.sendEmptyMessage(DISMISS_PROGRESS);
							uiHandler.sendEmptyMessage(DATABASE_ERROR);
						}
					});
				} else {
					uiHandler.sendEmptyMessage(WRONG_INPUT);
				}
				break;
		}
	}
	
	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.left_button);
		
		addLayout = (LinearLayout) findViewById(R.id.add_layout);
		mood_bad = (LinearLayout) findViewById(R.id.mood_bad);
		mood_bad_text = (TextView) findViewById(R.id.mood_bad_text);
		mood_so_so = (LinearLayout) findViewById(R.id.mood_so_so);
		mood_so_so_text = (TextView) findViewById(R.id.mood_so_so_text);
		mood_unsure = (LinearLayout) findViewById(R.id.mood_unsure);
		mood_unsure_text = (TextView) findViewById(R.id.mood_unsure_text);
		mood_good = (LinearLayout) findViewById(R.id.mood_good);
		mood_good_text = (TextView) findViewById(R.id.mood_good_text);
		mood_great = (LinearLayout) findViewById(R.id.mood_great);
		mood_great_text = (TextView) findViewById(R.id.mood_great_text);
		mood_awesome = (LinearLayout) findViewById(R.id.mood_awesome);
		mood_awesome_text = (TextView) findViewById(R.id.mood_awesome_text);
		
		mood_bad.setOnClickListener(this);
		mood_so_so.setOnClickListener(this);
		mood_unsure.setOnClickListener(this);
		mood_good.setOnClickListener(this);
		mood_great.setOnClickListener(this);
		mood_awesome.setOnClickListener(this);
		
		button_save = (Button) findViewById(R.id.button_save);
		
		list_date = (TextView) findViewById(R.id.list_date);
		list_date.setText(Utils.getShortDateForDisplay(System.currentTimeMillis()));
		mood_average = (TextView) findViewById(R.id.mood_average);
		
		backButton.setOnClickListener(this);
		button_save.setOnClickListener(this);
		
		mood_list = (ListView) findViewById(R.id.mood_list);
		
		// The adapter starts with the model's current mood list; the handler later passes it the
		// list again through changeData.
		adapter = new MoodListAdapter(this, 0, dataModel.curData.mood);
		mood_list.setAdapter(adapter);
		
		titleHeader = (RelativeLayout) findViewById(R.id.titleHeader);
		// The header with the average is shown only when at least one mood entry exists; with none
		// it is removed from layout with GONE, and the average is not computed.
		if (dataModel.curData.mood.size() > 0) {
			titleHeader.setVisibility(View.VISIBLE);
			mood_average.setText(dataModel.curData.getMoodAverageString(MoodActivity.this));
		} else {
			titleHeader.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Every laid-out row except editIndex leaves edit mode; getChildAt counts visible rows only, so
	 * a row's list position is its child index plus the first visible position, and a missing
	 * index arrives as -1, which matches no row.
	 */
	private void hideItemEditMode(int editIndex) {
		for (int i = 0; i < mood_list.getChildCount(); i++) {
			MoodListItem item = (MoodListItem) mood_list.getChildAt(i);
			if (i + mood_list.getFirstVisiblePosition() != editIndex) {
				item.hideEditMode();
			}
		}
	}
	
	private void updateTiles() {
		// The choice is compared against rising thresholds; for example 3 fails <= 1 and <= 2 and
		// matches <= 3, highlighting the unsure label, while any value above 5 falls through to
		// awesome.
		double mood = mood_choice;
		// All labels are reset first so the earlier highlight is cleared before one label is
		// colored.
		deactivateTiles();
		if (mood <= 1) {
			mood_bad_text.setTextColor(getResources().getColor(R.color.colorPrimary));
		} else if (mood <=2){
			mood_so_so_text.setTextColor(getResources().getColor(R.color.colorPrimary));
		} else if (mood <= 3) {
			mood_unsure_text.setTextColor(getResources().getColor(R.color.colorPrimary));
		} else if (mood <= 4) {
			mood_good_text.setTextColor(getResources().getColor(R.color.colorPrimary));
		} else if (mood <= 5) {
			mood_great_text.setTextColor(getResources().getColor(R.color.colorPrimary));
		} else {
			mood_awesome_text.setTextColor(getResources().getColor(R.color.colorPrimary));
		}
	}
	
	private void deactivateTiles() {
		// Every label goes back to the platform's background_dark color, which is the unselected
		// look.
		mood_bad_text.setTextColor(getResources().getColor(android.R.color.background_dark));
		mood_so_so_text.setTextColor(getResources().getColor(android.R.color.background_dark));
		mood_unsure_text.setTextColor(getResources().getColor(android.R.color.background_dark));
		mood_good_text.setTextColor(getResources().getColor(android.R.color.background_dark));
		mood_great_text.setTextColor(getResources().getColor(android.R.color.background_dark));
		mood_awesome_text.setTextColor(getResources().getColor(android.R.color.background_dark));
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
					// Reloads the rows from curData and applies the same header rule as initViews:
					// show and fill the average when entries exist, hide it when the list is
					// empty.
					adapter.changeData(dataModel.curData.mood);
					adapter.notifyDataSetChanged();
					if (dataModel.curData.mood.size() > 0) {
						titleHeader.setVisibility(View.VISIBLE);
						mood_average.setText(dataModel.curData.getMoodAverageString(MoodActivity.this));
					} else {
						titleHeader.setVisibility(View.GONE);
					}
					break;
				case EDIT_BEGIN:
					// The add form is hidden while a row is being edited.
					addLayout.setVisibility(View.GONE);
					hideItemEditMode(msg.arg1);
					break;
				case EDIT_ENDED:
					// Ending an edit shows the add form and refreshes rows and header; mood_choice
					// is kept, so the last highlighted tile stays selected for the next save.
					addLayout.setVisibility(View.VISIBLE);
					adapter.changeData(dataModel.curData.mood);
					adapter.notifyDataSetChanged();
					if (dataModel.curData.mood.size() > 0) {
						titleHeader.setVisibility(View.VISIBLE);
						mood_average.setText(dataModel.curData.getMoodAverageString(MoodActivity.this));
					} else {
						titleHeader.setVisibility(View.GONE);
					}
					break;
				case DISMISS_PROGRESS:
					// Hides the dialog made by the latest save.
					Utils.hideProgressDialog(progressDialog);
					break;
				case DATABASE_ERROR:
					AlertDialog.Builder builderInvalid = new AlertDialog.Builder(MoodActivity.this)
							.setTitle(R.string.database_failure)
							.setPositiveButton(android.R.string.ok, null);
					builderInvalid.create().show();
					break;
				case WRONG_INPUT:
					AlertDialog.Builder builderWrongInput = new AlertDialog.Builder(MoodActivity.this)
							.setTitle(R.string.wrong_input)
							.setPositiveButton(android.R.string.ok, null);
					builderWrongInput.create().show();
					break;
			}
		}
	}
}
