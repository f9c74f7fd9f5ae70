package com.alvivex.leads.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraUtility {

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 0, 90, 180 or 270. A missing tag, a
     * mirrored orientation or an unreadable file all give 0.
     */
    public static int GetImageOrientation(String Path)
    {
        int Rotate=0;
        try {
            File imageFile = new File(Path);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Rotate = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Rotate = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    Rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Rotate;
    }
    /**
     * Returns null for an empty path or a missing file. Otherwise it returns the decoded bitmap,
     * turned upright by the EXIF rotation. Any exception is printed and the last assigned bm is
     * returned, which is null if decoding failed.
     */
    public static Bitmap GetBitmapFromPath(String Path, int inSampleSize)
    {
        Bitmap bm = null;
        Matrix matrix = new Matrix();
        BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

        try
        {
            if(Path.isEmpty())
                return null;
            else {

                File f = new File(Path);
                if (!f.exists()) {
                    return null;
                }
            }
            int Rotate=GetImageOrientation(Path);
            if(inSampleSize > 0) {
                btmapOptions.inSampleSize = inSampleSize;
                bm = BitmapFactory.decodeFile(Path, btmapOptions);
            }
            else
                bm = BitmapFactory.decodeFile(Path);

            if(Rotate > 0) {
                matrix.postRotate(Rotate);
                // Filtered rotation into a new bitmap. A 4000x3000 photo tagged 90 comes back as
                // 3000x4000.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return bm;
    }
    /**
     * Rewrites the file in place: decode, apply the EXIF rotation, scale to 3264x2448 (2448x3264
     * when portrait), then overwrite as JPEG at quality 100. The rotation goes into the pixels
     * because compress writes no EXIF orientation.
     */
    public static boolean SaveBitmap(String Path){
        try
        {
            if(Path.isEmpty())
                return false;
            else {

                File f = new File(Path);
                if (!f.exists()) {
                    return false;
                }
            }
            Bitmap bitmap = GetBitmapFromPath(Path, 0);
            if(bitmap == null)
                return  false;

            ScreenUtility.Log("Size Before***",bitmap.getWidth()+"X"+bitmap.getHeight());
            bitmap = ResizeBitmap(bitmap, 3264, 2448);
            ScreenUtility.Log("Size After***",bitmap.getWidth()+"X"+bitmap.getHeight());
            FileOutputStream downloadFileStream = new FileOutputStream(Path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, downloadFileStream);
                downloadFileStream.flush();
            } finally {
                downloadFileStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean SaveBitmap(String Path, Bitmap bitmap){
        try
        {
            if(Path.isEmpty())
                return false;
            // ResizeBitmap recycles the bitmap passed in whenever it makes a new one, so callers
            // must not draw the argument afterwards. Resizing comes before the stream is opened,
            // since opening it truncates the file.
            bitmap = ResizeBitmap(bitmap, 3264, 2448);
            FileOutputStream downloadFileStream = new FileOutputStream(Path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, downloadFileStream);
                downloadFileStream.flush();
            } finally {
                downloadFileStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Scales each axis on its own to width x height, turned to the bitmap's orientation. 4000x3000
     * to 3264x2448 uses 0.816 on both axes, and so does 3000x4000, which becomes 2448x3264.
     */
    public static Bitmap ResizeBitmap(Bitmap bitmap, int width, int height)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if ((w < h) != (width < height)) {
            int turned = width;
            width = height;
            height = turned;
        }
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width) / w;
        float scaleHeight = ((float) height) / h;
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resized = Bitmap.createBitmap
                (bitmap, 0, 0, w, h, matrix, false);

        // createBitmap may return the source itself when no scaling is needed
        if (resized != bitmap)
            bitmap.recycle();
        return resized;
    }
}
