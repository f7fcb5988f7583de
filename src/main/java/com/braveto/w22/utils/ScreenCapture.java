package com.braveto.w22.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves part of the screen as a PNG for sharing.
 */
public class ScreenCapture {

    private static final String DIR_NAME = "helo";

    /**
     * Draws the activity's window into a bitmap, crops the rectangle at (x, y) of the given size
     * (screen coordinates, clipped to the window) and writes it to helo/share_&lt;time&gt;.png on
     * external storage. Returns the file's path, or null when the area is empty or the file
     * cannot be written.
     */
    public static String getBitmap(Activity activity, int x, int y, int width, int height) {
        View decorView = activity.getWindow().getDecorView();
        int decorWidth = decorView.getWidth();
        int decorHeight = decorView.getHeight();
        if (decorWidth <= 0 || decorHeight <= 0) {
            return null;
        }
        int[] origin = new int[2];
        decorView.getLocationOnScreen(origin);
        int left = Math.max(0, x - origin[0]);
        int top = Math.max(0, y - origin[1]);
        int right = Math.min(decorWidth, x - origin[0] + width);
        int bottom = Math.min(decorHeight, y - origin[1] + height);
        if (right <= left || bottom <= top) {
            return null;
        }
        Bitmap whole = Bitmap.createBitmap(decorWidth, decorHeight, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(whole));
        Bitmap part = Bitmap.createBitmap(whole, left, top, right - left, bottom - top);

        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            part.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (part != whole) {
                part.recycle();
            }
            whole.recycle();
        }
    }
}
