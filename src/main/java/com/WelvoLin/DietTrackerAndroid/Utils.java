package com.WelvoLin.DietTrackerAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.WelvoLin.DietTrackerAndroid.data.Constants;
import com.WelvoLin.DietTrackerAndroid.data.UserData;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the health log screens. Weights are stored in kg; the two booleans of the weight
 * helpers say whether the given value is in lbs and whether the result is wanted in lbs.
 */
public class Utils {

    public interface EditDialogInterface {
        void onDialogEditEnded(String value);
    }

    public static void showProgressDialog(ProgressDialog dialog) {
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Asks for one value; OK hands the text to the listener, Cancel drops it. */
    public static void showEditTextDialog(Activity activity, int titleRes, int inputType, final EditDialogInterface listener) {
        final EditText input = new EditText(activity);
        input.setInputType(inputType);
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogEditEnded(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The weight typed in text, converted; -1 when the text is no number. */
    public static double getWeightFromString(String text, boolean isLbs, boolean wantLbs) {
        try {
            return getWeightValue(Double.parseDouble(text.trim()), isLbs, wantLbs);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static double getWeightValue(double value, boolean isLbs, boolean wantLbs) {
        double kg = isLbs ? value * Constants.ONE_LBL_IN_KG : value;
        return wantLbs ? kg / Constants.ONE_LBL_IN_KG : kg;
    }

    public static String getWeightValueString(double value, boolean isLbs, boolean wantLbs) {
        return getFloatString(getWeightValue(value, isLbs, wantLbs));
    }

    public static String getWeightString(double value, boolean isLbs, boolean wantLbs) {
        return getWeightValueString(value, isLbs, wantLbs) + (wantLbs ? " lbs" : " kg");
    }

    public static String getFloatString(double value) {
        return String.format("%.1f", value);
    }

    /** The day of a time in ms, as "MM/dd". */
    public static String getWeekDateString(long milliSeconds) {
        return new SimpleDateFormat("MM/dd").format(new Date(milliSeconds));
    }

    /** The last seven days, oldest first, ending today. */
    public static String[] getWeekDateStrings() {
        String[] days = new String[7];
        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            days[i] = getWeekDateString(now - (6 - i) * Constants.DAY_IN_MILLI_SECONDS);
        }
        return days;
    }

    public static String getDateForDisplay(long milliSeconds) {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(new Date(milliSeconds));
    }

    public static String getShortDateForDisplay(long milliSeconds) {
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(milliSeconds));
    }

    /** The id of the resource of that name in an R class such as R.id.class, -1 when there is none. */
    public static int getResId(String name, Class<?> resClass) {
        try {
            Field field = resClass.getField(name);
            return field.getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void updateViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /** The ketone value of a saved strip test; strips without a ketone pad read as none. */
    public static double getKetoneValue(UserData.Strips strips) {
        if ("U1".equals(strips.stripeType) || "U2ka".equals(strips.stripeType)) {
            return strips.userValue.get(0);
        }
        return Constants.KETONE_MIN;
    }

    /** The pH value of a saved strip test; strips without a pH pad read as the lowest pH. */
    public static double getPHValue(UserData.Strips strips) {
        if ("U2ka".equals(strips.stripeType)) {
            return strips.userValue.get(1);
        }
        if ("UxpH".equals(strips.stripeType)) {
            return strips.userValue.get(0);
        }
        return Constants.PH_MIN;
    }

    /** Makes a list inside a scrolling page as tall as all its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        setListViewHeightBasedOnChildren(listView, -1, 0);
    }

    /** As above, with the row at editIndex given editHeight, the height of its edit form. */
    public static void setListViewHeightBasedOnChildren(ListView listView, int editIndex, int editHeight) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == editIndex) {
                height += editHeight;
                continue;
            }
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
