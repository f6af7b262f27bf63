package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageActivity (not
 * served). Plain: no crop screen. It takes the given title, loads the source image, crops it
 * centred to the aspect ratio (when fixed), scales it to the requested size (when given), writes it
 * as JPEG into the cache folder and finishes with RESULT_OK and the file's uri as the data; an
 * image it cannot read or write gives RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getCharSequenceExtra(CropImage.EXTRA_TITLE));
        try {
            InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE));
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
            int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            // The library lets the user place the crop window, whereas here the crop is always the
            // largest centred area of the ratio: for example, 4000x3000 at 1:1 gives 3000x3000,
            // starting 500 from the left.
            if (intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false) && aspectX > 0 && aspectY > 0) {
                int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
                int height = Math.min(bitmap.getHeight(), bitmap.getWidth() * aspectY / aspectX);
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            }
            int requestedWidth = intent.getIntExtra(CropImage.EXTRA_WIDTH, 0);
            int requestedHeight = intent.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
            if (requestedWidth > 0 && requestedHeight > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, requestedWidth, requestedHeight, true);
            }
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
