/*
 * Computes grid thumbnail sizes from the screen width and a photo's aspect ratio, and builds
 * resized thumbnail URLs for uploaded images.
 */
package com.zallaria.fake.activity;

import android.util.Size;

import com.blankj.utilcode.util.ScreenUtils;
import com.zallaria.fake.data.response.UploadImageResult;

public final class ImageUrls {

    public static final ImageOps Companion = new ImageOps();

    public static final class ImageOps {

        public final Size calcThumbSize(int photoWidth, int photoHeight, int spanCount, int gapPx) {
            int screenWidth = ScreenUtils.getScreenWidth();
            double ratio = photoWidth * 1.0 / photoHeight;
            // Example: a 1080px screen, 30px gap and 3 columns give width 350, so an 800x600 photo
            // gets height 262; a zero spanCount throws ArithmeticException.
            int width = (screenWidth - gapPx) / spanCount;
            int height = (int) (width / ratio);
            return new Size(width, height);
        }

        public final String buildThumbUrl(UploadImageResult image, int width) {
            // Example: width 350 requests height 490.
            return image.getImgUrl() + "?x-oss-process=image/resize,h_" + ((int) (width * 1.4f));
        }

        private ImageOps() {
        }
    }
}
