/*
 * Builds a seven-day trends screen for weight, calories, protein, ketone, pH, fat and mood,
 * drawing up to four bars per day for each metric from the shared user data model. onCreateView
 * inflates the layout, wires click listeners and, for a signed-in user with a verified email,
 * subscribes to that user's data; the load callbacks post message codes to UIHandler, which either
 * redraws everything through updateDetails or shows a failure dialog. onResume redraws as well, so
 * the screen is refreshed both on return and on each data push. Clicks either start an entry
 * activity or switch tabs in the host activity. Every update method reads views through rootView
 * and values from dataModel.curData, so none of them may run before onCreateView has set both.
 */
package com.WelvoLin.DietTrackerAndroid.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.activity.FragmentActivity;
import com.WelvoLin.DietTrackerAndroid.activity.trends.CaloriesActivity;
import com.WelvoLin.DietTrackerAndroid.activity.trends.MoodActivity;
import com.WelvoLin.DietTrackerAndroid.activity.trends.WeightActivity;
import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

/**
 * Fragment that shows details on user health
 */

public class TrendsFragment extends Fragment implements View.OnClickListener {


    // db operation
    public static final int RELOAD_DETAILS = 1001;
    // ui response
    public static final int EDIT_BEGIN = 1002;
    public static final int EDIT_ENDED = 1003;
    public static final int DISMISS_PROGRESS = 1004;
    /**
     * Sent from the data load failure callback; UIHandler turns it into an alert dialog titled
     * database_failure.
     */
    public static final int DATABASE_ERROR = 1005;
    /**
     * UIHandler answers this code with an alert dialog titled wrong_input and a single OK button.
     */
    public static final int WRONG_INPUT   = 1006;

    // request code for values input
    public static final int REQUEST_CODE_WEIGHT      = 10001;
    /**
     * Request codes sit in the 10001–10007 range, apart from the 1001–1006 handler message codes,
     * so the two sets cannot be confused.
     */
    public static final int REQUEST_CODE_CALORIES    = 10002;
    public static final int REQUEST_CODE_KETONE = 10003;
    public static final int REQUEST_CODE_PH = 10004;
    public static final int REQUEST_CODE_PROTEIN     = 10005;
    public static final int REQUEST_CODE_FAT         = 10006;
    public static final int REQUEST_CODE_MOOD        = 10007;

    /**
     * Inflated layout from onCreateView; every chart method looks its views up through this
     * reference, so it must be set before any update runs.
     */
    private View   rootView;
    /**
     * Created when the fragment is constructed, so it is bound to the looper of the constructing
     * thread; data callbacks only send message codes here and never touch views themselves.
     */
    private UIHandler uiHandler = new UIHandler();
    /**
     * Shared singleton from UserDataModel.getInstance(); all charts read their values from its
     * curData field.
     */
    private UserDataModel dataModel;
    /**
     * Pixel height of a full bar; each chart maps a value between its metric's MIN and MAX
     * linearly onto 0..chartHeight.
     */
    private int    chartHeight;           // chart height


    ///////////////////////////////////////////////////////////////////////////
    //  Methods overridden from android.support.v4.app.Fragment
    ///////////////////////////////////////////////////////////////////////////


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here; the fragment manager
        // attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_trends, null);
        dataModel = UserDataModel.getInstance();
        // Read before any chart is drawn; getDimensionPixelSize converts the dimension to whole
        // pixels, which the bar height formula multiplies by.
        chartHeight = getResources().getDimensionPixelSize(R.dimen.trends_body_graph_height);

        // Listeners are attached before any data arrives, so the buttons work even when no user is
        // signed in and no subscription is made.
        initButtons();

        // The subscription is made only for a signed-in user whose email is verified; otherwise
        // the screen is drawn only by onResume from whatever curData already holds.
        if (FirebaseAuth.getInstance().getCurrentUser() != null
            && FirebaseAuth.getInstance().getCurrentUser().isEmailVerified()) {
            // observe the current user's data
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

            // Both callbacks just send a message code to uiHandler, so the redraw or the dialog
            // runs on the handler's looper thread instead of inside the callback.
            dataModel.observeData(uid, new UserDataModel.UserDataLoadDelegate() {
                @Override
                public void onDataLoaded(UserData data) {
                    uiHandler.sendEmptyMessage(RELOAD_DETAILS);
                }

                @Override
                public void onDataLoadFailed() {
                    uiHandler.sendEmptyMessage(DATABASE_ERROR);
                }
            });
        }
        // The same view stays in rootView and is used for all later lookups.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume moves the date labels forward with the current day and shows
        // values entered in the activities started from onClick once the user comes back.
        updateDetails();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are not read here; the trends refresh through onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // One intent serves every case; only the branches that call setClass start an activity
        // with it.
        Intent intent = new Intent();
        // Stays null when the host is not the app's FragmentActivity, and in that case the
        // tab-switching clicks below do nothing.
        FragmentActivity activity = null;
        if (getActivity() instanceof FragmentActivity) {
            activity = (FragmentActivity) getActivity();
        }

