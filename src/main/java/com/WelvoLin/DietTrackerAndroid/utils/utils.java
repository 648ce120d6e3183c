package com.WelvoLin.DietTrackerAndroid.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Bitmap and file helpers of the strip-test screens. */
public class utils {

    /** The file's bytes in Base64, or "" when it can't be read. */
    public static String getBase64Buffer(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** A drawable resource decoded and scaled to w x h. */
    public static Bitmap loadBitmap2(Resources res, int id, int w, int h) {
        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, id), w, h, true);
    }

    /** A drawable resource scaled to w x h and tinted with color, mutable so a Canvas can draw on it. */
    public static Bitmap loadBitmap(Resources res, int id, int w, int h, int color) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(loadBitmap2(res, id, w, h), 0, 0, paint);
        return result;
    }

    /** Draws text centred on the canvas, black with a white outline so it reads on any colour. */
    public static void drawTextOnBitmap(Canvas canvas, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(canvas.getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setShadowLayer(2f, 0f, 0f, Color.WHITE);
        float y = canvas.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, canvas.getWidth() / 2f, y, paint);
    }
}
