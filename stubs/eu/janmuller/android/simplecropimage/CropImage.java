// Stand-in for the image-cropping screen (eu.janmuller.android.simplecropimage.CropImage). It shows
// no cropping frame to drag: it crops at once, with Android's Bitmap, the centred part of the image
// at "image-path" that has the asked aspect ("aspectX":"aspectY"; none keeps the whole image),
// scales it to "outputX" x "outputY" when those are given and "scale" is true, writes it back to
// "image-path" and answers RESULT_OK with that path in the "image-path" extra. An image that can't
// be read or written answers RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String path = in.getStringExtra(IMAGE_PATH);
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = crop(source, in.getIntExtra("aspectX", 0), in.getIntExtra("aspectY", 0));
        int outputX = in.getIntExtra("outputX", 0);
        int outputY = in.getIntExtra("outputY", 0);
        if (in.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0
                && (cropped.getWidth() != outputX || cropped.getHeight() != outputY)) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            if (!cropped.compress(format, 90, out)) {
                throw new IOException("could not encode " + path);
            }
        } catch (IOException e) {
            Log.e("CropImage", "cannot save " + path, e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        finish();
    }

    /** The largest centred part of the image with width:height = aspectX:aspectY. */
    private static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return source;
        }
        int cw = w;
        int ch = h;
        if ((long) w * aspectY > (long) h * aspectX) {
            cw = (int) ((long) h * aspectX / aspectY);
        } else {
            ch = (int) ((long) w * aspectY / aspectX);
        }
        if (cw == w && ch == h) {
            return source;
        }
        return Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }
}
