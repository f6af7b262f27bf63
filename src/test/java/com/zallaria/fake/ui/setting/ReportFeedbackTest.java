package com.zallaria.fake.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.R;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.ui.report.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class ReportFeedbackTest extends AppTestCase {

    /** A post's report, started as the feed and detail menus start it. */
    private static ActivityController<ReportActivity> report() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("report_id", "48").putExtra("report_type", 2);
        return Robolectric.buildActivity(ReportActivity.class, intent).setup();
    }

    /** Waits while letting the clock run, for the 800 ms delay before the thanks. */
    private static void waitRunning(BooleanSupplier condition) {
        waitFor(() -> {
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void reportNeedsReasonAndRemarkThenReachesBackend() {
        signIn("1");
        ReportActivity activity = report().get();
        assertEquals("举报发布内容", activity.getSupportActionBar().getTitle());
        RadioGroup reasons = activity.findViewById(R.id.reportReasonGroup);
        waitFor(() -> reasons.getChildCount() > 0);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < reasons.getChildCount(); i++) texts.append(((RadioButton) reasons.getChildAt(i)).getText()).append(' ');
        assertEquals("色情低俗 广告营销 侵权抄袭 其他 ", texts.toString());

        Button submit = activity.findViewById(R.id.reportSubmit);
        submit.performClick();
        assertEquals("请选择一项举报理由", ShadowToast.getTextOfLatestToast());
        reasons.getChildAt(1).performClick();
        ((EditText) activity.findViewById(R.id.reportInputText)).setText("   ");
        submit.performClick();
        assertEquals("备注内容不允许为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.reports().size());

        ((EditText) activity.findViewById(R.id.reportInputText)).setText(" 发广告 ");
        submit.performClick();
        waitRunning(activity::isFinishing);
        assertEquals("举报成功，我们将尽快为您处理", ShadowToast.getTextOfLatestToast());
        JsonObject sent = backend.reports().get(0);
        String ruleId = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class)
                .getReportRulesList(2).blockingFirst().getResult().get(1).getRuleId();
        assertEquals(ruleId, sent.get("ruleId").getAsString());
        assertEquals("48", sent.get("reportId").getAsString());
        assertEquals(2, sent.get("reportType").getAsInt());
        assertEquals("发广告", sent.get("reportDetail").getAsString());
    }

    @Test
    public void feedbackNeedsContentThenReachesBackend() {
        signIn("1");
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        Button send = activity.findViewById(R.id.feedbackButton);
        send.performClick();
        assertEquals("请输入反馈的问题呦～", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.feedback().size());

        shadowMainLooper().idleFor(Duration.ofMillis(500));
        ((EditText) activity.findViewById(R.id.feedbackContentInput)).setText("图片加载慢");
        ((EditText) activity.findViewById(R.id.feedbackContactInput)).setText("qq 123");
        send.performClick();
        waitRunning(activity::isFinishing);
        assertEquals("感谢您的反馈，我们将尽快解决", ShadowToast.getTextOfLatestToast());
        assertEquals("图片加载慢", backend.feedback().get(0).get("feedbackContent").getAsString());
        assertEquals("qq 123", backend.feedback().get(0).get("contact").getAsString());
    }

    @Test
    public void refusedFeedbackGivesTheButtonBack() {
        signIn("1");
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        // a control character alone passes the app's trim but not the server's, which refuses it
        ((EditText) activity.findViewById(R.id.feedbackContentInput)).setText("\u0007");
        Button send = activity.findViewById(R.id.feedbackButton);
        send.performClick();
        waitFor(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isClickable());
        assertEquals("提交", send.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.feedbackProgressBar).getVisibility());
    }

    /** Leaves the screen once the request reached the backend, before its answer is handled. */
    private static void leaveWhileAnswering(ActivityController<?> screen, BooleanSupplier received) throws InterruptedException {
        for (int i = 0; i < 1000 && !received.getAsBoolean(); i++) Thread.sleep(10);
        screen.pause().stop().destroy();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void pendingRequestsEndWithTheScreen() throws InterruptedException {
        signIn("1");
        ActivityController<ReportActivity> report = report();
        RadioGroup reasons = report.get().findViewById(R.id.reportReasonGroup);
        waitFor(() -> reasons.getChildCount() > 0);
        reasons.getChildAt(0).performClick();
        ((EditText) report.get().findViewById(R.id.reportInputText)).setText("低俗");
        report.get().findViewById(R.id.reportSubmit).performClick();
        leaveWhileAnswering(report, () -> !backend.reports().isEmpty());
        assertNotEquals("举报成功，我们将尽快为您处理", ShadowToast.getTextOfLatestToast());

        ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) feedback.get().findViewById(R.id.feedbackContentInput)).setText("闪退");
        feedback.get().findViewById(R.id.feedbackButton).performClick();
        leaveWhileAnswering(feedback, () -> !backend.feedback().isEmpty());
        assertNotEquals("感谢您的反馈，我们将尽快解决", ShadowToast.getTextOfLatestToast());
    }
}
