/*
 * Walks the tab screen and the pages reached from it, including the settings, profile, contact and
 * information pages, the recipes tab and the shop fragment. Profile values are entered through
 * input and list dialogs and checked both on screen and in the UserDataModel singleton. Logging
 * out from settings or from the information page clears the Firebase user and starts the login
 * screen. Some pages are started on their own through Robolectric rather than from the tabs.
 */
package com.WelvoLin.DietTrackerAndroid.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppTestCase;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.activity.ContactActivity;
import com.WelvoLin.DietTrackerAndroid.activity.FragmentActivity;
import com.WelvoLin.DietTrackerAndroid.activity.InformationActivity;
import com.WelvoLin.DietTrackerAndroid.activity.LoginActivity;
import com.WelvoLin.DietTrackerAndroid.activity.UrineInterpretationActivity;
import com.WelvoLin.DietTrackerAndroid.activity.UsageActivity;
import com.WelvoLin.DietTrackerAndroid.activity.WaterInterpretationActivity;
import com.WelvoLin.DietTrackerAndroid.models.Experiment;
import com.WelvoLin.DietTrackerAndroid.models.UserDataModel;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs, settings, contact, information, recipes and shop pages. */
public class PagesTest extends AppTestCase {

    /**
     * Shown text of a TextView found under the given root, so pages can be read from their root
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Answers the settings input dialog on top with the text, as a user types and taps OK. */
    private static void answer(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        // The dialog's typed text is set before OK is tapped, matching a user's typing.
        tapOk();
    }

    /**
     * Takes the shown dialog's title, then dismisses it with OK so the next step starts with no
     * dialog open.
     */
    private static String wrongInputShown() {
        String title = shadowOf(dialog()).getTitle().toString();
        tapOk();
        return title;
    }

    private static View settings(FragmentActivity tabs) {
        ((ViewPager) tabs.findViewById(R.id.fragment_content)).setCurrentItem(3, false);
        // Runs pending work so the settings page is attached before its views are searched.
        idle();
        // The root view lets later lookups reach any view on the page, not only those under
        // main_settings.
        return tabs.findViewById(R.id.main_settings).getRootView();
    }

