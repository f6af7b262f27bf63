/*
 * Robolectric tests, with native graphics so bitmaps are really encoded, decoded and read, for the
 * image picker, the cropper, Glide loading and caching, and ImageSaver. Pictures are put into
 * MediaStore with addPicture, whose width, height and size columns are set apart from the bytes.
 * openPicker starts SelectGifActivity for a result from a plain activity. cell finds a grid cell
 * by its Uri through AlbumAdapter's list, and settle runs the main looper for 500 ms so posted
 * work finishes. Before every test, Glide is reset through freshGlide.
 */
package com.zallaria.fake.ui.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.activity.ImageSaver;
import com.zallaria.fake.common.adapter.AlbumAdapter;
import com.zallaria.fake.common.adapter.BaseViewHolder;
import com.zallaria.fake.common.model.Image;
import com.zallaria.fake.common.ui.AlbumFragment;
import com.zallaria.fake.data.response.UploadImageResult;
import com.zallaria.fake.event.ImageTypeEvent;
import com.zallaria.fake.extension.glide.CustomGlideUrl;
import com.zallaria.fake.extension.glide.GlideUtil;
import com.zallaria.fake.extension.glide.ProgressInterceptor;
import com.zallaria.fake.ui.feed.UploadImageAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The GIF/image picker, the cropper, Glide's loader and cache, ImageSaver. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest extends AppTestCase {

    /** A 1x1 GIF of two frames, black then white. */
    public static final byte[] GIF = new BigInteger("47494638396101000100800000000000ffffff"
            + "21f904000a0000002c0000000001000100000202440100"
            + "21f904000a0000002c00000000010001000002024c01003b", 16).toByteArray();
    /**
     * Compared with the permissions the picker requests, and reused when granting and answering.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Collects the image type of every ImageTypeEvent posted while it is registered.
     */
    public static class ImageTypes {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(ImageTypeEvent event) {
            seen.add(event.getImageType());
        }
    }

    @Before
    public void useFreshGlide() throws Exception {
        freshGlide();
    }

    @Test
    public void withoutPermissionAsksAgainThenListsPictures() throws IOException {
        // Both pictures are stored before any permission is granted; they appear only after the
        // grant, as the two grid items.
        addPicture("image/png", png(40, 30, Color.RED), 40, 30, 100);
        addPicture("image/gif", GIF, 1, 1, GIF.length);
        SelectGifActivity picker = openPicker();
        // The picker asks for storage permission as soon as it opens.
        assertArrayEquals(STORAGE, shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered by hand with request code 1; the picker then shows text naming
        // the missing permission.
        picker.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        String text = ((TextView) picker.findViewById(R.id.needPermissionText)).getText().toString();
        assertTrue(text, text.contains("WRITE_EXTERNAL_STORAGE"));

        // The rationale flag is set before the retry button is tapped, and the tap issues a new
        // request with the same code 1.
        shadowOf(picker.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        picker.findViewById(R.id.needPermissionButton).performClick();
        assertEquals(1, shadowOf(picker).getLastRequestedPermission().requestCode);
        // The grant must exist in the shadow application and also be delivered as a result before
        // the picker lists pictures.
        shadowOf(picker.getApplication()).grantPermissions(STORAGE);
        picker.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        RecyclerView grid = grid(picker);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("选择图片", ((TextView) picker.findViewById(R.id.toolbarTitleText)).getText().toString());
    }

    @Test
    public void tapRefusesTooLargeOrTooTallReturnsAnotherAndLongPressPlaysGif() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // 21 << 20 is 22,020,096 bytes (21 MiB), above the 20M limit in the toast. Only the SIZE
        // column says so, because the PNG itself is tiny.
        Uri large = addPicture("image/png", png(40, 30, Color.RED), 40, 30, 21 << 20);
        // This picture is only 100 bytes but 60 high against 40 wide, so the refusal comes from
        // its proportions and not its size.
        Uri tall = addPicture("image/png", png(40, 60, Color.RED), 40, 60, 100);
        Uri gif = addPicture("image/gif", GIF, 1, 1, GIF.length);
        SelectGifActivity picker = openPicker();
        RecyclerView grid = grid(picker);
        cell(grid, large).performClick();
        assertEquals("图片不能超过20M", ShadowToast.getTextOfLatestToast());
        cell(grid, tall).performClick();
        assertEquals("图片太长了，请换一张", ShadowToast.getTextOfLatestToast());
        // Neither refusal ends the picker.
        assertFalse(picker.isFinishing());

        ImageView gifCell = cell(grid, gif);
        // Glide delivers the GifDrawable asynchronously, and it is not playing at first.
        waitFor(() -> GlideUtil.INSTANCE.getGifDrawable(gifCell) != null);
        GifDrawable drawable = GlideUtil.INSTANCE.getGifDrawable(gifCell);
        assertFalse(drawable.isRunning());
        // A long press starts the animation, and the ACTION_UP that follows stops it.
        gifCell.performLongClick();
        assertTrue(drawable.isRunning());
        gifCell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(drawable.isRunning());

        // An acceptable picture ends the picker with its Uri and MIME type as the result.
        gifCell.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(gif, result.getParcelableExtra("image_uri"));
        assertEquals("image/gif", result.getStringExtra("image_type"));
    }

    @Test
    public void albumTapCropsToRequestedSizeAndTheCropComesBackToTheActivity() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Uri photo = addPicture("image/png", png(90, 30, Color.BLUE), 90, 30, 100);
        SelectGifActivity picker = openPicker();
        // The album fragment with an AlbumAdapter of 40 by 20 takes the picker's place, and later
        // asserts show that the crop comes out at that size.
        AlbumFragment album = new AlbumFragment();
        album.setAdapter(new AlbumAdapter(40, 20));
        picker.replaceFragment(album);
        settle();
        ImageTypes types = new ImageTypes();
        EventBus.getDefault().register(types);
        // The EventBus listener is registered only around this tap, so exactly one event from it
        // is counted.
        cell(grid(picker), photo).performClick();
        EventBus.getDefault().unregister(types);
        assertEquals(Collections.singletonList("image/png"), types.seen);

        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The cropper is built from the intent the picker started, and its result is read straight
        // after setup.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertEquals("裁剪图片", cropper.getTitle().toString());
        Intent data = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // receiveResult finds the request among those the picker started, and hands it the crop.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, data);
        // The source was 90 by 30, and the cropped file decodes to the 40 by 20 the adapter asked
        // for.
        Bitmap cropped = BitmapFactory.decodeFile(CropImage.getActivityResult(data).getUri().getPath());
        assertEquals(40, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
    }

    @Test
    public void glideLoadsPostPicturesThroughOkHttpWithProgressAndCachesThem() {
        String url = backend.baseUrl() + "img/64b5f6_40x30.png";
        // The query string is dropped from the cache key, so url+"?t=1" and url share one cache
        // entry.
        assertEquals(url, new CustomGlideUrl(url + "?t=1").getCacheKey());
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // Progress listeners are keyed by the URL without its query. The list is thread-safe
        // because progress may be reported off the main thread.
        ProgressInterceptor.Companion.getListeners().put(url, progress::add);
        UploadImageAdapter adapter = new UploadImageAdapter();
        adapter.loadData(Collections.singletonList(new UploadImageResult(url, 40, 30, "0x64b5f6")));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseViewHolder holder = adapter.createViewHolder(new FrameLayout(host), 0);
        // An exact 200 by 150 measure and layout give the ImageView a size, which Glide waits for
        // before it loads.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        holder.itemView.layout(0, 0, 200, 150);
        adapter.bindViewHolder(holder, 0);
        ImageView image = holder.itemView.findViewById(R.id.item_image);
        waitFor(() -> loaded(image) != null);
        // Glide 3 decodes to RGB_565, which keeps the top 5, 6 and 5 bits of the colour.
        assertEquals(0x64b5f6 & 0xf8fcf8, loaded(image).getBitmap().getPixel(0, 0) & 0xf8fcf8);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

        // The cache size is read only after it grows, because the disk write can come after the
        // image is shown.
        waitFor(() -> GlideUtil.INSTANCE.getCacheSize() > 0);
        GlideUtil.INSTANCE.clearCache();
        assertEquals(0, GlideUtil.INSTANCE.getCacheSize());
    }

    @Test
    public void imageSaverCopiesToExternalCacheNamedByMimeType() throws IOException {
        Uri gif = addPicture("image/gif", GIF, 1, 1, GIF.length);
        String path = ImageSaver.INSTANCE.saveToCache(gif, "image/gif", false);
        // The copy lands in the external cache directory, with the file extension taken from the
        // MIME type.
        assertTrue(path, path.startsWith(RuntimeEnvironment.getApplication().getExternalCacheDir().getPath()) && path.endsWith(".gif"));
        assertArrayEquals(GIF, Files.readAllBytes(new File(path).toPath()));
    }

    private static GlideBitmapDrawable loaded(ImageView image) {
        Drawable drawable = image.getDrawable();
        // During Glide's crossfade the view holds a TransitionDrawable, whose layer 1 is the new
        // image. Anything else gives null, so waitFor keeps polling.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable ? (GlideBitmapDrawable) drawable : null;
    }

    /**
     * Builds an ARGB_8888 bitmap of one colour and encodes it as PNG, which ignores the quality
     * argument because it is lossless.
     */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** Puts a picture into the device's MediaStore as a gallery app would. */
    private static Uri addPicture(String mimeType, byte[] bytes, int width, int height, long size) throws IOException {
        // These columns are stored as given and are not derived from the bytes, which lets a test
        // claim a size far above the real data.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.SIZE, size);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The row is inserted first, and its bytes are then written through the content resolver
        // at the returned Uri.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }

    private static SelectGifActivity openPicker() {
        // A plain activity acts as the caller so that the request code 7 passed to start can be
        // checked on the captured intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectGifActivity.Companion.start(caller, 7);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        SelectGifActivity picker = Robolectric.buildActivity(SelectGifActivity.class, started.intent).setup().get();
        settle();
        return picker;
    }

    private static RecyclerView grid(SelectGifActivity picker) {
        // The fragment in the container is itself the RecyclerView; the cast fails if it is not.
        return (RecyclerView) picker.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static ImageView cell(RecyclerView grid, Uri uri) {
        // Searching by Uri keeps the tests independent of the order in which the picker lists
        // pictures.
        List<Image> images = ((AlbumAdapter) grid.getAdapter()).getMImageList();
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getUri().equals(uri)) {
                return ((AlbumAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(i)).getImage();
            }
        }
        throw new AssertionError("not listed: " + uri);
    }

    private static void settle() {
        // Runs the main-thread tasks that are due within the next 500 ms, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
