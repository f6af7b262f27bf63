/*
 * Exercises the activity package's helpers as callers use them. It covers relative time text from
 * TimeFormatter, toolbar tinting and light-status-bar toggling in StatusBarUtils, and thumbnail
 * URLs and grid sizes from ImageUrls and ThumbnailUrl. It also covers main-thread index callbacks
 * from MomentActions, ShareHelper's listener events and ActivityCollector closing every screen.
 * Callbacks delivered through the main looper are awaited with waitFor.
 */
package com.zallaria.fake.activity;

import android.app.Activity;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.data.response.MomentResult;
import com.zallaria.fake.data.response.UploadImageResult;
import com.zallaria.fake.ui.image.SelectGifActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** activity/: the utilities as callers use them. */
public class UtilitiesTest extends AppTestCase {
    /**
     * Durations in milliseconds; DAY is 86,400,000.
     */
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void timeFormatterGivesRelativeTextThenTheDate() {
        long now = System.currentTimeMillis();
        TimeFormatter formatter = TimeFormatter.instance;
        // Each offset adds a partial unit, so 5 min 30 s must read as 5, and the few milliseconds
        // that pass before the call cannot reach a unit boundary.
        assertEquals("5分钟前", formatter.formatRelativeTime(now - 5 * MINUTE - 30000));
        assertEquals("3小时前", formatter.formatRelativeTime(now - 3 * HOUR - 30 * MINUTE));
        assertEquals("2天前", formatter.formatRelativeTime(now - 2 * DAY - HOUR));
        // Twenty days is expected in weeks: 20 / 7 gives 2.
        assertEquals("2周前", formatter.formatRelativeTime(now - 20 * DAY));
        // Past the weekly range the expected text is the plain date, built in the same default
        // time zone the formatter runs in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 40 * DAY)), formatter.formatRelativeTime(now - 40 * DAY));
        // A time in the future is expected as a full date and time rather than relative text.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now + 2 * HOUR)), formatter.formatRelativeTime(now + 2 * HOUR));
    }

    @Test
    public void statusBarUtilsTintsTheToolbarAndTogglesLightStatusBar() {
        SelectGifActivity activity = Robolectric.buildActivity(SelectGifActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title is set before tinting so that Toolbar has created the TextView the loop below
        // looks for.
        toolbar.setTitle("title");
        StatusBarUtils.instance.tintToolbar(activity, toolbar, true);
        int dark = ContextCompat.getColor(activity, 2131099871);
        TextView title = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // If no child shows "title", title stays null and the color assertion throws.
            if (child instanceof TextView && "title".contentEquals(((TextView) child).getText())) {
                title = (TextView) child;
            }
        }
        assertEquals(dark, title.getCurrentTextColor());
        View decor = activity.getWindow().getDecorView();
        StatusBarUtils.instance.setLightStatusBar(activity.getWindow(), decor);
        // Only the light-status-bar bit is checked, so other flags on the decor view do not affect
        // the result.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        StatusBarUtils.instance.clearLightStatusBar(activity.getWindow(), decor);
        // Clearing is expected to remove just that bit.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void thumbnailUrlsAndSize() {
        UploadImageResult image = new UploadImageResult("http://h/p.png", 800, 600, "0x000000");
        assertEquals("http://h/p.png?x-oss-process=image/resize,h_490", ImageUrls.Companion.buildThumbUrl(image, 350));
        // The test expects the integer-division formula; on a 480-pixel-wide screen this gives a
        // 150 x 112 thumbnail.
        int width = (ScreenUtils.getScreenWidth() - 30) / 3;
        Size size = ImageUrls.Companion.calcThumbSize(800, 600, 3, 30);
        // The expected height keeps the 800 by 600 ratio: width * 3 / 4.
        assertEquals(new Size(width, width * 3 / 4), size);
        assertEquals("http://h/a.png?x-oss-process=image/resize,l_60", ThumbnailUrl.instance.addThumbnailParam("http://h/a.png"));
    }

    @Test
    public void momentActionsReportPositionsOnTheMainThread() {
        // Gson parses leniently, so the unquoted ids and keys read as strings, giving publish ids
        // a, b, c and customers 1, 2, 1.
        List<MomentResult.MomentList> moments = Arrays.asList(new Gson().fromJson(
                "[{publishId:a,publishCustomerId:'1'},{publishId:b,publishCustomerId:'2'},{publishId:c,publishCustomerId:'1'}]",
                MomentResult.MomentList[].class));
        List<String> found = new ArrayList<>();
        // The Kotlin callback must return Unit, so the Java lambda returns Unit.INSTANCE; waitFor
        // is needed because the result is posted to the main thread.
        MomentActions.postIndexOfPublishId(moments, "b", i -> {
            found.add("post " + i);
            return Unit.INSTANCE;
        });
        waitFor(() -> found.size() == 1);
        // Customer "1" appears at indexes 0 and 2, and both are expected in list order.
        MomentActions.postIndexesByCustomerId(moments, "1", i -> {
            found.add("user " + i);
            return Unit.INSTANCE;
        });
        waitFor(() -> found.size() == 3);
        assertEquals(Arrays.asList("post 1", "user 0", "user 2"), found);
    }

    @Test
    public void shareHelperPassesTheShareOutcomeToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper helper = new ShareHelper(activity);
        List<String> events = new ArrayList<>();
        helper.setOnSharedListener(new ShareHelper.Listener() {
            public void onStart(SHARE_MEDIA media) {
                events.add("start " + media);
            }

            public void onResult(SHARE_MEDIA media) {
                events.add("result " + media);
            }

            public void onError(SHARE_MEDIA media, Throwable ex) {
                events.add("error " + media);
            }

            public void onCancel(SHARE_MEDIA media) {
                events.add("cancel " + media);
            }
        });
        helper.share(SHARE_MEDIA.WEIXIN_CIRCLE, new UMImage(activity, "http://h/a.png"));
        // Start and error are expected synchronously, without waitFor, and with no result or
        // cancel event.
        assertEquals(Arrays.asList("start WEIXIN_CIRCLE", "error WEIXIN_CIRCLE"), events);
    }

    @Test
    public void activityCollectorFinishesEveryOpenScreen() {
        SelectGifActivity first = Robolectric.buildActivity(SelectGifActivity.class).setup().get();
        SelectGifActivity second = Robolectric.buildActivity(SelectGifActivity.class).setup().get();
        ActivityCollector.INSTANCE.finishAll();
        // isFinishing is true once finish() has been called, even before Robolectric runs
        // onDestroy.
        assertTrue(first.isFinishing() && second.isFinishing());
    }
}
