/*
 * Lets the user choose a test strip type, photograph or pick an image of the strip, run a
 * recognition engine on it and turn the measured patch colours into concentration values. Button
 * taps go through onClick, which either sets the shared strip mode or launches the camera or
 * gallery. The chosen image comes back in onActivityResult, is downscaled and rewritten to one
 * fixed temporary JPEG, and doRecognize reads that file. doRecognize outlines the found regions,
 * computes solver values per patch and stores them, with a new experiment, in static AppData
 * fields that the done button and onResume check. A 30-second countdown runs alongside, and on
 * start the engine data is copied from the app assets to external storage while camera and storage
 * permissions are requested.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppDataStrip;
import com.WelvoLin.DietTrackerAndroid.AppSharedBuffer;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.utils.utils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import zallenix.Color;
import zallenix.Point;
import zallenix.TiltedRect;
import zallenix.ZColorInfo;
import zallenix.ZLitmus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every clickable view; onClick tells the views apart by comparing
 * references.
 */
public class TakeImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for the permission callback, which branches on them to decide which
     * permissions to re-check.
     */
    private static final int ALL_PERMISSIONS_RESULT = 107;
    private static final int CAMERA_RESULT = 103;
    private static final int WRITE_EXTERNAL_RESULT = 105;


    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on image_mode
     * rather than on these.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;
    private ImageView cameraButton, galleryButton, undoButton, doneButton, imageView;
    private CheckBox modeP5Button, modeP9Button, modepHButton;
    private TextView doneButtonText, timerText,selectedStrip;
    private ProgressBar circleTimer;
    private DatabaseReference mDatabase;
    /**
     * A new Timer replaces this one on each startTimer call, because a cancelled Timer cannot
     * schedule again; onDestroy cancels it.
     */
    private Timer mainTimer = new Timer();
    /**
     * Fixed temporary JPEG in the public Pictures directory: the camera writes here, every chosen
     * image is rewritten here, and recognition always reads this path.
     */
    private File mediaFile;
    private SharedPreferences sharedPreferences;
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected;
    /**
     * Filled only when image_mode is 3, with six image paths taken from the returning intent;
     * removeTempPhotos deletes those files.
     */
    ArrayList<String> resultImages;
    /**
     * Root directory under which the engine data folder is copied and from which doRecognize reads
     * its data files.
     */
    String sdCardLocation;

    /**
     * Mutable copy of the last recognized image with the detected regions drawn on it; set back to
     * null when recognition fails.
     */
    private static Bitmap cropBmp = null;
    /**
     * Source of the pending result: 1 camera, 2 gallery, 3 a list of six paths in the result
     * extras. Set just before each launch and read in onActivityResult.
     */
    private int image_mode = 1;
    private String imgpath = "";
    /**
     * Sample factor used by the last decodeUri call; decodeFilename sets it back to 1.
     */
    private int imgscale = 1;
    private String filePath;
    /**
     * Captured before permissions are requested, so the permission callback can tell whether the
     * asset copy in onCreate could have written anything.
     */
    private boolean storageGrantedAtCreate;
    /**
     * Keeps state between calls: process2 locates the regions, and getColorInfo, getTotalRegion
     * and the histogram calls are made only after it reports success.
     */
    ZLitmus engine = new ZLitmus();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_image);

        // sdCardLocation has to be set before getAssetAppFolder below, which builds every target
        // path from it.
        sdCardLocation = ExternalStorage.getAllStorageLocations().get("sdCard").getPath();

        storageGrantedAtCreate = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            // Exceptions are only printed, so the activity still opens when storage cannot be
            // written yet; the permission callback retries the copy once storage is granted.
            getAssetAppFolder("enginedata");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<String> permissionsList = new ArrayList<String>();
        permissionsList.add(Manifest.permission.CAMERA);
        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runtime requests exist only from API 23; on older versions both lists stay null and
        // hasPermission answers true for everything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), ALL_PERMISSIONS_RESULT);
            for (String perm : permissionsList) {
                // Stores false under the permission name, so shouldWeAsk returns false for it from
                // now on; a name never stored reads as true.
                markAsAsked(perm);

            }
            // permissionsToRequest gets the missing permissions whose stored flag is still true,
            // permissionsRejected the missing ones already flagged as asked.
            permissionsToRequest = findUnAskedPermissions(permissionsList);
            //get the permissions we have asked for before but are not granted
            //we will store this in a global list to access later.


            permissionsRejected = findRejectedPermissions(permissionsList);
        }

        modeP5Button = (CheckBox) findViewById(R.id.modeP5);
        modeP9Button = (CheckBox) findViewById(R.id.modeP9);
        modepHButton = (CheckBox) findViewById(R.id.modepH);
        imageView = (ImageView) findViewById(R.id.imageView);
        cameraButton = (ImageView) findViewById(R.id.cameraButton);
        galleryButton = (ImageView) findViewById(R.id.galleryButton);
        undoButton = (ImageView) findViewById(R.id.undoButton);
        doneButton = (ImageView) findViewById(R.id.doneButton);
        doneButtonText = (TextView) findViewById(R.id.doneButtonText);
        circleTimer = (ProgressBar) findViewById(R.id.timerProgress);
        timerText = (TextView) findViewById(R.id.timerText);
        selectedStrip = (TextView) findViewById(R.id.selectedStrip);

        // The same file object is handed to the camera through FileProvider and later overwritten
        // with every decoded image.
        mediaFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Temp1.jpg");

        filePath = mediaFile.getAbsolutePath();

        modeP5Button.setOnClickListener(this);
        modeP9Button.setOnClickListener(this);
        modepHButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        timerText.setOnClickListener(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The strip mode is set to U1 on every start, so the switch takes the first case; calling
        // onClick directly syncs the check boxes, the label and the toast with that mode, which
        // needs the views and listeners set up above.
        AppData.stripMode = AppData.StripMode.U1;
        switch (AppData.stripMode) {
            case U1:
                onClick(modeP5Button);
                break;
            case U2ka:
                onClick(modeP9Button);
                break;
            case UxpH:
                onClick(modepHButton);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The view is reset only when AppData holds no experiment, so returning from the result
        // screen keeps the annotated image; resetView also restarts the countdown.
        if (AppData.getLastExperiment() == null) {
            resetView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the countdown thread so no further tick touches the views after the activity is
        // gone.
        mainTimer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Adds each permission from permissionsToRequest that is still not granted to
            // permissionsRejected; the early return and the break end the method alike, as nothing
            // follows the switch.
            case ALL_PERMISSIONS_RESULT:
                // the engine data could not be copied in onCreate if storage was granted only now
                if (!storageGrantedAtCreate && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    getAssetAppFolder("enginedata");
                for (String perms : permissionsToRequest) {
                    if (!hasPermission(perms)) {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0) {
                    return;
                }
                break;
            case CAMERA_RESULT:
                // The single-permission codes each add their one permission to the rejected list
                // when it is still not granted.
                if(!hasPermission(Manifest.permission.CAMERA)) {
                    permissionsRejected.add(Manifest.permission.CAMERA);
                }
                break;
            case WRITE_EXTERNAL_RESULT:
                if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionsRejected.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
        }

    }

    /**
     * Returns permissions neither granted nor yet flagged as asked; for example a denied CAMERA
     * with no stored flag reads true in shouldWeAsk and is included.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && shouldWeAsk(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * The other half of the missing permissions: not granted and already flagged as asked.
     */
    private ArrayList<String> findRejectedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<String>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && !shouldWeAsk(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    private boolean shouldWeAsk(String permission) {
        return (sharedPreferences.getBoolean(permission, true));
    }

    /**
     * Below API 23 permissions are granted at install time, so true is returned without checking.
     */
    private boolean hasPermission(String permission) {
        if (usesRuntimePermissions()) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    private boolean usesRuntimePermissions() {
        // LOLLIPOP_MR1 is API 22, so runtime checks apply from API 23 upward.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private void markAsAsked(String permission) {
        sharedPreferences.edit().putBoolean(permission, false).apply();
    }

    /**
     * Opens this app's system details page in a new task kept out of history and recents, where
     * the user can grant the denied permissions.
     */
    private void openAppSettings() {


        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        // The three mode boxes act as one radio group: each branch sets the shared strip mode,
        // checks its own box, unchecks the other two and updates the label.
        if (v == modeP5Button) {
            AppData.stripMode = AppData.StripMode.U1;
            selectedStrip.setText("Selected Strip: Ketone");
            modepHButton.setChecked(false);
            modeP9Button.setChecked(false);
            modeP5Button.setChecked(true);
            Toast.makeText(this, "Ketone mode active. Use a Ux-1K strip.", Toast.LENGTH_LONG).show();
        } else if (v == modeP9Button) {
            AppData.stripMode = AppData.StripMode.U2ka;
            selectedStrip.setText("Selected Strip: Ketone/pH");
            modeP9Button.setChecked(true);
            modeP5Button.setChecked(false);
            modepHButton.setChecked(false);
            Toast.makeText(this, "Ketone/pH mode active. Use a Ux-2K strip.", Toast.LENGTH_LONG).show();
        } else if (v == modepHButton) {
            AppData.stripMode = AppData.StripMode.UxpH;
            selectedStrip.setText("Selected Strip: pH Strips");
            modepHButton.setChecked(true);
            modeP5Button.setChecked(false);
            modeP9Button.setChecked(false);
            Toast.makeText(this, "pH Strip mode active. Use a UxpH strip.", Toast.LENGTH_LONG).show();
        } else if (v == cameraButton) {
            // Both permissions are checked because the camera app writes into mediaFile in
            // external storage; when either is missing the dialog sends the user to the app
            // settings instead.
            if(!hasPermission(Manifest.permission.CAMERA) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                new AlertDialog.Builder(this)
                        .setTitle("Permissions Required")
                        .setMessage("Please enable Camera and Storage permissions.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        }).show();
                return;
            }
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The content URI lets the camera app write the full photo into mediaFile, so
            // onActivityResult reads the picture from that file rather than from the result
            // intent.
            Uri photoURI = FileProvider.getUriForFile(TakeImageActivity.this, "com.diettracker.developerAndroid.provider", mediaFile);
            it.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            image_mode = 1;
            startActivityForResult(it, CAMERA_REQUEST);
        } else if (v == galleryButton) {
            if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                new AlertDialog.Builder(this)
                        .setTitle("Permissions Required")
                        .setMessage("Please enable Storage permissions.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openAppSettings();
                            }
                        }).show();
                return;
            }
            // Picks an image from the Pictures directory; the chosen item's URI comes back in the
            // result data, and image_mode 2 tells onActivityResult to resolve it to a path.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(
                    Uri.parse(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getPath()), "image/*");
            image_mode = 2;
            startActivityForResult(intent, GALLERY_REQUEST);
        } else if (v == doneButton) {
            // Opens the result screen only when AppData holds a last experiment; otherwise shows
            // the same failure dialog as onActivityResult.
            if (AppData.getLastExperiment() != null) {
                Intent it = new Intent(TakeImageActivity.this, ResultViewActivity.class);
                startActivity(it);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(TakeImageActivity.this).create();
                alertDialog.setTitle("Alert Dialog");
                alertDialog.setMessage("Failed to recognize strip " + AppData.stripMode.toString() + ".");
                alertDialog.setIcon(R.drawable.tick);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        } else if (v == undoButton) {
            resetView();
        } else if (v == timerText) {
            startTimer();
        }
    }


    /**
     * Returns to the photo-choice state: guide image shown, photo buttons visible, undo and done
     * hidden, countdown restarted.
     */
    void resetView() {
        imageView.setImageResource(R.drawable.imgguidestrip);
        findViewById(R.id.layoutPhotoButtons).setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.GONE);
        findViewById(R.id.frameDoneButton).setVisibility(View.GONE);
        startTimer();
    }


    /**
     * Each call cancels the running countdown and starts a fresh one at 30, so tapping the timer
     * text or resetting the view always restarts it from the top.
     */
    void startTimer() {
        mainTimer.cancel();
        mainTimer = new Timer();
        circleTimer.setProgress(30);
        timerText.setText("30");
        // The task runs at once and then every 1000 ms on the timer thread; the first tick shows
        // 29 and the thirtieth shows 00, after which cancel stops this task. The label change goes
        // through runOnUiThread because views may only be updated on the UI thread.
        mainTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int progress = circleTimer.getProgress();
                progress--;
                final int showTime = progress;
                circleTimer.setProgress(progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setText(String.format("%02d", showTime));
                    }
                });
                if (progress <= 0) {
                    cancel();
                }
            }
        }, 0, 1000);

    }


    /**
     * Draws the four edges of a tilted rectangle; (i + 1) % 4 wraps the last corner to the first,
     * so i = 3 joins corner 3 to corner 0 and closes the outline.
     */
    void drawRegion(TiltedRect reg, Bitmap bmap, Canvas canvas, Paint paint) {
        for (int i = 0; i < 4; i++) {
            Point pt = reg.getPoint(i);
            Point next = reg.getPoint((i + 1) % 4);
            canvas.drawLine(pt.getx(), pt.gety(), next.getx(), next.gety(), paint);
        }
    }

    /**
     * Mirrors an asset folder under sdCardLocation, creating the directory first.
     * assetManager.open throws for a subfolder name, and the catch then recurses into
     * dir/filename, so nested folders are copied as well; plain files go through copyToDisk.
     */
    private void getAssetAppFolder(String dir) {
        File dirFile = new File(sdCardLocation + "/" + dir);
        if (!(dirFile.exists() && dirFile.isDirectory()))
            dirFile.mkdirs();
        AssetManager assetManager = this.getResources().getAssets();

        String[] files = null;

        try {
            files = assetManager.list(dir);
        } catch (Exception e) {
        }
        for (String filename : files) {
            try {
                InputStream inputStream = assetManager.open(dir + "/" + filename);
                copyToDisk(dir, filename, inputStream);

            } catch (Exception ex) {
                getAssetAppFolder(dir + "/" + filename);
            }
        }
    }

    /**
     * Copies the stream into sdCardLocation/dir/filename in 2048-byte chunks, replacing any
     * existing file; the directory must already exist, which getAssetAppFolder ensures before each
     * copy.
     */
    public void copyToDisk(String dir, String filename, InputStream inputStream) throws IOException {

        byte[] dataBuffer = new byte[2048];

        int readerLength = 0;

        FileOutputStream fileOutputStream = new FileOutputStream(sdCardLocation + "/" + dir + "/"
                + filename);

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 2048);

        // read returns -1 at the end of the stream, ending the loop; only readerLength bytes are
        // written, so a short final chunk adds no stale buffer bytes.
        while ((readerLength = inputStream.read(dataBuffer, 0, 2048)) != -1) {
            bufferedOutputStream.write(dataBuffer, 0, readerLength);
        }

        // Flushing before close pushes the last partial buffer to the file; closing the buffered
        // stream also closes the file stream beneath it.
        bufferedOutputStream.flush();
        bufferedOutputStream.close();
        inputStream.close();
        fileOutputStream.close();
    }

    /**
     * Runs the engine on the image at pathname for the current strip mode and returns whether
     * strips were found. On success it stores per-patch solver results, corner lists and colour
     * info in AppData and records an experiment flagged 1 with the raw bitmap; on failure it
     * clears those results and records one flagged 0.
     */
    protected boolean doRecognize(String pathname) {

        // select keras data file, udmode
        String kerasFile = "";
        int udMode = -1;
        // Each mode selects its engine data file and engine mode; UxpH uses the same file and
        // engine mode as U2ka. udMode stays -1 only for a strip mode outside these three, which
        // returns false before anything is stored.
        if (AppData.stripMode == AppData.StripMode.U1) {
            kerasFile = sdCardLocation + "/enginedata/strip_u1.dat";
            udMode = ZLitmus.U1;
        }else if(AppData.stripMode == AppData.StripMode.U2ka) {
            kerasFile = sdCardLocation + "/enginedata/strip_u2ka.dat";
            udMode = ZLitmus.U2ka;
        }else if(AppData.stripMode == AppData.StripMode.UxpH) {
            kerasFile = sdCardLocation + "/enginedata/strip_u2ka.dat";
            udMode = ZLitmus.U2ka;
        }
        if (udMode == -1) return false;

        boolean rect_succ;
        if (kerasFile.isEmpty())
            rect_succ = engine.process(pathname, udMode);
        else
            rect_succ = engine.process2(kerasFile, pathname, udMode);

        if (rect_succ) {
            // color measure with rectangles
            Bitmap raw = readBitmap(pathname);
            // getConfig can return null, in which case ARGB_8888 is used; copying with mutable
            // true gives a bitmap that Canvas can draw on, while raw stays unmarked for the
            // experiment.
            Bitmap.Config config = raw.getConfig()  ;
            if(config == null)  config = Bitmap.Config.ARGB_8888 ;
            cropBmp = raw.copy(config, true);

            Canvas canvas = new Canvas(cropBmp);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(android.graphics.Color.BLUE);
            // One density-independent pixel converted to pixels for this screen, so outlines look
            // equally thin on every display.
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
            engine.getTotalRegion();

            // get rects
            List<List<Integer>> mainRectPoints = new ArrayList<>(10);
            // Room for up to 10 big regions and 40 small regions in total; each entry receives 8
            // ints, x then y of the four corners in order.
            for (int i = 0; i < 10; i++) mainRectPoints.add(new ArrayList<Integer>());
            List<List<Integer>> refRectPoints = new ArrayList<>(40);
            for (int i = 0; i < 40; i++) refRectPoints.add(new ArrayList<Integer>());

            ZColorInfo colorinfo = engine.getColorInfo();
            // Running offset so that the small regions of all big regions share one flat list:
            // with 3 small regions under region 0, region 1's first small region lands at index 3.
            int svid = 0;
            for (int i = 0; i < colorinfo.getBigCount(); i++) {
                TiltedRect bigreg = colorinfo.getBigRegion(i);
                for (int k = 0; k < 4; k++) {
                    mainRectPoints.get(i).add(bigreg.getPoint(k).x);
                    mainRectPoints.get(i).add(bigreg.getPoint(k).y);
                }
                // Big regions are outlined in blue and their small reference regions in green, on
                // cropBmp through the same canvas.
                paint.setColor(android.graphics.Color.BLUE);
                drawRegion(bigreg, cropBmp, canvas, paint);
                engine.calcHistogramOfBig(i);
                for (int j = 0; j < colorinfo.getSmallCount(i); j++) {
                    TiltedRect smreg = colorinfo.getSmallRegion(i, j);
                    paint.setColor(android.graphics.Color.GREEN);
                    drawRegion(smreg, cropBmp, canvas, paint);
                    for (int k = 0; k < 4; k++) {
                        refRectPoints.get(svid + j).add(smreg.getPoint(k).x);
                        refRectPoints.get(svid + j).add(smreg.getPoint(k).y);
                    }
                    float[] snapshot = engine.calcHistogramOfSmall(i,j);

                    System.out.println("SmallHistogram = " + Arrays.toString(snapshot));
                }
                svid += colorinfo.getSmallCount(i);
            }
            imageView.setImageBitmap(cropBmp);

            // Sized for 10 patches, though only the first clen entries are filled below.
            int[] big_colors = new int[10];
            double[] solvers1 = new double[10];
            double[] solvers2 = new double[10];

            int clen = colorinfo.getBigCount();
            // Number of patches measured: 1 for U1 and 2 for U2ka and UxpH, whatever big count the
            // engine reported.
            if (AppData.stripMode == AppData.StripMode.U1) clen = 1;
            if (AppData.stripMode == AppData.StripMode.U2ka) clen = 2;
            if (AppData.stripMode == AppData.StripMode.UxpH) clen = 2;

            AppDataStrip strip = AppSharedBuffer.getStripData(AppData.stripMode);

            int[][] small_colors2D = new int[clen][10];
            int[] big_colors2D = new int[clen];
            for (int i = 0; i < clen; i++) {
                Color col = colorinfo.getBigColor(i);
                // Packs a colour into one int with red lowest: r = 10, g = 20, b = 30 gives 10 +
                // 5120 + 1966080 = 1971210. The small colours below use the same packing.
                big_colors[i] = col.r + col.g * 256 + col.b * 256 * 256 ;
                big_colors2D[i] = big_colors[i];
                int cntSmall = colorinfo.getSmallCount(i);
                int[] small_colors = new int[cntSmall];
                for (int j = 0; j < cntSmall; j++) {
                    Color col2 = colorinfo.getSmallColor(i, j);
                    small_colors[j] = col2.r + col2.g * 256 + col2.b * 256 * 256;
                }
                // Each patch then gets two estimates: Solver1 from coefficients fitted to its
                // small colours against AppDataStrip.xvalues[i], Solver2 directly from the small
                // colours.
                small_colors2D[i] = small_colors;

                // calc coeffs
                double[] dcoeffs = ColorConcentration.calcCoefficient(small_colors, cntSmall, 3, AppDataStrip.xvalues[i]);
                // calc solvers
                solvers1[i] = ColorConcentration.Solver1(big_colors[i], AppDataStrip.xvalues[i], dcoeffs, 3);
                solvers2[i] = ColorConcentration.Solver2(big_colors[i], AppDataStrip.xvalues[i], small_colors, cntSmall);
            }
            // For pH strips both entries of solvers2 are overwritten with one combined value
            // computed from both patches and all their colours.
            if (AppData.stripMode == AppData.StripMode.UxpH) {
                solvers2[0] = solvers2[1] = ColorConcentration.calcpHfromSolver(solvers2, strip, big_colors2D, small_colors2D);
            }
            if (AppData.lastColorInfo == null)
                AppData.lastColorInfo = new ZColorInfo();
            AppData.lastColorInfo = colorinfo;
            AppData.lastSolvers1 = solvers1;
            AppData.lastSolvers2 = solvers2;
            // Records which strip mode these results belong to, so later screens can read them
            // against the right strip.
            AppData.lastTestMode = AppData.stripMode;
            AppData.mainRectPoints = mainRectPoints;
            AppData.refRectPoints = refRectPoints;

            // make experiment
            String base64 = utils.getBase64Buffer(pathname);
            // The experiment takes the base64 of the file on disk, success flag 1 and the
            // unannotated bitmap.
            AppData.setLastExperiment(AppData.makeNewExperiment(base64, 1, raw));

            return true;
        } else {
            if (AppData.lastColorInfo == null)
                AppData.lastColorInfo = new ZColorInfo();
            // Solvers and colour info are cleared so no results of an earlier success are shown
            // for this failed image.
            AppData.lastColorInfo = null;
            AppData.lastSolvers1 = null;
            AppData.lastSolvers2 = null;
            AppData.lastTestMode = AppData.stripMode;

            // make experiment
            String base64 = utils.getBase64Buffer(pathname);
            // The failure experiment still keeps the image as base64, with flag 0.
            AppData.setLastExperiment(AppData.makeNewExperiment(base64, 0, cropBmp));

            return false;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A cancelled or failed launch leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            try {
                // The default source is mediaFile, where the camera wrote the photo; the branches
                // below replace it for gallery and multi-image results.
                imgpath = mediaFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image_mode == 2) {
                // On result of Gallery button
                Uri imageUri = data.getData();
                // Gallery items arrive as content URIs; the MediaStore DATA column gives a file
                // path, which is wrapped by FileProvider again below.
                imgpath = getRealPathFromURI(getApplicationContext(), imageUri);
            } else if (image_mode == 3) {
                resultImages = new ArrayList<>();
                // Reads six paths under the keys "capture.image.path.0" to "capture.image.path.5";
                // only the first is recognized.
                for(int i=0; i<6; i++)
                    resultImages.add(data.getStringExtra("capture.image.path." + i));

                imgpath = resultImages.get(0);
            }

            try {
                // Decoding downsamples to about 512 px, and writing that bitmap back over
                // mediaFile as JPEG means recognition always reads a reduced image from one fixed
                // path, whatever the source. The caught exceptions cover an unreadable file, a
                // path FileProvider does not serve, and a null path or URI.
                Bitmap bitmap = decodeUri(FileProvider.getUriForFile(TakeImageActivity.this, "com.diettracker.developerAndroid.provider", new File(imgpath)));
                copyBitmapToStorage(bitmap, mediaFile.getAbsolutePath());
                imageView.setImageBitmap(bitmap);
            } catch (FileNotFoundException | IllegalArgumentException | NullPointerException e) {
                Log.e("TakeImageActivity", e.toString());
                imageView.setImageResource(R.drawable.imgguidestrip);
                // an earlier photo left in the file must not be recognized in its place
                mediaFile.delete();
            }

            // Recognition runs even after a decode failure; failure keeps the photo buttons and
            // relabels done as Next, success hides the photo buttons and shows done and undo.
            if (!doRecognize(mediaFile.getAbsolutePath())) {
                doneButtonText.setText("Next");
                AlertDialog alertDialog = new AlertDialog.Builder(TakeImageActivity.this).create();
                alertDialog.setTitle("Alert Dialog");
                alertDialog.setMessage("Failed to recognize strip " + AppData.stripMode.toString() + ".");
                alertDialog.setIcon(R.drawable.tick);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
                cropBmp = null;
            } else {
                doneButtonText.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                findViewById(R.id.frameDoneButton).setVisibility(View.VISIBLE);

                findViewById(R.id.undoButton).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutPhotoButtons).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs resultImages to be filled, which happens only for image_mode 3; the result of each
     * delete is ignored.
     */
    private void removeTempPhotos() {
        for(String imgPath : resultImages) {
            File imgFile = new File(imgPath);
            imgFile.delete();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 over path; errors are only printed, and the stream
     * is closed on every exit once opened.
     */
    private void copyBitmapToStorage(Bitmap outputBmp, String path) {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(path);
            outputBmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queries the DATA column for the URI and returns the value in the first row; the cursor is
     * closed on every exit, including when a later call throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight without
     * allocating pixels; the second decodes at the sample size chosen for a 512 by 512 target.
     */
    private Bitmap readBitmap(String fn) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fn, options);
        options.inSampleSize = calculateInSampleSize(options, 512, 512);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fn, options);
    }

    /**
     * Doubles s while both halved sides, divided by s, stay at or above the request. For 3000 by
     * 4000 with 512: halves 1500 and 2000 pass at s = 1 and s = 2, fail at s = 4 (375), so 4 is
     * returned and the image decodes to 750 by 1000. Images already within the request keep s = 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options opt, int reqw, int reqh) {
        int w = opt.outWidth;
        int h = opt.outHeight;

        int s = 1;
        if (h > reqh || w > reqw) {
            int halfh = h / 2;
            int halfw = w / 2;
            while (halfh / s >= reqh && halfw / s >= reqw) {
                s *= 2;
            }
        }
        return s;
    }


    /**
     * Same two-pass decode as readBitmap, but through the content resolver; the bounds pass
     * consumes its stream, so a second stream is opened for the real decode, and the sample factor
     * is kept in imgscale.
     */
    private Bitmap decodeUri(Uri uri) throws FileNotFoundException {
        ContentResolver resolver = this.getContentResolver();
        Log.d("TakeImageActivity", "Image URI: " + uri);
        // Decode image size
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(resolver.openInputStream(uri), null, op);

        int s = calculateInSampleSize(op, 512, 512);
        imgscale = s;

        Log.d("TakeImageActivity", "Scale: " + imgscale);

        op = new BitmapFactory.Options();
        op.inSampleSize = imgscale;
        Bitmap bmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri), null, op);
        return bmap;
    }

    /**
     * Decodes at full size with no sampling, so imgscale is set back to 1; a missing file is only
     * printed.
     */
    private Bitmap decodeFilename(String filename) {
        File file = new File(filename);
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bmap = BitmapFactory.decodeStream(is);
        imgscale = 1;
        return bmap;
    }
}
