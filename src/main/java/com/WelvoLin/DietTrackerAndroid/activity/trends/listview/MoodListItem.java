/*
 * A list row that shows one mood entry and lets the user change it in place. bindView stores the
 * entry, looks up and wires the child views, then shows either the read-only layout or the edit
 * layout according to isEditMode. In edit mode, six tiles write a score from 1 to 6 straight into
 * the bound entry and recolour the tiles. The save button hands the entry to UserDataModel; on
 * success it posts back to the view to leave edit mode and broadcast ACTION_EDIT_ENDED. The edit
 * button flips the mode and broadcasts ACTION_EDIT_BEGIN with the row's index.
 */
package com.WelvoLin.DietTrackerAndroid.activity.trends.listview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;

public class MoodListItem extends RelativeLayout implements View.OnClickListener {
    private TextView mood;
    private TextView mDate;
    private ImageView mEditBtn;
    private Button mSaveBtn;
    private ImageView mood_icon;
    private RelativeLayout mNormalLayout;
    private RelativeLayout mEditLayout;
    private Context mContext;
    private UserData.Mood mData;
    /**
     * Row position sent with the edit-begin broadcast; it stays -1 unless the row's owner sets it.
     */
    public int index = -1;

    /**
     * Chooses which of the two layouts is visible; it survives rebinding the same entry and is
     * cleared when a different entry is bound.
     */
    private boolean isEditMode = false;

    private LinearLayout mood_bad;
    private LinearLayout mood_so_so;
    private LinearLayout mood_unsure;
    private LinearLayout mood_good;
    private LinearLayout mood_great;
    private LinearLayout mood_awesome;
    private TextView mood_bad_text;
    private TextView mood_so_so_text;
    private TextView mood_unsure_text;
    private TextView mood_good_text;
    private TextView mood_great_text;
    private TextView mood_awesome_text;

    /**
     * A new dialog is created on each save, and the callbacks hide whichever dialog this field
     * holds when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * Every constructor keeps the context, which later supplies resources, dialogs and broadcasts.
     */
    public MoodListItem(Context context) {
        super(context);
        mContext = context;
    }

    public MoodListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MoodListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Runs on every bindView, so the child views are looked up again and their listeners replaced
     * each time. Every view field stays null until this has run once.
     */
    private void initViews() {
        mNormalLayout = (RelativeLayout) findViewById(R.id.normal_view);
        mood = (TextView) findViewById(R.id.mood);
        mDate = (TextView) findViewById(R.id.date_collected);

        mEditLayout = (RelativeLayout) findViewById(R.id.edit_view);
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
        // The row itself handles the six tile clicks in onClick.
        mood_bad.setOnClickListener(this);
        mood_so_so.setOnClickListener(this);
        mood_unsure.setOnClickListener(this);
        mood_good.setOnClickListener(this);
        mood_great.setOnClickListener(this);
        mood_awesome.setOnClickListener(this);

        mood_icon = (ImageView) findViewById(R.id.mood_icon);

        mSaveBtn = (Button) findViewById(R.id.button_save);
        mSaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a positive score is saved. Anything else shows the wrong-input alert and
                // leaves edit mode open.
                if (mData.mood > 0.0) {
                    progressDialog = new ProgressDialog(mContext, R.style.ProgressStyle);
                    Utils.showProgressDialog(progressDialog);

                    // The tiles already changed mData in place, so the entry passed here holds the
                    // picked score. On failure edit mode stays open and that score stays in the
                    // entry.
                    UserDataModel.getInstance().saveMood(mData, new UserDataModel.UserDataSaveDelegate() {
                        @Override
                        public void onDataSaved(final UserData data) {
                            // Posting to this view runs the dialog and layout changes on the
                            // thread that owns the view, whatever thread the delegate is called
                            // on.
                            MoodListItem.this.post(new Runnable() {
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
                            MoodListItem.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.hideProgressDialog(progressDialog);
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
     * initViews must run before updateEditMode, updateTiles and the text setters, because they use
     * the fields it fills.
     */
    public void bindView(UserData.Mood data) {
        // a view reused for another entry leaves the edit mode of the one before
        if (data != mData) isEditMode = false;
        mData = data;

        initViews();
        updateEditMode();
        updateTiles();

        mood.setText(UserData.getMoodString(mContext, mData));
        // The icon is chosen from the numeric score alone, while the label above is built from the
        // whole entry.
        mood_icon.setImageResource(UserData.getMoodIcon(mContext, mData.mood));
        // The timestamp is multiplied by 1000L, so it is read as seconds and widened to long
        // milliseconds before formatting. For example, 5 becomes 5000.
        mDate.setText(Utils.getDateForDisplay(mData.timestamp * 1000L));
    }

    /**
     * Clears all six highlights, then colours the first tile whose upper bound the score does not
     * exceed. A score of 1 highlights bad, 2.5 highlights unsure, 0 or below also highlights bad,
     * and anything above 5 highlights awesome.
     */
    private void updateTiles() {

        double moodNum = mData.mood;
        deactivateTiles();

        if (moodNum <= 1) {
            mood_bad_text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else if (moodNum <= 2) {
            mood_so_so_text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else if (moodNum <= 3) {
            mood_unsure_text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else if (moodNum <= 4) {
            mood_good_text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else if (moodNum <= 5) {
            mood_great_text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            mood_awesome_text.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        }

    }

    /**
     * Resets every tile label to the dark default so that only the tile chosen by updateTiles
     * stays highlighted.
     */
    private void deactivateTiles() {
        mood_bad_text.setTextColor(mContext.getResources().getColor(android.R.color.background_dark));
        mood_so_so_text.setTextColor(mContext.getResources().getColor(android.R.color.background_dark));
        mood_unsure_text.setTextColor(mContext.getResources().getColor(android.R.color.background_dark));
        mood_good_text.setTextColor(mContext.getResources().getColor(android.R.color.background_dark));
        mood_great_text.setTextColor(mContext.getResources().getColor(android.R.color.background_dark));
        mood_awesome_text.setTextColor(mContext.getResources().getColor(android.R.color.background_dark));
    }

    private void toggleEditMode() {
        isEditMode = !isEditMode;
        updateEditMode();
    }

    /**
     * Unlike toggleEditMode this is public and always ends in the read-only layout, whatever the
     * current state.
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

    /**
     * A tile click writes an integer score from 1 to 6 into the bound entry immediately, whether
     * or not save is pressed later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mood_bad: {
                mData.mood = 1;
                updateTiles();
                break;
            }
            case R.id.mood_so_so: {
                mData.mood = 2;
                updateTiles();
                break;
            }
            case R.id.mood_unsure: {
                mData.mood = 3;
                updateTiles();
                break;
            }
            case R.id.mood_good: {
                mData.mood = 4;
                updateTiles();
                break;
            }
            case R.id.mood_great: {
                mData.mood = 5;
                updateTiles();
                break;
            }
            case R.id.mood_awesome: {
                mData.mood = 6;
                updateTiles();
                break;
            }
            // Only the six tiles register this listener in initViews.
            default:
                break;
        }
    }
}
