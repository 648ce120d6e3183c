/*
 * Drives the weight, calories and mood logs and the trends page as a user would, starting from a
 * signed-in tab screen. Each test checks the stored entries in the shared UserDataModel singleton
 * against what the screens show. Some entries are saved straight through the model with back-dated
 * timestamps. Others are typed into the log forms, and a one-second pause separates successive
 * saves. List rows only exist after the ListView is measured and laid out, or after scrolling, so
 * tests that inspect rows do one of those first.
 */
package com.WelvoLin.DietTrackerAndroid.activity.trends;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppTestCase;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.activity.FragmentActivity;
import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The weight, calories and mood logs and the trend charts that show them. */
public class HealthLogTest extends AppTestCase {

    /**
     * Reads the shown text of a TextView in the activity by its resource id, as a plain String for
     * assertEquals.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the view id from its resource name through Utils.getResId over R.id. The trends
     * page uses generated names such as "trends_value_7_weight", with the day slot 1 to 7 and then
     * the series.
     */
    private static String text(View root, String name) {
        return ((TextView) root.findViewById(Utils.getResId(name, R.id.class))).getText().toString();
    }

    /**
     * Visibility of a view found by resource name, compared against View.VISIBLE or View.GONE.
     */
    private static int visibility(View root, String name) {
        return root.findViewById(Utils.getResId(name, R.id.class)).getVisibility();
    }

    /**
     * Height from the layout params, so it is the height the code assigned to a bar, not a
     * measured one.
     */
    private static int height(View root, String name) {
        return root.findViewById(Utils.getResId(name, R.id.class)).getLayoutParams().height;
    }

    /**
     * Takes the title of the open dialog before tapping OK. Dismissing it lets the next input be
     * tried on a free screen.
     */
    private static String wrongInput() {
        String title = org.robolectric.Shadows.shadowOf(dialog()).getTitle().toString();
        tapOk();
        return title;
    }

    /** Saves an entry of days ago straight through the data model, as an earlier save left it. */
    private static void weightDaysAgo(double kg, int days) {
        UserData.Weight w = new UserData.Weight();
        w.weight = kg;
        // at noon that day, a minute after the entries before it: entries are keyed by their second
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.add(java.util.Calendar.DAY_OF_MONTH, -days);
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        // The minute is the number of weight entries already held. With twelve saves the entries
        // sit at minutes 0 to 11, so no two share a second.
        noon.set(java.util.Calendar.MINUTE, UserDataModel.getInstance().curData.weight.size());
        // The model stores timestamps in seconds, so milliseconds are divided by 1000.
        w.timestamp = noon.getTimeInMillis() / 1000;
        // The delegate ignores both outcomes; the test reads the model afterwards instead.
        UserDataModel.getInstance().saveWeight(w, new UserDataModel.UserDataSaveDelegate() {
            public void onDataSaved(UserData d) {
            }

            public void onDataSaveFailed() {
            }
        });
        // Lets pending main-looper work run so the save is complete before the next step.
        idle();
    }