        // Calories, protein and fat all open CaloriesActivity, weight and mood open their own
        // activities, ketone and pH switch to tab 1, the right button goes to tab 0 and the left
        // button to tab 3.
        switch (view.getId()) {
            case R.id.plus_item_calories:
                intent.setClass(getContext(), CaloriesActivity.class);
                startActivity(intent);
                break;
            case R.id.plus_item_ketone:
                if (activity != null) {
                    activity.goToTab(1);
                }
                break;
            case R.id.plus_item_ph:
                if (activity != null) {
                    activity.goToTab(1);
                }
                break;
            case R.id.plus_item_weight:
                intent.setClass(getContext(), WeightActivity.class);
                startActivity(intent);
                break;
            case R.id.plus_item_mood:
                intent.setClass(getContext(), MoodActivity.class);
                startActivity(intent);
                break;
            // Fat and protein share the calories branch by falling through to it.
            case R.id.plus_item_fat:
            case R.id.plus_item_protein:
                intent.setClass(getContext(), CaloriesActivity.class);
                startActivity(intent);
                break;

            case R.id.right_button:
                if (activity != null) {
                    activity.goToTab(0);
                }
                break;
            case R.id.left_button:
                if (activity != null) {
                    activity.goToTab(3);
                }
                break;
            // Ids not registered in initButtons never reach this listener, so the default branch
            // only guards against unexpected views.
            default:
                break;
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //   Private methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * initialize all listeners
     */
    private void initButtons() {
        // Each id must exist in fragment_trends, or findViewById returns null and
        // setOnClickListener throws a NullPointerException; an id also has an effect only if
        // onClick's switch handles it.
        rootView.findViewById(R.id.plus_item_weight).setOnClickListener(this);
        rootView.findViewById(R.id.plus_item_calories).setOnClickListener(this);
        rootView.findViewById(R.id.plus_item_ketone).setOnClickListener(this);
        rootView.findViewById(R.id.plus_item_ph).setOnClickListener(this);
        rootView.findViewById(R.id.plus_item_protein).setOnClickListener(this);
        rootView.findViewById(R.id.plus_item_fat).setOnClickListener(this);
        rootView.findViewById(R.id.plus_item_mood).setOnClickListener(this);
        rootView.findViewById(R.id.right_button).setOnClickListener(this);
        rootView.findViewById(R.id.left_button).setOnClickListener(this);
    }


    /**
     * update trends details
     */
    private void updateDetails() {
        // 7 days
        updateDateViews();
        // Each chart method dereferences dataModel.curData directly, so curData must already be
        // set when updateDetails runs; apart from the date labels, the charts do not depend on
        // each other's order.
        updateWeightChart();
        updateCaloriesChart();
        updateProteinChart();
        updateKetoneChart();
        updatePhChart();
        updateFatsChart();
        updateMoodChart();
    }

    /**
     * update dates from current date
     */
    private void updateDateViews() {
        // The layout has seven date labels per metric, and index 0..6 maps to labels 1..7, so the
        // array must hold at least seven entries; the chart loops call the same method, so labels
        // and bars line up by day.
        String[] weekStrings = Utils.getWeekDateStrings();
        ((TextView) rootView.findViewById(R.id.trends_date_1_weight)).setText(weekStrings[0]);
        ((TextView) rootView.findViewById(R.id.trends_date_2_weight)).setText(weekStrings[1]);
        ((TextView) rootView.findViewById(R.id.trends_date_3_weight)).setText(weekStrings[2]);
        ((TextView) rootView.findViewById(R.id.trends_date_4_weight)).setText(weekStrings[3]);
        ((TextView) rootView.findViewById(R.id.trends_date_5_weight)).setText(weekStrings[4]);
        ((TextView) rootView.findViewById(R.id.trends_date_6_weight)).setText(weekStrings[5]);
        ((TextView) rootView.findViewById(R.id.trends_date_7_weight)).setText(weekStrings[6]);

        ((TextView) rootView.findViewById(R.id.trends_date_1_calories)).setText(weekStrings[0]);
        ((TextView) rootView.findViewById(R.id.trends_date_2_calories)).setText(weekStrings[1]);
        ((TextView) rootView.findViewById(R.id.trends_date_3_calories)).setText(weekStrings[2]);
        ((TextView) rootView.findViewById(R.id.trends_date_4_calories)).setText(weekStrings[3]);
        ((TextView) rootView.findViewById(R.id.trends_date_5_calories)).setText(weekStrings[4]);
        ((TextView) rootView.findViewById(R.id.trends_date_6_calories)).setText(weekStrings[5]);
        ((TextView) rootView.findViewById(R.id.trends_date_7_calories)).setText(weekStrings[6]);

        ((TextView) rootView.findViewById(R.id.trends_date_1_ketone)).setText(weekStrings[0]);
        ((TextView) rootView.findViewById(R.id.trends_date_2_ketone)).setText(weekStrings[1]);
        ((TextView) rootView.findViewById(R.id.trends_date_3_ketone)).setText(weekStrings[2]);
        ((TextView) rootView.findViewById(R.id.trends_date_4_ketone)).setText(weekStrings[3]);
        ((TextView) rootView.findViewById(R.id.trends_date_5_ketone)).setText(weekStrings[4]);
        ((TextView) rootView.findViewById(R.id.trends_date_6_ketone)).setText(weekStrings[5]);
        ((TextView) rootView.findViewById(R.id.trends_date_7_ketone)).setText(weekStrings[6]);

        ((TextView) rootView.findViewById(R.id.trends_date_1_ph)).setText(weekStrings[0]);
        ((TextView) rootView.findViewById(R.id.trends_date_2_ph)).setText(weekStrings[1]);
        ((TextView) rootView.findViewById(R.id.trends_date_3_ph)).setText(weekStrings[2]);
        ((TextView) rootView.findViewById(R.id.trends_date_4_ph)).setText(weekStrings[3]);
        ((TextView) rootView.findViewById(R.id.trends_date_5_ph)).setText(weekStrings[4]);
        ((TextView) rootView.findViewById(R.id.trends_date_6_ph)).setText(weekStrings[5]);
        ((TextView) rootView.findViewById(R.id.trends_date_7_ph)).setText(weekStrings[6]);

        ((TextView) rootView.findViewById(R.id.trends_date_1_protein)).setText(weekStrings[0]);
        ((TextView) rootView.findViewById(R.id.trends_date_2_protein)).setText(weekStrings[1]);
        ((TextView) rootView.findViewById(R.id.trends_date_3_protein)).setText(weekStrings[2]);
        ((TextView) rootView.findViewById(R.id.trends_date_4_protein)).setText(weekStrings[3]);
        ((TextView) rootView.findViewById(R.id.trends_date_5_protein)).setText(weekStrings[4]);
        ((TextView) rootView.findViewById(R.id.trends_date_6_protein)).setText(weekStrings[5]);
        ((TextView) rootView.findViewById(R.id.trends_date_7_protein)).setText(weekStrings[6]);

        ((TextView) rootView.findViewById(R.id.trends_date_1_fat)).setText(weekStrings[0]);
        ((TextView) rootView.findViewById(R.id.trends_date_2_fat)).setText(weekStrings[1]);
        ((TextView) rootView.findViewById(R.id.trends_date_3_fat)).setText(weekStrings[2]);
        ((TextView) rootView.findViewById(R.id.trends_date_4_fat)).setText(weekStrings[3]);
        ((TextView) rootView.findViewById(R.id.trends_date_5_fat)).setText(weekStrings[4]);
        ((TextView) rootView.findViewById(R.id.trends_date_6_fat)).setText(weekStrings[5]);
        ((TextView) rootView.findViewById(R.id.trends_date_7_fat)).setText(weekStrings[6]);

        ((TextView) rootView.findViewById(R.id.trends_date_1_mood)).setText(weekStrings[0]);
        ((TextView) rootView.findViewById(R.id.trends_date_2_mood)).setText(weekStrings[1]);
        ((TextView) rootView.findViewById(R.id.trends_date_3_mood)).setText(weekStrings[2]);
        ((TextView) rootView.findViewById(R.id.trends_date_4_mood)).setText(weekStrings[3]);
        ((TextView) rootView.findViewById(R.id.trends_date_5_mood)).setText(weekStrings[4]);
        ((TextView) rootView.findViewById(R.id.trends_date_6_mood)).setText(weekStrings[5]);
        ((TextView) rootView.findViewById(R.id.trends_date_7_mood)).setText(weekStrings[6]);
    }


    /**
     * update weight chart and values
     */
    private void updateWeightChart() {
        // Fills the weekly summary, the target, the axis legend, the seven days of bars and the
        // per-day averages for weight.
        double value;
        TextView avgWeekValue = rootView.findViewById(R.id.trends_week_weight);
        TextView avgWeekTarget = rootView.findViewById(R.id.trends_target_weight);

        // The weekly value is truncated by the int cast, for example 72.9 shows as "72"; any
        // exception here, such as from a missing curData, shows "-" instead.
        try {
            value =  dataModel.curData.getWeightWeek();
            avgWeekValue.setText(String.valueOf((int) value));
        } catch (Exception e) {
            avgWeekValue.setText("-");
            e.printStackTrace();
        }

        try {
            // The target comes from the stored profile; if reading it throws, "0" is shown.
            avgWeekTarget.setText(String.valueOf(dataModel.curData.profile.targetWeight));
        } catch (Exception e) {
            avgWeekTarget.setText("0");
            e.printStackTrace();
        }

        TextView chartLegendB = rootView.findViewById(R.id.graph_value_b_weight);
        TextView chartLegendC = rootView.findViewById(R.id.graph_value_c_weight);
        TextView chartLegendT = rootView.findViewById(R.id.graph_value_t_weight);

        // Legend reads bottom, middle and top; the middle is (MAX - MIN) / 2.0 + MIN, so if MIN
        // were 40 and MAX 120 it would show "80.0", and the 2.0 makes it a double with a decimal
        // point.
        chartLegendB.setText(String.valueOf(Constants.WEI_MIN));
        chartLegendC.setText(String.valueOf((Constants.WEI_MAX - Constants.WEI_MIN) / 2.0 + Constants.WEI_MIN));
        chartLegendT.setText(String.valueOf(Constants.WEI_MAX));


        String[] strings = Utils.getWeekDateStrings();
        // Day i uses view ids with the suffix number i + 1, so the first date string feeds the
        // views named with _1_.
        for (int i = 0; i < 7; ++i) {
            String date = strings[i];
            ArrayList<UserData.Weight> weightArrayList = dataModel.curData.getWeightValuesForWeekDay(date);

            // At most four readings per day are drawn; ids are built by name and resolved through
            // Utils.getResId, so i = 2, j = 1 looks up trends_bar_outer_3_2_weight and
            // trends_bar_3_2_weight.
            for (int j = 0; j < 4; ++j) {
                View vOuter = rootView.findViewById(Utils.getResId("trends_bar_outer" + "_" +(i + 1) + "_" + (j + 1) + "_weight", R.id.class));
                View vInner = rootView.findViewById(Utils.getResId("trends_bar_" + (i + 1) + "_" + (j + 1) + "_weight", R.id.class));

                if (weightArrayList.size() <= j) {
                    // Hiding the outer view with GONE also hides the inner bar inside it, so an
                    // unused slot takes no space.
                    vOuter.setVisibility(View.GONE);
                } else {
                    double ir = weightArrayList.get(j).weight;
                    // Bar height is (value - MIN) * chartHeight / (MAX - MIN) after conversion
                    // through Utils.getWeightValue; with MIN 40, MAX 120 and chartHeight 200 px, a
                    // value of 80 gives 100 px, and the int cast below drops any fraction.
                    double r = ((Utils.getWeightValue(ir, false, true)) - Constants.WEI_MIN) * chartHeight / (Constants.WEI_MAX - Constants.WEI_MIN);
                    vOuter.setVisibility(View.VISIBLE);
                    Utils.updateViewHeight(vInner, (int)r);
                }
            }
            TextView averageValue = rootView.findViewById(Utils.getResId("trends_value_" + (i + 1) + "_weight", R.id.class));
            // Starts at 0, so if the lookup throws, the day shows the weight string for zero
            // rather than n_a.
            double weightAverage = 0;
            try {
                weightAverage = dataModel.curData.getWeightAverageForWeekDay(strings[i]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // A negative average is shown as the n_a string; any other value is formatted through
            // Utils.getWeightString.
            if (weightAverage < 0) {
                averageValue.setText(R.string.n_a);
            } else {
                averageValue.setText(Utils.getWeightString(weightAverage, false, true));
            }
        }
    }




    /**
     * update mood chart and values
     */
    private void updateMoodChart() {
        // The summary text and icon both come from the overall average mood; this chart draws no
        // legend and no per-day averages.
        double moodAvg = dataModel.curData.getAverageMood();
        TextView avgMoodValue = rootView.findViewById(R.id.trends_cur_mood);
        ImageView curMoodIcon = rootView.findViewById(R.id.trends_cur_mood_icon);
        avgMoodValue.setText(dataModel.curData.getMoodAverageString(getContext()));
        curMoodIcon.setImageResource(UserData.getMoodIcon(getContext(), moodAvg));

        String[] strings = Utils.getWeekDateStrings();
        for (int i = 0; i < 7; ++i) {
            String date = strings[i];
            ArrayList<UserData.Mood> moodArrayList = dataModel.curData.getMoodValuesForWeekDay(date);
            for (int j = 0; j < 4; ++j) {
                View vOuter = rootView.findViewById(Utils.getResId("trends_bar_outer" + "_" +(i + 1) + "_" + (j + 1) + "_mood", R.id.class));
                View vInner = rootView.findViewById(Utils.getResId("trends_bar_" + (i + 1) + "_" + (j + 1) + "_mood", R.id.class));

                if (moodArrayList.size() <= j) {
                    vOuter.setVisibility(View.GONE);
                } else {
                    double ir = moodArrayList.get(j).mood;
                    // Same linear mapping as the other charts, using MOOD_MIN and MOOD_MAX as the
                    // range.
                    double r = ((ir) - Constants.MOOD_MIN) * chartHeight / (Constants.MOOD_MAX - Constants.MOOD_MIN);
                    vOuter.setVisibility(View.VISIBLE);
                    Utils.updateViewHeight(vInner, (int)r);
                }
            }
        }
    }



    /**
     * update calories chart and values
     */
    private void updateCaloriesChart() {
        double value;
        TextView avgWeekValue = (TextView)rootView.findViewById(R.id.trends_week_calories);
        TextView avgWeekTarget = (TextView)rootView.findViewById(R.id.trends_target_calories);

        // The weekly calories value is truncated by the int cast, so 1999.9 shows as "1999".
        value = dataModel.curData.getCaloriesWeek();
        avgWeekValue.setText(String.valueOf((int)value));

        // The target is a fixed literal here, not read from the user's profile.
        avgWeekTarget.setText("2200");

        TextView chartLegendB = (TextView)rootView.findViewById(R.id.graph_value_b_calories);
        TextView chartLegendC = (TextView)rootView.findViewById(R.id.graph_value_c_calories);
        TextView chartLegendT = (TextView)rootView.findViewById(R.id.graph_value_t_calories);

        // Bottom, middle and top legend come from CAL_MIN and CAL_MAX, with the middle computed as
        // a double halfway between them.
        chartLegendB.setText(String.valueOf(Constants.CAL_MIN));
        chartLegendC.setText(String.valueOf((Constants.CAL_MAX - Constants.CAL_MIN) / 2.0 + Constants.CAL_MIN));
        chartLegendT.setText(String.valueOf(Constants.CAL_MAX));

        String[] strings = Utils.getWeekDateStrings();
        for (int i = 0; i < 7; ++i) {
            String date = strings[i];
            ArrayList<UserData.Calories> caloriesArrayList = dataModel.curData.getCaloriesValuesForWeekDay(date);

            for (int j = 0; j < 4; ++j) {
                View vOuter = rootView.findViewById(Utils.getResId("trends_bar_outer" + "_" +(i + 1) + "_" + (j + 1) + "_calories", R.id.class));
                View vInner = rootView.findViewById(Utils.getResId("trends_bar_" + (i + 1) + "_" + (j + 1) + "_calories", R.id.class));

                if (caloriesArrayList.size() <= j) {
                    vOuter.setVisibility(View.GONE);
                } else {
                    double ir = caloriesArrayList.get(j).calories;
                    // Each entry's calories are mapped from the CAL_MIN..CAL_MAX range onto
                    // 0..chartHeight pixels.
                    double r = (ir - Constants.CAL_MIN) * chartHeight / (Constants.CAL_MAX - Constants.CAL_MIN);
                    vOuter.setVisibility(View.VISIBLE);
                    Utils.updateViewHeight(vInner, (int)r);
                }
            }
            TextView averageValue = (TextView)rootView.findViewById(Utils.getResId("trends_value_" + (i + 1) + "_calories", R.id.class));
            // A negative result is shown as n_a.
            double caloriesAverage = dataModel.curData.getCaloriesAverageForWeekDay(strings[i]);
            if (caloriesAverage < 0) {
                averageValue.setText(R.string.n_a);
            } else {
                // "%.1f" rounds half up and uses the default locale, so 1834.25 shows as "1834.3"
                // and some locales print a comma as the decimal separator.
                averageValue.setText(String.format("%.1f", caloriesAverage));
            }
        }
    }


    /**
     * Draws the protein chart from the same per-day calorie entries the calories chart uses, with
     * legend bounds from PRT_MIN and PRT_MAX.
     */
    private void updateProteinChart() {
        double value;
        TextView avgWeekValue = (TextView)rootView.findViewById(R.id.trends_week_protein);
        TextView avgWeekTarget = (TextView)rootView.findViewById(R.id.trends_target_protein);

        value = dataModel.curData.getCaloriesWeek();
        avgWeekValue.setText(String.valueOf((int)value));

        // The target is a fixed 4.0, printed as "4.0".
        value = 4.0;
        avgWeekTarget.setText(String.valueOf(value));

        TextView chartLegendB = (TextView)rootView.findViewById(R.id.graph_value_b_protein);
        TextView chartLegendC = (TextView)rootView.findViewById(R.id.graph_value_c_protein);
        TextView chartLegendT = (TextView)rootView.findViewById(R.id.graph_value_t_protein);

        chartLegendB.setText(String.valueOf(Constants.PRT_MIN));
        chartLegendC.setText(String.valueOf((Constants.PRT_MAX - Constants.PRT_MIN) / 2.0 + Constants.PRT_MIN));
        chartLegendT.setText(String.valueOf(Constants.PRT_MAX));

        String[] strings = Utils.getWeekDateStrings();
        for (int i = 0; i < 7; ++i) {
            String date = strings[i];
            ArrayList<UserData.Calories> caloriesArrayList = dataModel.curData.getCaloriesValuesForWeekDay(date);

            for (int j = 0; j < 4; ++j) {
                View vOuter = rootView.findViewById(Utils.getResId("trends_bar_outer" + "_" +(i + 1) + "_" + (j + 1) + "_protein", R.id.class));
                View vInner = rootView.findViewById(Utils.getResId("trends_bar_" + (i + 1) + "_" + (j + 1) + "_protein", R.id.class));

                if (caloriesArrayList.size() <= j) {
                    vOuter.setVisibility(View.GONE);
                } else {
                    double ir = caloriesArrayList.get(j).protein / caloriesArrayList.get(j).carb;
                    double r = (ir - Constants.PRT_MIN) * chartHeight / (Constants.PRT_MAX - Constants.PRT_MIN);
                    vOuter.setVisibility(View.VISIBLE);
                    Utils.updateViewHeight(vInner, (int)r);
                }
            }
            TextView averageValue = (TextView)rootView.findViewById(Utils.getResId("trends_value_" + (i + 1) + "_protein", R.id.class));
            // Starts at -1 when the day has no entries so the n_a branch is taken; otherwise each
            // protein value is divided by the count and summed, so 30 and 50 give 15 + 25 = 40.0.
            double proteinAverage = caloriesArrayList.isEmpty() ? -1 : 0;
            for (UserData.Calories calories : caloriesArrayList) {
                proteinAverage += calories.protein / caloriesArrayList.size();
            }
            if (proteinAverage < 0) {
                averageValue.setText(R.string.n_a);
            } else {
                // One decimal place, rounded half up in the default locale.
                averageValue.setText(String.format("%.1f", proteinAverage));
            }
        }
    }


    /**
     * Draws the fat chart from the same per-day calorie entries as the calories and protein
     * charts, using the fats field of each entry.
     */
    private void updateFatsChart() {
        double value;
        TextView avgWeekValue  = (TextView)rootView.findViewById(R.id.trends_week_fat);
        TextView avgWeekTarget = (TextView)rootView.findViewById(R.id.trends_target_fat);

        value = dataModel.curData.getCaloriesWeek();
        avgWeekValue.setText(String.valueOf((int)value));

        // The target is a fixed literal "70".
        avgWeekTarget.setText("70");

        TextView chartLegendB = (TextView)rootView.findViewById(R.id.graph_value_b_fat);
        TextView chartLegendC = (TextView)rootView.findViewById(R.id.graph_value_c_fat);
        TextView chartLegendT = (TextView)rootView.findViewById(R.id.graph_value_t_fat);

        // Legend bounds come from FAT_MIN and FAT_MAX, with the middle computed as a double.
        chartLegendB.setText(String.valueOf(Constants.FAT_MIN));
        chartLegendC.setText(String.valueOf((Constants.FAT_MAX - Constants.FAT_MIN) / 2.0 + Constants.FAT_MIN));
        chartLegendT.setText(String.valueOf(Constants.FAT_MAX));

        String[] strings = Utils.getWeekDateStrings();
        for (int i = 0; i < 7; ++i) {
            String date = strings[i];
            ArrayList<UserData.Calories> caloriesArrayList = dataModel.curData.getCaloriesValuesForWeekDay(date);

            for (int j = 0; j < 4; ++j) {
                View vOuter = rootView.findViewById(Utils.getResId("trends_bar_outer" + "_" +(i + 1) + "_" + (j + 1) + "_fat", R.id.class));
                View vInner = rootView.findViewById(Utils.getResId("trends_bar_" + (i + 1) + "_" + (j + 1) + "_fat", R.id.class));

                if (caloriesArrayList.size() <= j) {
                    vOuter.setVisibility(View.GONE);
                } else {
                    double ir = caloriesArrayList.get(j).fats;
                    // Each entry's fats value is mapped from the FAT_MIN..FAT_MAX range onto
                    // 0..chartHeight pixels.
                    double r = (ir - Constants.FAT_MIN) * chartHeight / (Constants.FAT_MAX - Constants.FAT_MIN);
                    vOuter.setVisibility(View.VISIBLE);
                    Utils.updateViewHeight(vInner, (int)r);
                }
            }
            TextView averageValue = (TextView)rootView.findViewById(Utils.getResId("trends_value_" + (i + 1) + "_fat", R.id.class));
            // Same mean-by-division scheme as protein: -1 marks an empty day, and fats 40 and 60
            // give 20 + 30 = 50.0.
            double fatAverage = caloriesArrayList.isEmpty() ? -1 : 0;
            for (UserData.Calories calories : caloriesArrayList) {
                fatAverage += calories.fats / caloriesArrayList.size();
            }
            if (fatAverage < 0) {
                averageValue.setText(R.string.n_a);
            } else {
                averageValue.setText(String.format("%.1f", fatAverage));
            }
        }
    }


    /**
     * update ketone chart and values
     */
    private void updateKetoneChart() {
        // Draws the ketone chart from the per-day strip entries, which the pH chart also reads.
        double value;
        TextView avgWeekValue = (TextView)rootView.findViewById(R.id.trends_week_ketone);
        TextView avgWeekTarget = (TextView)rootView.findViewById(R.id.trends_target_ketone);

        value = dataModel.curData.getStripsWeek();
        avgWeekValue.setText(String.valueOf((int)value));

        // The target is a fixed 0.1, printed as "0.1".
        value = 0.1;
        avgWeekTarget.setText(String.valueOf(value));

        TextView chartLegendB = (TextView)rootView.findViewById(R.id.graph_value_b_ketone);
        TextView chartLegendC = (TextView)rootView.findViewById(R.id.graph_value_c_ketone);
        TextView chartLegendT = (TextView)rootView.findViewById(R.id.graph_value_t_ketone);

        // Legend bounds come from KETONE_MIN and KETONE_MAX.
        chartLegendB.setText(String.valueOf(Constants.KETONE_MIN));
        chartLegendC.setText(String.valueOf((Constants.KETONE_MAX - Constants.KETONE_MIN) / 2.0 + Constants.KETONE_MIN));
        chartLegendT.setText(String.valueOf(Constants.KETONE_MAX));

        String[] strings = Utils.getWeekDateStrings();
        for (int i = 0; i < 7; ++i) {
            String date = strings[i];
            ArrayList<UserData.Strips> stripsArrayList = dataModel.curData.getStripsValuesForWeekDay(date);

            for (int j = 0; j < 4; ++j) {
                View vOuter = rootView.findViewById(Utils.getResId("trends_bar_outer" + "_" +(i + 1) + "_" + (j + 1) + "_ketone", R.id.class));
                View vInner = rootView.findViewById(Utils.getResId("trends_bar_" + (i + 1) + "_" + (j + 1) + "_ketone", R.id.class));

                if (stripsArrayList.size() <= j) {
                    vOuter.setVisibility(View.GONE);
                } else {
                    // The plotted number for each strip entry comes from Utils.getKetoneValue,
                    // then is mapped from the KETONE_MIN..KETONE_MAX range onto 0..chartHeight
                    // pixels.
                    double ir = Utils.getKetoneValue(stripsArrayList.get(j));
                    double r = (ir - Constants.KETONE_MIN) * chartHeight / (Constants.KETONE_MAX - Constants.KETONE_MIN);
                    vOuter.setVisibility(View.VISIBLE);
                    Utils.updateViewHeight(vInner, (int)r);
                }
            }
            TextView averageValue = (TextView)rootView.findViewById(Utils.getResId("trends_value_" + (i + 1) + "_ketone", R.id.class));
            // The day's average comes from the data model; a negative result shows n_a, anything
            // else is formatted by Utils.getFloatString.
            double ketoneAverage = dataModel.curData.getKetoneAverageForWeekDay(strings[i]);
            if (ketoneAverage < 0) {
                averageValue.setText(R.string.n_a);
            } else {
                averageValue.setText(Utils.getFloatString(ketoneAverage));
            }
        }
    }


    /**
     * update pH chart and values
     */
    private void updatePhChart() {
        // Draws the pH chart from the same per-day strip entries as the ketone chart, converting
        // each entry through Utils.getPHValue.
        double value;
        TextView avgWeekValue = (TextView)rootView.findViewById(R.id.trends_week_ph);
        TextView avgWeekTarget = (TextView)rootView.findViewById(R.id.trends_target_ph);

        value = dataModel.curData.getStripsWeek();
        avgWeekValue.setText(String.valueOf((int)value));

        // The target is a fixed 7.0, printed as "7.0".
        value = 7.0;
        avgWeekTarget.setText(String.valueOf(value));

        TextView chartLegendB = (TextView)rootView.findViewById(R.id.graph_value_b_ph);
        TextView chartLegendC = (TextView)rootView.findViewById(R.id.graph_value_c_ph);
        TextView chartLegendT = (TextView)rootView.findViewById(R.id.graph_value_t_ph);

        // Legend bounds come from PH_MIN and PH_MAX.
        chartLegendB.setText(String.valueOf(Constants.PH_MIN));
        chartLegendC.setText(String.valueOf((Constants.PH_MAX - Constants.PH_MIN) / 2.0 + Constants.PH_MIN));
        chartLegendT.setText(String.valueOf(Constants.PH_MAX));

        String[] strings = Utils.getWeekDateStrings();
        for (int i = 0; i < 7; ++i) {
            String date = strings[i];
            ArrayList<UserData.Strips> stripsArrayList = dataModel.curData.getStripsValuesForWeekDay(date);

            for (int j = 0; j < 4; ++j) {
                View vOuter = rootView.findViewById(Utils.getResId("trends_bar_outer" + "_" +(i + 1) + "_" + (j + 1) + "_ph", R.id.class));
                View vInner = rootView.findViewById(Utils.getResId("trends_bar_" + (i + 1) + "_" + (j + 1) + "_ph", R.id.class));

                if (stripsArrayList.size() <= j) {
                    vOuter.setVisibility(View.GONE);
                } else {
                    double ir = Utils.getPHValue(stripsArrayList.get(j));
                    // Maps the pH value from the PH_MIN..PH_MAX range onto 0..chartHeight pixels.
                    double r = (ir - Constants.PH_MIN) * chartHeight / (Constants.PH_MAX - Constants.PH_MIN);
                    vOuter.setVisibility(View.VISIBLE);
                    Utils.updateViewHeight(vInner, (int)r);
                }
            }
            TextView averageValue = (TextView)rootView.findViewById(Utils.getResId("trends_value_" + (i + 1) + "_ph", R.id.class));
            // A negative average from the data model is shown as n_a.
            double phAverage = dataModel.curData.getPHAverageForWeekDay(strings[i]);
            if (phAverage < 0) {
                averageValue.setText(R.string.n_a);
            } else {
                averageValue.setText(Utils.getFloatString(phAverage));
            }
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    //  UI Handler message processing private class
    ///////////////////////////////////////////////////////////////////////////

    private class UIHandler extends Handler {
        /**
         * Runs on the handler's looper thread, so the view updates and dialogs triggered by data
         * callbacks happen here rather than inside those callbacks.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELOAD_DETAILS:
                    // A data push redraws every chart, the same as onResume does.
                    updateDetails();
                    break;
                case DATABASE_ERROR:
                    // The dialog is built on getActivity(), so the fragment must still be attached
                    // when this message is handled.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.database_failure)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                    break;
                // Shown with a single OK button that only dismisses the dialog.
                case WRONG_INPUT:
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.wrong_input)
                            .setPositiveButton(android.R.string.ok, null)
                            .create()
                            .show();
                // Any other code, including EDIT_BEGIN, EDIT_ENDED and DISMISS_PROGRESS, is
                // ignored.
                default:
            }
        }
    }
}
