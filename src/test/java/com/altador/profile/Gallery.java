package com.altador.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The gallery for tests: the screens pick with ACTION_PICK and read the file path from the picked
 * Uri's MediaStore DATA column, so this provider answers that column with a PNG file the test made.
 */
public class Gallery extends ContentProvider {
    private static final String AUTHORITY = "com.altador.test.gallery";

    /** Registers the gallery; call once per test, before the first pick. */
    public static void install() {
        Robolectric.setupContentProvider(Gallery.class, AUTHORITY);
    }

    /** A PNG of this size in one colour (0xRRGGBB) in a temp file, as the gallery's Uri for it. */
    public static Uri picture(int width, int height, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        File file = File.createTempFile("pick", ".png");
        file.deleteOnExit();
        ImageIO.write(img, "png", file);
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getAbsolutePath()).build();
    }

    /** Taps the slot, which opens the picker, and answers the pick with the picture. */
    public static void pick(Activity activity, View slot, Uri picture) {
        slot.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        if (request == null || !Intent.ACTION_PICK.equals(request.getAction())) {
            throw new AssertionError("no gallery pick started: " + request);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The bitmap an ImageView shows, or null when it shows none (e.g. the placeholder). */
    public static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** True when the bitmap is of this size and its centre of this colour (JPEG may shift each channel a little). */
    public static boolean same(Bitmap bitmap, int width, int height, int rgb) {
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            return false;
        }
        int pixel = bitmap.getPixel(width / 2, height / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
