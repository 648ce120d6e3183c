/*
 * Shows a page in a dialog that can be closed only by Agree or Disagree, and records the answer.
 * The builder-style setters must be called before show, which reads title and filePath when it
 * runs. Each answer is stored under this instance's key in one preferences file shared by all
 * agreements, then passed to the listener if one is set.
 */
package com.WelvoLin.DietTrackerAndroid.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

/**
 * A dialog that shows an agreement page and asks the user to agree or disagree. The answer is
 * kept in preferences under the agreement's key, so an agreed page is not asked again.
 */
public class ServiceAgreement {

    public interface Listener {
        void onAgreement(boolean isAgree);
    }

    private static final String PREFERENCES = "service_agreement";

    private final Context context;
    private final String key;
    private String title;
    private String filePath;
    private Listener listener;

    public ServiceAgreement(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    /**
     * Returns false both when the key was never answered and when Disagree was chosen.
     */
    public static boolean isAgreed(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public ServiceAgreement setTitle(String title) {
        this.title = title;
        return this;
    }

    public ServiceAgreement setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ServiceAgreement setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        WebView page = new WebView(context);
        // The path is handed to the WebView as a URL.
        page.loadUrl(filePath);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(page)
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(true);
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .show();
    }

    private void answer(boolean agreed) {
        // apply updates the in-memory preferences at once, so an isAgreed call from the listener
        // already sees this answer.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, agreed).apply();
        if (listener != null) {
            listener.onAgreement(agreed);
        }
    }
}