    /** Entries are keyed by the second they are saved in, so a user saves the next one later. */
    private static void nextSecond() {
        try {
            // The one-second wait puts the next save in a new second. Without it, two form saves
            // in one test could land on the same key.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The weight button on the trends tab starts WeightActivity; next returns that started
     * activity.
     */
    private static WeightActivity openWeight(FragmentActivity tabs) {
        tap(tabs, R.id.plus_item_weight);
        return next(tabs, WeightActivity.class);
    }

    @Test
    public void weightIsSavedInKgAndListedWithTodaysAverage() {
        FragmentActivity tabs = signedIn();
        WeightActivity weight = openWeight(tabs);
        type(weight, R.id.weight_value, "150");
        tap(weight, R.id.button_save);
        // The form is in pounds and the model keeps kilograms, so 150 typed is stored as 150 times
        // ONE_LBL_IN_KG.
        assertEquals(150 * Constants.ONE_LBL_IN_KG, UserDataModel.getInstance().curData.weight.get(0).weight, 1e-9);
        nextSecond();
        type(weight, R.id.weight_value, "160");
        tap(weight, R.id.button_save);
        assertEquals(2, ((ListView) weight.findViewById(R.id.weight_list)).getAdapter().getCount());
        // Today's average of the two saves is (150 + 160) / 2 = 155, shown with one decimal and
        // the unit.
        assertEquals("155.0 lbs", text(weight, R.id.weight_average));
        // After a successful save the input box is cleared for the next entry.
        assertEquals("", text(weight, R.id.weight_value));
    }

    @Test
    public void weightOfZeroEmptyOrTextIsWrongInput() {
        WeightActivity weight = openWeight(signedIn());
        // Zero, empty and non-numeric text each raise the wrong-input dialog, and wrongInput
        // dismisses it before the next round.
        for (String input : new String[]{"0", "", "heavy"}) {
            type(weight, R.id.weight_value, input);
            tap(weight, R.id.button_save);
            assertEquals(weight.getString(R.string.wrong_input), wrongInput());
        }
        // None of the three refused inputs reached the model.
        assertEquals(0, UserDataModel.getInstance().curData.weight.size());
    }

    @Test
    public void weightRowIsEditedInKgWhileTheAddFormHides() {
        WeightActivity weight = openWeight(signedIn());
        type(weight, R.id.weight_value, "150");
        tap(weight, R.id.button_save);
        ListView list = weight.findViewById(R.id.weight_list);
        // Under the test runner the ListView creates its child rows only during layout, so
        // getChildAt(0) needs this measure and layout first.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.getChildAt(0);
        assertEquals("150.0 lbs", ((TextView) row.findViewById(R.id.weight)).getText().toString());

        // Opening a row's editor hides the add form and shows that row's own edit view.
        row.findViewById(R.id.edit).performClick();
        idle();
        assertEquals(View.GONE, weight.findViewById(R.id.add_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_view).getVisibility());
        ((android.widget.RadioButton) row.findViewById(R.id.seg_kg)).setChecked(true);
        TextView edit = row.findViewById(R.id.weight_value);
        // The stored 150-lb entry appears as "68.0" in the row's box once kilograms are chosen,
        // rounded to one decimal.
        assertEquals("68.0", edit.getText().toString());
        edit.setText("70");
        row.findViewById(R.id.button_save).performClick();
        idle();
        // With kilograms chosen, "70" is stored as 70 kg as typed, with no conversion.
        assertEquals(70, UserDataModel.getInstance().curData.weight.get(0).weight, 1e-9);
        assertEquals(View.VISIBLE, weight.findViewById(R.id.add_layout).getVisibility());
        // Editing replaces the entry rather than adding one, so the list still has one row.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The weight log over twelve entries of yesterday, more than its list shows at once. */
    private static WeightActivity weightLogOfTwelve() {
        FragmentActivity tabs = signedIn();
        // Saves 70 to 81 kg, all dated yesterday at noon plus one minute each, before the log
        // opens.
        for (int i = 0; i < 12; i++) weightDaysAgo(70 + i, 1);
        return openWeight(tabs);
    }

    @Test
    public void weightRowsReusedWhileScrollingFillTheEditBoxFromTheirOwnEntry() {
        WeightActivity weight = weightLogOfTwelve();
        ListView list = weight.findViewById(R.id.weight_list);
        // Scrolling by three row heights makes the list reuse rows from the top for later
        // positions.
        list.scrollListBy(list.getChildAt(0).getHeight() * 3);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A reused row must show the same value in its label and its hidden edit box, the box
            // without the " lbs" suffix. A stale box from the row's earlier entry would fail here.
            assertEquals(((TextView) row.findViewById(R.id.weight)).getText().toString(),
                    ((TextView) row.findViewById(R.id.weight_value)).getText() + " lbs");
        }
    }

    @Test
    public void editOfARowInAScrolledListKeepsItsForm() {
        WeightActivity weight = weightLogOfTwelve();
        ListView list = weight.findViewById(R.id.weight_list);
        // Moves the first visible position past 0, so child index 1 is no longer adapter position
        // 1.
        list.setSelection(4);
        idle();
        // Confirms the list really scrolled, otherwise the test would not exercise a shifted row.
        assertEquals(true, list.getFirstVisiblePosition() > 0);
        View row = list.getChildAt(1);
        row.findViewById(R.id.edit).performClick();
        idle();
        assertEquals(View.GONE, weight.findViewById(R.id.add_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_view).getVisibility());
    }

    @Test
    public void rowInEditModeScrolledAwayLeavesNoOtherRowInEditMode() {
        WeightActivity weight = weightLogOfTwelve();
        ListView list = weight.findViewById(R.id.weight_list);
        // Puts the first row in edit mode before scrolling it off screen.
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        idle();
        list.scrollListBy(list.getChildAt(0).getHeight() * 3);
        idle();
        // No row on screen after the scroll may carry the edit view, not even a view reused from
        // the edited row.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.edit_view).getVisibility());
        }
    }

    /** Fills the add form of the calories log. */
    private static void typeCalories(CaloriesActivity calories, String kcal, String protein, String carbs, String fats) {
        type(calories, R.id.calories_value, kcal);
        type(calories, R.id.protein_value, protein);
        type(calories, R.id.carbs_value, carbs);
        type(calories, R.id.fats_value, fats);
    }

    @Test
    public void caloriesAreSavedAndTotalledForToday() {
        FragmentActivity tabs = signedIn();
        tap(tabs, R.id.plus_item_calories);
        CaloriesActivity calories = next(tabs, CaloriesActivity.class);
        for (int i = 0; i < 2; i++) {
            // Two identical saves: 500 kcal, 20 g protein, 50 g carbs, 10.5 g fat each.
            typeCalories(calories, "500", "20", "50", "10.5");
            tap(calories, R.id.button_save);
            nextSecond();
        }
        // Totals are sums of the two saves: 1000, 40, 100 and 21, each shown with one decimal.
        assertEquals("1000.0", text(calories, R.id.calories_total));
        assertEquals("40.0", text(calories, R.id.protein_total));
        assertEquals("100.0", text(calories, R.id.carbs_total));
        assertEquals("21.0", text(calories, R.id.fat_total));
        View trends = tabs.findViewById(R.id.plus_item_weight).getRootView();
        // The trends slot for today shows 20.0 protein and 10.5 fat, the per-entry average, not
        // the 40 and 21 sums.
        assertEquals("20.0", text(trends, "trends_value_7_protein"));
        assertEquals("10.5", text(trends, "trends_value_7_fat"));
        assertEquals(2, ((ListView) calories.findViewById(R.id.calories_list)).getAdapter().getCount());
        assertEquals("", text(calories, R.id.calories_value));
    }

    @Test
    public void caloriesNegativeOrEmptyAreWrongInput() {
        FragmentActivity tabs = signedIn();
        // The fat button on the trends tab opens the same calories log.
        tap(tabs, R.id.plus_item_fat);
        CaloriesActivity calories = next(tabs, CaloriesActivity.class);
        // This first attempt has zero calories and negative fats and is refused.
        typeCalories(calories, "0", "1", "1", "-1");
        tap(calories, R.id.button_save);
        assertEquals(calories.getString(R.string.wrong_input), wrongInput());
        // Clearing fats still leaves an empty field, which is also refused.
        type(calories, R.id.fats_value, "");
        tap(calories, R.id.button_save);
        assertEquals(calories.getString(R.string.wrong_input), wrongInput());
        // Neither refused attempt was stored.
        assertEquals(0, UserDataModel.getInstance().curData.calories.size());
    }

    @Test
    public void caloriesRowIsEdited() {
        FragmentActivity tabs = signedIn();
        // The protein button also opens the calories log.
        tap(tabs, R.id.plus_item_protein);
        CaloriesActivity calories = next(tabs, CaloriesActivity.class);
        typeCalories(calories, "500", "20", "50", "10");
        tap(calories, R.id.button_save);
        ListView list = calories.findViewById(R.id.calories_list);
        list.measure(0, 0);
        // Lays the list out tall enough to build the row of the single entry.
        list.layout(0, 0, 1000, 3000);
        View row = list.getChildAt(0);
        row.findViewById(R.id.edit).performClick();
        idle();
        assertEquals(View.GONE, calories.findViewById(R.id.add_layout).getVisibility());
        ((TextView) row.findViewById(R.id.calories_value)).setText("650");
        row.findViewById(R.id.button_save).performClick();
        idle();
        // A delta of 0 makes this an exact match on the edited calories.
        assertEquals(650, UserDataModel.getInstance().curData.calories.get(0).calories, 0);
        // The total now reflects only the edited value, since the edit replaced the 500 rather
        // than adding to it.
        assertEquals("650.0", text(calories, R.id.calories_total));
        assertEquals(View.VISIBLE, calories.findViewById(R.id.add_layout).getVisibility());
    }

    @Test
    public void moodTileIsHighlightedSavedAndListed() {
        FragmentActivity tabs = signedIn();
        tap(tabs, R.id.plus_item_mood);
        MoodActivity mood = next(tabs, MoodActivity.class);
        // The header stays hidden while the log has no entries and shows after the first save.
        assertEquals(View.GONE, mood.findViewById(R.id.titleHeader).getVisibility());
        tap(mood, R.id.mood_great);
        // The chosen tile's label takes colorPrimary, while other tiles keep background_dark, as
        // the next check shows.
        int primary = mood.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, ((TextView) mood.findViewById(R.id.mood_great_text)).getCurrentTextColor());
        assertEquals(mood.getResources().getColor(android.R.color.background_dark),
                ((TextView) mood.findViewById(R.id.mood_good_text)).getCurrentTextColor());
        tap(mood, R.id.button_save);
        assertEquals(View.VISIBLE, mood.findViewById(R.id.titleHeader).getVisibility());
        // With a single entry, today's average is that mood's name.
        assertEquals("Great", text(mood, R.id.mood_average));

        ListView list = mood.findViewById(R.id.mood_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        View row = list.getChildAt(0);
        assertEquals("Great", ((TextView) row.findViewById(R.id.mood)).getText().toString());
        row.findViewById(R.id.edit).performClick();
        idle();
        // Picking "bad" in the row editor and saving stores mood value 1, and the average label
        // follows it.
        row.findViewById(R.id.mood_bad).performClick();
        row.findViewById(R.id.button_save).performClick();
        idle();
        assertEquals(1, UserDataModel.getInstance().curData.mood.get(0).mood, 0);
        assertEquals("Bad", text(mood, R.id.mood_average));
    }

    @Test
    public void trendsShowTheWeekWithBarsAndAverages() {
        FragmentActivity tabs = signedIn();
        // Two entries of 70 and 80 kg dated two days back, then 150 lbs typed for today.
        weightDaysAgo(70, 2);
        weightDaysAgo(80, 2);
        WeightActivity weight = openWeight(tabs);
        type(weight, R.id.weight_value, "150");
        tap(weight, R.id.button_save);
        // Finishing the log returns to the tabs so the trends page shows the new data.
        weight.finish();
        idle();

        View trends = tabs.findViewById(R.id.plus_item_weight).getRootView();
        String[] days = Utils.getWeekDateStrings();
        // Slot 7 is today and slot 1 is the first of the week's date strings.
        assertEquals(Utils.getWeekDateString(System.currentTimeMillis()), text(trends, "trends_date_7_weight"));
        assertEquals(days[0], text(trends, "trends_date_1_mood"));
        // Slot 5, two days ago, has one visible bar per entry: two shown and a third hidden.
        // Yesterday's slot 6 has none.
        assertEquals(View.VISIBLE, visibility(trends, "trends_bar_outer_5_1_weight"));
        assertEquals(View.VISIBLE, visibility(trends, "trends_bar_outer_5_2_weight"));
        assertEquals(View.GONE, visibility(trends, "trends_bar_outer_5_3_weight"));
        assertEquals(View.GONE, visibility(trends, "trends_bar_outer_6_1_weight"));
        // Slot 5 averages 70 and 80 kg to 75 kg, shown as 165.3 lbs. The empty slot 6 shows N/A.
        assertEquals("165.3 lbs", text(trends, "trends_value_5_weight"));
        assertEquals("N/A", text(trends, "trends_value_6_weight"));
        assertEquals("150.0 lbs", text(trends, "trends_value_7_weight"));
        int chart = tabs.getResources().getDimensionPixelSize(R.dimen.trends_body_graph_height);
        // The bar height is the pound value's share of the WEI_MIN to WEI_MAX range times the
        // chart height in pixels, truncated by the int cast.
        assertEquals((int) ((150.0 - Constants.WEI_MIN) * chart / (Constants.WEI_MAX - Constants.WEI_MIN)), height(trends, "trends_bar_7_1_weight"));
        // Calories have no entry today, so their slot shows N/A.
        assertEquals("N/A", text(trends, "trends_value_7_calories"));
    }

    @Test
    public void trendsMoodShowsTodaysAverageWithItsIcon() {
        FragmentActivity tabs = signedIn();
        tap(tabs, R.id.plus_item_mood);
        MoodActivity mood = next(tabs, MoodActivity.class);
        tap(mood, R.id.mood_awesome);
        tap(mood, R.id.button_save);
        View trends = tabs.findViewById(R.id.trends_cur_mood).getRootView();
        assertEquals("Awesome", ((TextView) trends.findViewById(R.id.trends_cur_mood)).getText().toString());
        // The icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.mood_awesome, org.robolectric.Shadows.shadowOf(
                ((android.widget.ImageView) trends.findViewById(R.id.trends_cur_mood_icon)).getDrawable()).getCreatedFromResId());
        // Today's mood entry gives slot 7 one visible bar.
        assertEquals(View.VISIBLE, visibility(trends, "trends_bar_outer_7_1_mood"));
    }

    @Test
    public void trendsButtonsOpenTheLogsOrSwitchTabs() {
        FragmentActivity tabs = signedIn();
        android.support.v4.view.ViewPager pager = tabs.findViewById(R.id.fragment_content);
        // Ketone and pH buttons do not start an activity; they move the pager to page 1.
        tap(tabs, R.id.plus_item_ketone);
        assertEquals(1, pager.getCurrentItem());
        tap(tabs, R.id.left_button);
        // Left and right buttons on that page move the pager to page 3 and page 0.
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(0);
        tap(tabs, R.id.plus_item_ph);
        assertEquals(1, pager.getCurrentItem());
        tap(tabs, R.id.right_button);
        assertEquals(0, pager.getCurrentItem());
        tap(tabs, R.id.plus_item_calories);
        next(tabs, CaloriesActivity.class);
        // The calories button starts exactly one activity, so none is left pending after it is
        // taken.
        assertNull(org.robolectric.Shadows.shadowOf(tabs).getNextStartedActivity());
    }
}
