/*
 * Exercises the strip test end to end. photo writes a synthetic picture where the camera flow
 * reads it, and shoot sends it through the camera button so TakeImageActivity recognizes the strip
 * and measures each pad. Other tests check the result screen, saving to the signed-in account, and
 * the history, trend and older list screens reading the saved test back. recognized and
 * savedThenNewSession chain these steps through the tab screens. AppData's last experiment and
 * last solver values are static, and most assertions read them, so each flow must run fully before
 * its checks.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppTestCase;
import com.WelvoLin.DietTrackerAndroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The strip test: photo, recognition, result, save and history. */
public class StripTestTest extends AppTestCase {

    /**
     * Reference colours, one per concentration step, in the order their squares are drawn. A pad
     * painted in one is expected to read that step: index 1 reads 0.5, index 3 reads 4.0, index 4
     * reads 8.0.
     */
    static final int[] KETONE = {0xF3E2C0, 0xE9B8C2, 0xD58DAA, 0xB2547F, 0x8A2F66, 0x5C1B4A};
    /**
     * pH references in the same order. The tests expect index 4 to read 7.5 and index 6 to read
     * 8.5.
     */
    static final int[] PH = {0xF08A24, 0xE5B83C, 0xC7C83E, 0x8DB84A, 0x4FA36B, 0x2F8A87, 0x2B5F9E};