    @Test
    public void mainTabsHaveFourLabelledTabsWithIconsAndSwitch() {
        FragmentActivity tabs = signedIn();
        TabLayout layout = tabs.findViewById(R.id.bottom_navigation);
        assertEquals(4, layout.getTabCount());
        String[] names = {"Trends", "Test", "Recipes", "Settings"};
        int[] icons = {R.drawable.tab_trends, R.drawable.tab_test, R.drawable.tab_recipes, R.drawable.tab_settings};
        for (int i = 0; i < 4; i++) {
            // Each tab uses a custom TextView, so its label and icon are read from that view.
            TextView tab = (TextView) layout.getTabAt(i).getCustomView();
            assertEquals(names[i], tab.getText().toString());
            // Index 1 of the compound drawables is the top one, where each tab's icon is placed.
            assertEquals(icons[i], org.robolectric.Shadows.shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId());
        }
        // Switching tabs in code must move both the pager and the selected tab together.
        tabs.goToTab(2);
        idle();
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.fragment_content)).getCurrentItem());
        assertEquals(2, layout.getSelectedTabPosition());
    }

    @Test
    public void profileShowsAndSavesItsValues() {
        FragmentActivity tabs = signedIn();
        View page = settings(tabs);
        // Opening the profile hides the main settings list and shows the back button.
        tap(tabs, R.id.pref_user_profile);
        assertEquals(View.GONE, page.findViewById(R.id.main_settings).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.left_button).getVisibility());

        tap(tabs, R.id.pref_email);
        answer("new@mail.example");
        tap(tabs, R.id.pref_age);
        answer("42");
        tap(tabs, R.id.pref_height);
        answer("180.5");
        tap(tabs, R.id.pref_weight);
        answer("80");
        tap(tabs, R.id.pref_target_weight);
        answer("75");
        tap(tabs, R.id.pref_gender);
        // The list dialog's item 1 yields "Female" and item 2 of the activity dialog yields
        // "Active", as the checks below expect.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        tap(tabs, R.id.pref_activity_level);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();

        assertEquals("new@mail.example", text(page, R.id.pref_email_value));
        assertEquals("42", text(page, R.id.pref_age_value));
        assertEquals("180.5", text(page, R.id.pref_height_value));
        // Weights are shown with one decimal, so "80" reads back as "80.0".
        assertEquals("80.0", text(page, R.id.pref_weight_value));
        assertEquals("75.0", text(page, R.id.pref_target_weight_value));
        assertEquals("Female", text(page, R.id.pref_gender_value));
        assertEquals("Active", text(page, R.id.pref_activity_level_value));
        // The age is stored in the model's profile as well as shown.
        assertEquals(42, UserDataModel.getInstance().curData.profile.age);

        // The back button restores the main settings list.
        tap(tabs, R.id.left_button);
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_settings).getVisibility());
    }

    @Test
    public void profileRefusesAnInvalidEmailAndATextAge() {
        FragmentActivity tabs = signedIn();
        settings(tabs);
        tap(tabs, R.id.pref_user_profile);
        tap(tabs, R.id.pref_email);
        answer("not-an-email");
        // A malformed email and a non-numeric age each raise the wrong-input dialog.
        assertEquals(tabs.getString(R.string.wrong_input), wrongInputShown());
        tap(tabs, R.id.pref_age);
        answer("old");
        assertEquals(tabs.getString(R.string.wrong_input), wrongInputShown());
        // The refused age leaves the profile age at -1.
        assertEquals(-1, UserDataModel.getInstance().curData.profile.age);
    }

    @Test
    public void notificationsRowTogglesItsSwitch() {
        FragmentActivity tabs = signedIn();
        View page = settings(tabs);
        Switch toggle = page.findViewById(R.id.pref_notifications_switch);
        boolean before = toggle.isChecked();
        tap(tabs, R.id.pref_notifications);
        // Tapping anywhere on the row flips the switch, whatever its starting state.
        assertEquals(!before, toggle.isChecked());
    }

    @Test
    public void settingsContactAndLogOut() {
        FragmentActivity tabs = signedIn();
        settings(tabs);
        tap(tabs, R.id.pref_contact);
        next(tabs, ContactActivity.class);
        // Stores one experiment first so the check below shows that logging out empties the list.
        AppData.addNewExperiment(new Experiment());
        tap(tabs, R.id.pref_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, AppData.getCountOfExperiments());
        // Logging out signs out of Firebase, empties the experiments, finishes the tabs and starts
        // the login screen.
        assertTrue(tabs.isFinishing());
        next(tabs, LoginActivity.class);
    }

    @Test
    public void contactMailsSubjectAndBodyToTheFixedAddress() {
        // setup runs the activity through create, start and resume, so its views are ready to type
        // into.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        type(contact, R.id.subject, "Strips");
        type(contact, R.id.body, "Where can I buy them?");
        tap(contact, R.id.sendEmail);
        // The mail intent is wrapped in a chooser and is read back from its EXTRA_INTENT.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Strips", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Where can I buy them?", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactWithoutAMailAppSaysSo() {
        // With activity checking on, starting an intent that no installed activity handles fails,
        // which leads the contact page to its toast.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        tap(contact, R.id.sendEmail);
        assertEquals("No email client installed.", lastToast());
    }

    @Test
    public void informationOpensItsPagesContactAndLogsOut() {
        FragmentActivity tabs = signedIn();
        ((ViewPager) tabs.findViewById(R.id.fragment_content)).setCurrentItem(1, false);
        // Lets the pager switch to page 1 settle before its info button is tapped.
        idle();
        tap(tabs, R.id.infoButton);
        InformationActivity info = next(tabs, InformationActivity.class);
        tap(info, R.id.usage);
        // Each information page shows its own string resource in the shared page_text view.
        assertEquals(info.getString(R.string.usage_text), text(next(info, UsageActivity.class).getWindow().getDecorView(), R.id.page_text));
        tap(info, R.id.urine_interpretation);
        assertEquals(info.getString(R.string.urine_interpretation_text), text(next(info, UrineInterpretationActivity.class).getWindow().getDecorView(), R.id.page_text));
        tap(info, R.id.water_interpretation);
        assertEquals(info.getString(R.string.water_interpretation_text), text(next(info, WaterInterpretationActivity.class).getWindow().getDecorView(), R.id.page_text));
        tap(info, R.id.contact);
        next(info, ContactActivity.class);
        tap(info, R.id.logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        next(info, LoginActivity.class);
    }

    @Test
    public void recipesTabAndShopPageShowTheirPages() {
        FragmentActivity tabs = signedIn();
        tabs.goToTab(2);
        idle();
        // Index 2 of the fragment manager's list is expected to be the recipes page, matching tab
        // 2.
        RecepiesFragment recipes = (RecepiesFragment) tabs.getSupportFragmentManager().getFragments().get(2);
        assertTrue(recipes.getView().isShown());
        assertEquals("Recipes", ((TextView) ((android.view.ViewGroup) recipes.getView()).getChildAt(0)).getText().toString());

        // A bare AppCompatActivity hosts the shop fragment on its own. commitNow makes its view
        // available at once for the check below.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShopFragment shop = new ShopFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        assertEquals("Shop", ((TextView) ((android.view.ViewGroup) shop.getView()).getChildAt(0)).getText().toString());
    }
}
