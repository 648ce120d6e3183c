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

    static final int[] KETONE = {0xF3E2C0, 0xE9B8C2, 0xD58DAA, 0xB2547F, 0x8A2F66, 0x5C1B4A};
    static final int[] PH = {0xF08A24, 0xE5B83C, 0xC7C83E, 0x8DB84A, 0x4FA36B, 0x2F8A87};

    /**
     * A photo in the engine stand-in's layout (stubs/zlitmus/zlitmus.c): per pad, its colour in
     * the top band and its reference squares in a 2 x 3 grid below.
     */
    static File photo(int[] pads, int[][] refs) throws Exception {
        int w = 600, h = 400, cw = w / pads.length;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = x / cw, c = 0xFFFFFF;
                if (y < 0.45 * h) {
                    c = pads[i];
                } else if (y >= 0.5 * h && refs[i] != null) {
                    int j = (int) ((y - 0.5 * h) / (0.45 * h / 3)) * 2 + (x - i * cw) / (cw / 2);
                    if (j < refs[i].length) c = refs[i][j];
                }
                image.setRGB(x, y, c);
            }
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "Temp1.jpg");
        ImageIO.write(image, "jpg", file);
        return file;
    }

    static ActivityController<TakeImageActivity> camera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(TakeImageActivity.class).setup();
    }

    @Test
    public void cameraPhotoIsRecognizedAndMeasured() throws Exception {
        ActivityController<TakeImageActivity> controller = camera();
        TakeImageActivity take = controller.get();
        photo(new int[]{KETONE[3], 0xFFFFFF}, new int[][]{KETONE, null});
        tap(take, R.id.cameraButton);
        Intent capture = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(take).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(View.VISIBLE, take.findViewById(R.id.frameDoneButton).getVisibility());
        assertEquals(4.0, AppData.lastSolvers2[0], 0);
        assertNotNull(AppData.getLastExperiment());
        controller.destroy();
    }

    /** Takes the photo with the camera button, the camera writing it where it was asked to. */
    static void shoot(TakeImageActivity take) {
        tap(take, R.id.cameraButton);
        Intent capture = shadowOf(take).getNextStartedActivityForResult().intent;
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

    @Test
    public void timerCountsDownAndRestartsWhenTapped() throws Exception {
        ActivityController<TakeImageActivity> controller = camera();
        TakeImageActivity take = controller.get();
        Thread.sleep(2500);
        idle();
        int shown = Integer.parseInt(text(take.getWindow().getDecorView(), R.id.timerText));
        assertEquals(true, shown <= 28);
        tap(take, R.id.timerText);
        Thread.sleep(200);
        idle();
        assertEquals(true, Integer.parseInt(text(take.getWindow().getDecorView(), R.id.timerText)) >= 29);
        controller.destroy();
    }

    @Test
    public void unreadablePhotoShowsTheFailureAlertAndNext() throws Exception {
        ActivityController<TakeImageActivity> controller = camera();
        TakeImageActivity take = controller.get();
        File file = photo(new int[]{KETONE[3], 0xFFFFFF}, new int[][]{KETONE, null});
        FileOutputStream out = new FileOutputStream(file);
        out.write("not a photo".getBytes());
        out.close();
        shoot(take);
        assertEquals("Failed to recognize strip U1.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Next", text(take.getWindow().getDecorView(), R.id.doneButtonText));
        assertEquals(null, AppData.getLastExperiment());
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(take).clearNextStartedActivities();
        tap(take, R.id.doneButton);
        assertEquals("Failed to recognize strip U1.", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(take).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void undoResetsTheView() throws Exception {
        ActivityController<TakeImageActivity> controller = camera();
        TakeImageActivity take = controller.get();
        photo(new int[]{KETONE[3], 0xFFFFFF}, new int[][]{KETONE, null});
        shoot(take);
        tap(take, R.id.undoButton);
        assertEquals(View.VISIBLE, take.findViewById(R.id.layoutPhotoButtons).getVisibility());
        assertEquals(View.GONE, take.findViewById(R.id.undoButton).getVisibility());
        assertEquals(View.GONE, take.findViewById(R.id.frameDoneButton).getVisibility());
        assertEquals(R.drawable.imgguidestrip, shadowOf(((android.widget.ImageView) take.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        controller.destroy();
    }

    @Test
    public void ketonePHStripMeasuresBothPads() throws Exception {
        ActivityController<TakeImageActivity> controller = camera();
        TakeImageActivity take = controller.get();
        tap(take, R.id.modeP9);
        photo(new int[]{KETONE[1], 0x4FA36B, 0xFFFFFF}, new int[][]{KETONE, new int[]{0xF08A24, 0xE5B83C, 0xC7C83E, 0x8DB84A, 0x4FA36B, 0x2F8A87}, null});
        shoot(take);
        assertEquals(0.5, AppData.lastSolvers2[0], 0);
        assertEquals(7.5, AppData.lastSolvers2[1], 0);
        assertEquals(2, AppData.getLastExperiment().getElements().length);
        controller.destroy();
    }

    @Test
    public void pHStripTakesItsValueFromBothPads() throws Exception {
        ActivityController<TakeImageActivity> controller = camera();
        TakeImageActivity take = controller.get();
        tap(take, R.id.modepH);
        int[] low = {0xE0402A, 0xEA5F2A, 0xF07E2A, 0xF39C2E, 0xEDB638, 0xE2C842};
        photo(new int[]{low[3], PH[1], 0xFFFFFF}, new int[][]{low, PH, null});
        shoot(take);
        // pads read 5.0 and 6.0: neither range rule holds, so the pH is their mean
        assertEquals(5.5, AppData.lastSolvers2[0], 1e-9);
        assertEquals(5.5, AppData.lastSolvers2[1], 1e-9);
        controller.destroy();
    }
}