    /**
     * A photo in the engine stand-in's layout (stubs/zlitmus/zlitmus.c): per pad, its colour in
     * the top band and its reference squares below, in a grid of 2 columns and 3 rows (two pads)
     * or 4 rows (three pads).
     */
    static File photo(int[] pads, int[][] refs) throws Exception {
        // A 600 by 400 image split into one equal column per pad. Two pads give 300-pixel columns
        // and 3 square rows; three pads give 200-pixel columns and 4 rows.
        int w = 600, h = 400, cw = w / pads.length, rows = pads.length == 2 ? 3 : 4;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = x / cw, c = 0xFFFFFF;
                // The top 45% of each column is the pad colour, a white gap runs to half height,
                // and the reference squares fill the rest. A null refs entry leaves its column
                // white below the pad.
                if (y < 0.45 * h) {
                    c = pads[i];
                } else if (y >= 0.5 * h && refs[i] != null) {
                    // The index is square row times 2 plus the half of the column. For two pads, h
                    // = 400 and rows = 3, each square row is 0.45·400/3 = 60 px tall. So y = 330
                    // gives row (330−200)/60 = 2, and x in the right half gives j = 2·2+1 = 5.
                    // Indexes past the list, as near the bottom edge, stay white.
                    int j = (int) ((y - 0.5 * h) / (0.45 * h / rows)) * 2 + (x - i * cw) / (cw / 2);
                    if (j < refs[i].length) c = refs[i][j];
                }
                image.setRGB(x, y, c);
            }
        }
        // Always Temp1.jpg in the public Pictures folder. shoot writes nothing itself, so
        // recognition reads whatever was last written here.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "Temp1.jpg");
        // JPEG is lossy, so the colours the recognizer sees are shifted slightly from the table
        // values.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    static ActivityController<TakeImageActivity> camera() {
        // Camera and storage permissions are granted before the activity is built, so it starts
        // with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return open(TakeImageActivity.class);
    }

    @Test
    public void cameraPhotoIsRecognizedAndMeasured() throws Exception {
        TakeImageActivity take = camera().get();
        photo(new int[]{KETONE[3], 0xFFFFFF}, new int[][]{KETONE, null});
        tap(take, R.id.cameraButton);
        // The capture request must name the image-capture action and carry an output location for
        // the photo.
        Intent capture = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Returning RESULT_OK with an empty intent completes the capture; the photo was written
        // beforehand.
        shadowOf(take).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(View.VISIBLE, take.findViewById(R.id.frameDoneButton).getVisibility());
        // The first pad was painted KETONE[3], which reads 4.0, and a finished recognition leaves
        // an experiment behind.
        assertEquals(4.0, AppData.lastSolvers2[0], 0);
        assertNotNull(AppData.getLastExperiment());
    }

    /** Takes the photo with the camera button, the camera writing it where it was asked to. */
    static void shoot(TakeImageActivity take) {
        tap(take, R.id.cameraButton);
        Intent capture = shadowOf(take).getNextStartedActivityForResult().intent;
        // Also pops the next plain started intent, so it cannot later be taken for the screen a
        // tap opened.
        shadowOf(take).getNextStartedActivity();
        shadowOf(take).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void stripModesSetTheModeLabelAndChecks() {
        TakeImageActivity take = camera().get();
        assertEquals(AppData.StripMode.U1, AppData.stripMode);
        assertEquals("Selected Strip: Ketone", text(take.getWindow().getDecorView(), R.id.selectedStrip));
        tap(take, R.id.modeP9);
        assertEquals(AppData.StripMode.U2ka, AppData.stripMode);
        assertEquals("Selected Strip: Ketone/pH", text(take.getWindow().getDecorView(), R.id.selectedStrip));
        assertEquals(true, ((android.widget.CheckBox) take.findViewById(R.id.modeP9)).isChecked());
        assertEquals(false, ((android.widget.CheckBox) take.findViewById(R.id.modeP5)).isChecked());
        tap(take, R.id.modepH);
        assertEquals(AppData.StripMode.UxpH, AppData.stripMode);
        assertEquals("Selected Strip: pH Strips", text(take.getWindow().getDecorView(), R.id.selectedStrip));
        assertEquals(false, ((android.widget.CheckBox) take.findViewById(R.id.modeP9)).isChecked());
    }

    /** Whether the timer shows a count that passes the check within 20 s of real time. */
    private static boolean countComesTo(TakeImageActivity take, java.util.function.IntPredicate check) throws Exception {
        // Polls every 50 ms for up to 20 s of wall-clock time, running pending main-thread work
        // before each read. Returns false if the shown count never passes the check.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            if (check.test(Integer.parseInt(text(take.getWindow().getDecorView(), R.id.timerText)))) return true;
        }
        return false;
    }

    @Test
    public void timerCountsDownAndRestartsWhenTapped() throws Exception {
        TakeImageActivity take = camera().get();
        // A count of 28 or less proves the timer is falling. After the tap, a count of 29 or more
        // proves it started over.
        assertEquals(true, countComesTo(take, shown -> shown <= 28));
        tap(take, R.id.timerText);
        assertEquals(true, countComesTo(take, shown -> shown >= 29));
    }

    @Test
    public void unreadablePhotoShowsTheFailureAlertAndNext() throws Exception {
        TakeImageActivity take = camera().get();
        File file = photo(new int[]{KETONE[3], 0xFFFFFF}, new int[][]{KETONE, null});
        // The photo file is overwritten with plain text, so the image cannot be decoded and
        // recognition fails.
        FileOutputStream out = new FileOutputStream(file);
        out.write("not a photo".getBytes());
        out.close();
        shoot(take);
        assertEquals("Failed to recognize strip U1.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Next", text(take.getWindow().getDecorView(), R.id.doneButtonText));
        assertEquals(null, AppData.getLastExperiment());
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Cleared so the null check below sees only what the done tap itself starts.
        shadowOf(take).clearNextStartedActivities();
        tap(take, R.id.doneButton);
        // After a failed recognition, Done shows the same alert again and opens no screen.
        assertEquals("Failed to recognize strip U1.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(take).getNextStartedActivity());
    }

    @Test
    public void undoResetsTheView() throws Exception {
        TakeImageActivity take = camera().get();
        photo(new int[]{KETONE[3], 0xFFFFFF}, new int[][]{KETONE, null});
        shoot(take);
        tap(take, R.id.undoButton);
        assertEquals(View.VISIBLE, take.findViewById(R.id.layoutPhotoButtons).getVisibility());
        assertEquals(View.GONE, take.findViewById(R.id.undoButton).getVisibility());
        assertEquals(View.GONE, take.findViewById(R.id.frameDoneButton).getVisibility());
        // Undo restores the photo buttons, hides undo and done, and puts the guide picture back in
        // the image view.
        assertEquals(R.drawable.imgguidestrip, shadowOf(((android.widget.ImageView) take.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ketonePHStripMeasuresBothPads() throws Exception {
        TakeImageActivity take = camera().get();
        tap(take, R.id.modeP9);
        photo(new int[]{KETONE[1], PH[6], 0xFFFFFF}, new int[][]{KETONE, PH, null});
        shoot(take);
        // Each pad gets its own value: the first from the Ketone references and the second from
        // the pH references.
        assertEquals(0.5, AppData.lastSolvers2[0], 0);
        assertEquals(8.5, AppData.lastSolvers2[1], 0);
        assertEquals(2, AppData.getLastExperiment().getElements().length);
    }

    @Test
    public void pHStripTakesItsValueFromBothPads() throws Exception {
        TakeImageActivity take = camera().get();
        tap(take, R.id.modepH);
        int[] low = {0xE0402A, 0xEA5F2A, 0xF07E2A, 0xF39C2E, 0xEDB638, 0xE2C842};
        photo(new int[]{low[3], PH[1], 0xFFFFFF}, new int[][]{low, PH, null});
        shoot(take);
        // pads read 5.0 and 6.0: neither range rule holds, so the pH is their mean
        assertEquals(5.5, AppData.lastSolvers2[0], 1e-9);
        // The combined pH replaces both pads' own readings of 5.0 and 6.0, so both slots hold 5.5.
        assertEquals(5.5, AppData.lastSolvers2[1], 1e-9);
    }

    /** A gallery app's media provider: it gives the file path of each picked image. */
    public static class Gallery extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // an image it has no file for has no path
            String name = uri.getLastPathSegment();
            // The segment nopath gets a null path. Any other name gets a DCIM path, whether or not
            // the file exists.
            cursor.addRow(new Object[]{name.equals("nopath") ? null : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name).getPath()});
            return cursor;
        }
        public String getType(android.net.Uri uri) { return "image/jpeg"; }
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void galleryPhotoIsCopiedAndRecognized() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        TakeImageActivity take = camera().get();
        File picked = photo(new int[]{KETONE[4], 0xFFFFFF}, new int[][]{KETONE, null});
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // The photo is moved into DCIM under the name the uri gives, which leaves Temp1.jpg
        // absent. The exists check at the end then shows the pick was copied back to that path.
        picked.renameTo(new File(dcim, "strip.jpg"));
        tap(take, R.id.galleryButton);
        Intent pick = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(take).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://gallery/images/strip.jpg")));
        idle();
        // The gallery photo's pad is KETONE[4], which reads 8.0.
        assertEquals(8.0, AppData.lastSolvers2[0], 0);
        assertEquals(true, picked.exists());
    }

    @Test
    public void galleryPickThatCannotBeReadIsNotTakenForTheEarlierPhoto() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        TakeImageActivity take = camera().get();
        // Two unreadable picks: a path with no file behind it, and no path at all. Each round
        // first makes a good experiment, so the null check shows a failed pick clears it instead
        // of keeping the earlier photo's result.
        for (String image : new String[]{"missing.jpg", "nopath"}) {
            photo(new int[]{KETONE[3], 0xFFFFFF}, new int[][]{KETONE, null});
            shoot(take);
            assertNotNull(AppData.getLastExperiment());
            tap(take, R.id.galleryButton);
            Intent pick = shadowOf(take).getNextStartedActivityForResult().intent;
            shadowOf(take).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://gallery/images/" + image)));
            idle();
            assertEquals(null, AppData.getLastExperiment());
            assertEquals("Failed to recognize strip U1.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Dismissed so the next round's alert is the latest one.
            dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /** Tests a Ketone strip reading 4.0, as a user does from the Test tab, and opens its result. */
    static ResultViewActivity recognized(FragmentActivity tabs) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.fragment_content)).setCurrentItem(1, false);
        idle();
        // Page 1 of the tabs holds the camera button, which opens the camera screen.
        tap(tabs, R.id.cameraButton);
        TakeImageActivity take = next(tabs, TakeImageActivity.class);
        photo(new int[]{KETONE[3], 0xFFFFFF}, new int[][]{KETONE, null});
        shoot(take);
        // Cleared so next finds the result screen and not an intent left over from shoot.
        shadowOf(take).clearNextStartedActivities();
        tap(take, R.id.doneButton);
        return next(take, ResultViewActivity.class);
    }

    static View row(android.widget.ListView list, int i) {
        // A ListView creates rows only during layout, so it is measured and laid out at 1000 by
        // 3000 before asking for child i. A row past that height would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(i);
    }

    @Test
    public void resultShowsEachElementAndAPickedColourSetsItsValue() throws Exception {
        ResultViewActivity result = recognized(signedIn());
        android.widget.ListView list = result.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Ketone", text(row, R.id.item_item));
        // The value is shown with its level in brackets.
        assertEquals("4.0  [Moderate]", text(row, R.id.item_concentration));
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.itemcolor)).getDrawable());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.item_concentration_color)).getDrawable());

        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout2).getVisibility());
        android.view.ViewGroup choices = row.findViewById(R.id.scrollview_linearlayout);
        // Tapping the row opens one choice per reference colour, six for Ketone.
        assertEquals(6, choices.getChildCount());
        choices.getChildAt(1).performClick();
        assertEquals(0.5, AppData.getLastExperiment().getElement(0).getValue(), 0);
        // Choice 1 sets the value 0.5 and that reference colour with full alpha. The row closes
        // its picker and shows the new value.
        assertEquals(KETONE[1] | 0xFF000000, AppData.getLastExperiment().getElement(0).getColor());
        assertEquals("0.5  [Trace]", text(row, R.id.item_concentration));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout1).getVisibility());

        // the list builds the row again, as after scrolling: it shows the pick and can be picked anew
        View again = list.getAdapter().getView(0, null, list);
        assertEquals("0.5  [Trace]", text(again, R.id.item_concentration));
        again.performClick();
        // The rebuilt row opens a full picker again, with all six choices.
        assertEquals(6, ((android.view.ViewGroup) again.findViewById(R.id.scrollview_linearlayout)).getChildCount());
    }

    @Test
    public void resultOfAKetonePHPhotoOpenedInKetoneModeShowsItsKetoneRow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TakeImageActivity take = camera().get();
        tap(take, R.id.modeP9);
        photo(new int[]{KETONE[1], PH[4], 0xFFFFFF}, new int[][]{KETONE, PH, null});
        shoot(take);
        // Switching back to Ketone after a two-pad photo leaves a single Ketone row on the result
        // screen.
        tap(take, R.id.modeP5);
        shadowOf(take).clearNextStartedActivities();
        tap(take, R.id.doneButton);
        ResultViewActivity result = next(take, ResultViewActivity.class);
        android.widget.ListView list = result.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ketone", text(row(list, 0), R.id.item_item));
    }

    @Test
    public void resultIsNamedSavedToTheAccountAndListed() throws Exception {
        ResultViewActivity result = recognized(signedIn());
        type(result, R.id.testNameEdit, "Morning");
        assertEquals("Morning", text(result.getWindow().getDecorView(), R.id.testName));
        // Save stores the named test in the model's strips for the signed-in user and opens the
        // tabs.
        tap(result, R.id.saveButton);
        FragmentActivity tabs = next(result, FragmentActivity.class);
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        java.util.List<com.WelvoLin.DietTrackerAndroid.data.UserData.Strips> strips = com.WelvoLin.DietTrackerAndroid.models.UserDataModel.getInstance().curData.strips;
        assertEquals(1, strips.size());
        assertEquals("Morning", strips.get(0).userName);
        assertEquals(4.0, strips.get(0).userValue.get(0), 0);
        // Saving counts one experiment in AppData; resultCloseReturns checks that closing counts
        // none.
        assertEquals(1, AppData.getCountOfExperiments());
        assertNotNull(uid);

        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.fragment_content)).setCurrentItem(1, false);
        idle();
        // The list is found from the root of the page that holds textView2, the history page's own
        // root.
        android.widget.ListView history = (android.widget.ListView) tabs.findViewById(R.id.textView2).getRootView().findViewById(R.id.list);
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void resultCloseReturns() throws Exception {
        ResultViewActivity result = recognized(signedIn());
        tap(result, R.id.closeButton);
        assertEquals(true, result.isFinishing());
        assertEquals(0, AppData.getCountOfExperiments());
    }

    /** Saves a Ketone/pH test reading 0.5 and 7.5, then starts a new session, as after logging in again. */
    static FragmentActivity savedThenNewSession() throws Exception {
        FragmentActivity tabs = signedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.fragment_content)).setCurrentItem(1, false);
        idle();
        tap(tabs, R.id.cameraButton);
        TakeImageActivity take = next(tabs, TakeImageActivity.class);
        tap(take, R.id.modeP9);
        photo(new int[]{KETONE[1], PH[4], 0xFFFFFF}, new int[][]{KETONE, PH, null});
        shoot(take);
        shadowOf(take).clearNextStartedActivities();
        tap(take, R.id.doneButton);
        ResultViewActivity result = next(take, ResultViewActivity.class);
        type(result, R.id.testNameEdit, "Evening");
        tap(result, R.id.saveButton);
        FragmentActivity after = next(result, FragmentActivity.class);
        ((android.support.v4.view.ViewPager) after.findViewById(R.id.fragment_content)).setCurrentItem(3, false);
        idle();
        // Page 3 holds the logout preference. Logging out and back in makes later checks read what
        // the account kept, not what the last session held in memory.
        tap(after, R.id.pref_logout);
        LoginActivity login = next(after, LoginActivity.class);
        type(login, R.id.editTextEmail, "me@mail.example");
        type(login, R.id.editTextPassword, "secret1");
        tap(login, R.id.buttonSignin);
        return next(login, FragmentActivity.class);
    }

    @Test
    public void historyListsTheSavedTestsWithTheirElements() throws Exception {
        FragmentActivity tabs = savedThenNewSession();
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.fragment_content)).setCurrentItem(1, false);
        idle();
        View page = tabs.findViewById(R.id.textView2).getRootView();
        android.widget.ListView history = (android.widget.ListView) page.findViewById(R.id.list);
        assertEquals(1, history.getAdapter().getCount());
        View test = row(history, 0);
        assertEquals("Evening", text(test, R.id.testName));
        // The mode column shows the strip mode by its enum name.
        assertEquals("U2ka", text(test, R.id.testMode));
        View elements = row((android.widget.ListView) test.findViewById(R.id.list), 0);
        assertEquals("Ketone", text(elements, R.id.item_item1));
        // The Ketone value is followed by its level, with spaces around it; pH shows the bare
        // number.
        assertEquals("0.5   [Trace]   ", text(elements, R.id.item_concentration1));
        assertEquals("pH", text(elements, R.id.item_item2));
        assertEquals("7.5", text(elements, R.id.item_concentration2));
    }

    @Test
    public void accountSavedWholeKeepsItsTests() throws Exception {
        savedThenNewSession();
        com.WelvoLin.DietTrackerAndroid.models.UserDataModel model = com.WelvoLin.DietTrackerAndroid.models.UserDataModel.getInstance();
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The delegates do nothing, since the checks read curData after idle. Saving the whole
        // account and loading it back must keep the one test.
        model.saveData(uid, new com.WelvoLin.DietTrackerAndroid.models.UserDataModel.UserDataSaveDelegate() {
            public void onDataSaved(com.WelvoLin.DietTrackerAndroid.data.UserData d) {
            }

            public void onDataSaveFailed() {
            }
        });
        idle();
        model.loadData(uid, new com.WelvoLin.DietTrackerAndroid.models.UserDataModel.UserDataLoadDelegate() {
            public void onDataLoaded(com.WelvoLin.DietTrackerAndroid.data.UserData d) {
            }

            public void onDataLoadFailed() {
            }
        });
        idle();
        assertEquals(1, model.curData.strips.size());
        assertEquals("Evening", model.curData.strips.get(0).userName);
    }

    @Test
    public void historyOfNoTestsShowsTheEmptyText() {
        FragmentActivity tabs = signedIn();
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.fragment_content)).setCurrentItem(1, false);
        idle();
        View page = tabs.findViewById(R.id.textView2).getRootView();
        assertEquals(0, ((android.widget.ListView) page.findViewById(R.id.list)).getCount());
        assertEquals(true, page.findViewById(R.id.textView2).isShown());
    }

    @Test
    public void savedStripValuesReachTheTrendCharts() throws Exception {
        FragmentActivity tabs = savedThenNewSession();
        View trends = tabs.findViewById(R.id.plus_item_ketone).getRootView();
        // Ids are looked up by field name on R.id through reflection, so a missing field fails
        // with NoSuchFieldException. Slot 7 holds the saved test, and slot 6, with no test, shows
        // N/A.
        int chart = tabs.getResources().getDimensionPixelSize(R.dimen.trends_body_graph_height);
        assertEquals(View.VISIBLE, trends.findViewById(R.id.class.getField("trends_bar_outer_7_1_ketone").getInt(null)).getVisibility());
        assertEquals("0.5", text(trends, R.id.class.getField("trends_value_7_ketone").getInt(null)));
        assertEquals("7.5", text(trends, R.id.class.getField("trends_value_7_ph").getInt(null)));
        assertEquals("N/A", text(trends, R.id.class.getField("trends_value_6_ph").getInt(null)));
        // Bar height for pH 7.5 on a scale starting at 4 and spanning 6 units is (7.5−4)/6 = 0.583
        // of the chart height, cast down to int.
        assertEquals((int) ((7.5 - 4) * chart / 6), trends.findViewById(R.id.class.getField("trends_bar_7_1_ph").getInt(null)).getLayoutParams().height);
    }

    @Test
    public void olderHistoryScreenListsThePostsWithItsButtons() throws Exception {
        FragmentActivity tabs = savedThenNewSession();
        String uid = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        com.google.firebase.database.DatabaseReference db = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        db.child("users").child(uid).child("strips").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                // The account's saved strips are copied to posts under the same uid, which
                // MainActivity's list is then expected to show.
                db.child("posts").child(uid).setValue(snapshot.getValue(), null);
            }

            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        idle();
        // Cleared so the one row below comes from the copied posts and not from experiments held
        // in memory.
        AppData.clearAllExperiments();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        android.widget.ListView list = main.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Evening", text(row(list, 0), R.id.testName));
        tap(main, R.id.cameraButton);
        assertEquals(TakeImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main, R.id.infoButton);
        assertEquals(InformationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void experimentRowShowsNameDateModeAndFirstValue() throws Exception {
        ResultViewActivity result = recognized(signedIn());
        com.WelvoLin.DietTrackerAndroid.models.Experiment experiment = AppData.getLastExperiment();
        ExperimentItemAdapter adapter = new ExperimentItemAdapter(result, R.layout.test_result_item,
                new com.WelvoLin.DietTrackerAndroid.models.Experiment[]{experiment});
        // With no view to reuse and a null parent, the adapter inflates a fresh row.
        View row = adapter.getView(0, null, null);
        assertEquals(experiment.getTableName(), text(row, R.id.testName));
        assertEquals(experiment.getDate(), text(row, R.id.testDate));
        assertEquals("U1", text(row, R.id.testMode));
        assertEquals("4.0", text(row, R.id.item_concentration1));
        // The colour swatch must hold an actual bitmap, not only a drawable.
        assertNotNull(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) row.findViewById(R.id.item_concentration_color1)).getDrawable()).getBitmap());
    }
}
