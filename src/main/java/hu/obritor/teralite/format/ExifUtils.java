/*
 * Edits photo metadata with ExifInterface and photo pixels with the Android graphics API. It
 * writes a location as EXIF GPS tags, sets the orientation tag, copies orientation and GPS tags
 * between files, and stamps a caption onto an image. drawTextOnImage re-encodes the bitmap, which
 * carries no tags, so it calls copyExifTags and then swaps a temporary sibling file into place.
 * The file-editing methods catch IOException and return false. A small Euclid gcd helper reduces
 * two integers to their simplest ratio.
 */
package hu.obritor.teralite.format;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExifUtils {
    /**
     * Builds the EXIF rational triple degrees/1,minutes/1,seconds/1000 from a decimal angle. It
     * drops the sign, which the Ref tags carry, and truncates each part. For example, 1.015625
     * gives 1/1,0/1,56250/1000, because 0.015625° is 0.9375′, which is 56.25″.
     */
    private static String toDmsString(double decimal) {
        decimal = Math.abs(decimal);
        int degrees = (int) decimal;
        decimal *= 60;
        decimal -= degrees * 60.0;
        int minutes = (int) decimal;
        decimal *= 60;
        decimal -= minutes * 60.0;
        decimal *= 1000;
        int seconds = (int) decimal;
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }
    
    public static boolean writeGpsLocation(Location location, File file) {
        // A null or missing file returns false before ExifInterface is opened.
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute("GPSLatitude", toDmsString(latitude));
            exif.setAttribute("GPSLongitude", toDmsString(longitude));
            // Only strictly positive values get N or E, so a latitude or longitude of exactly 0 is
            // tagged S or W.
            exif.setAttribute("GPSLatitudeRef", latitude > 0 ? "N" : "S");
            exif.setAttribute("GPSLongitudeRef", longitude > 0 ? "E" : "W");
            // Nothing reaches the file until saveAttributes rewrites it.
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    public static boolean writeOrientation(File file, int orientation) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // The orientation is stored as its decimal string, so 6 becomes "6". The value is not
            // checked against the EXIF orientation range.
            exif.setAttribute("Orientation", "" + orientation);
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Copies only the orientation tag and the four GPS position tags. A tag that is absent in
     * fromFile comes back as null, and setting null removes that tag from toFile.
     */
    public static boolean copyExifTags(File fromFile, File toFile) {
        try {
            ExifInterface from = new ExifInterface(fromFile.getAbsolutePath());
            ExifInterface to = new ExifInterface(toFile.getAbsolutePath());
            to.setAttribute("Orientation", from.getAttribute("Orientation"));
            to.setAttribute("GPSLatitude", from.getAttribute("GPSLatitude"));
            to.setAttribute("GPSLongitude", from.getAttribute("GPSLongitude"));
            to.setAttribute("GPSLatitudeRef", from.getAttribute("GPSLatitudeRef"));
            to.setAttribute("GPSLongitudeRef", from.getAttribute("GPSLongitudeRef"));
            to.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    public static boolean drawTextOnImage(File file, String text) {
        try {
            String filePath = file.getAbsolutePath();
            // The temporary file sits beside the source, so /a/b/photo.jpg becomes
            // /a/b/photo_draw_text.jpg. A path with no dot makes substring throw, and the method
            // returns false.
            String newFilePath = filePath.substring(0, filePath.lastIndexOf("."))
                    + "_draw_text.jpg";
            File tmpFile = new File(newFilePath);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // A missing Orientation tag yields null here, parseInt throws, and the method returns
            // false before the file is touched.
            int orientation = Integer.parseInt(exif.getAttribute("Orientation"));
            
            Bitmap srcBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // decodeFile returns an immutable bitmap by default, so a mutable copy is made for the
            // Canvas to draw on. If decoding fails the result is null, the copy throws, and the
            // method returns false.
            Bitmap bitmap = srcBitmap.copy(srcBitmap.getConfig(), true);
            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Text size scales with the shorter side, so a 3000x4000 photo gets 3000 / 28 = 107
            // pixel text.
            int textSize = min / 28;

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(bitmap);
            Paint.FontMetrics fm = new Paint.FontMetrics();
            textPaint.setTextSize(textSize);
            textPaint.getFontMetrics(fm);

            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            float x = 0;
            float y = 0;
            // Each branch picks an anchor near one corner of the stored pixels and rotates the
            // canvas about it by the inverse of the tag's rotation: 90 gives 270, 180 gives 180,
            // and 270 gives 90. Any other orientation value, such as undefined (0), leaves x and y
            // at 0 with no rotation.
            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                x = bitmap.getWidth() - bounds.width() - 20;
                // With no rotation, the text ends 20 pixels from the right edge and its baseline
                // sits near the bottom edge.
                y = bitmap.getHeight() - bounds.height() + 2;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                x = bitmap.getWidth() - bounds.height() + 2;
                y = bounds.width() + 20;
                canvas.rotate(270, x, y);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                x = bounds.width() + 20;
                y = 14;
                canvas.rotate(180, x, y);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                x = 14;
                y = bitmap.getHeight() - bounds.width() - 20;
                canvas.rotate(90, x, y);
            }
            // A half-transparent black box is drawn first, padded by 5 pixels around the text
            // width and spanning the font's top-to-bottom metrics around the baseline. The white
            // text is drawn on top of it.
            textPaint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(x - 5, y + fm.top - 5, x + textPaint.measureText(text) + 5,
                    y + fm.bottom + 5, textPaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text, x, y, textPaint);

            try (FileOutputStream out = new FileOutputStream(tmpFile)) {
                // Re-encoding at JPEG quality 100 writes pixels only, so the tags are copied over
                // in the next step.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            
            // The boolean result is not checked, so the stamped image is kept whether or not the
            // tags were copied.
            copyExifTags(file, tmpFile);
            
            // The source is deleted first and then the temporary file takes its name. Neither
            // call's boolean result is checked.
            file.delete();
            tmpFile.renameTo(file);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Divides both terms by their gcd, so 1920 and 1080 give {16, 9}. Two zeros make the gcd 0,
     * and the division then throws ArithmeticException.
     */
    public static int[] simplifyRatio(int first, int second) {
        int gcd = gcd(first, second);
        return new int[]{first / gcd, second / gcd};
    }

    /**
     * Recursive Euclid: gcd(1920, 1080) passes through (1080, 840), (840, 240), (240, 120) and
     * (120, 0), then returns 120. A negative input can yield a negative result, because % keeps
     * the sign of the dividend.
     */
    public static int gcd(int p, int q) {
        if (q == 0) {
            return p;
        }
        return gcd(q, p % q);
    }
}
