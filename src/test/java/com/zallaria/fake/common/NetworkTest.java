/*
 * Checks four separate parts of the network layer. The two BaseScheduler transformers must run
 * work off the main looper's thread and deliver results back onto it, for each of the five Rx
 * types. The API must answer a hot-topic keyword search for a signed-in user, and
 * ProgressResponseBody must report progress for a body of unknown length. BaseResponse.fromJson
 * must map a JSON envelope to its code, message and result, and must reject empty input. The tests
 * share no state.
 */
package com.zallaria.fake.common;

import android.os.Looper;

import com.zallaria.fake.AppTestCase;
import com.zallaria.fake.common.network.BaseResponse;
import com.zallaria.fake.common.network.BaseScheduler;
import com.zallaria.fake.common.network.IoToMainScheduler;
import com.zallaria.fake.common.network.SubThreadToMainScheduler;
import com.zallaria.fake.common.network.api.ApiService;
import com.zallaria.fake.common.network.http.HttpClient;
import com.zallaria.fake.data.request.SearchTopicRequestBody;
import com.zallaria.fake.data.response.HotTopic;
import com.zallaria.fake.extension.glide.ProgressInterceptor;
import com.zallaria.fake.extension.glide.ProgressResponseBody;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** common/network: the schedulers for each Rx type, and BaseResponse from JSON. */
public class NetworkTest extends AppTestCase {

    @Test
    public void schedulersWorkOffTheMainThreadAndDeliverOnIt() {
        // The reference thread: every subscriber callback must run on it, and no call of work may.
        Thread main = Looper.getMainLooper().getThread();
        // Both transformers are typed for String, so one loop can drive the same five compositions
        // through each of them.
        List<BaseScheduler<String>> schedulers = Arrays.asList(new IoToMainScheduler<>(), new SubThreadToMainScheduler<>());
        for (BaseScheduler<String> scheduler : schedulers) {
            // A concurrent map, because work entries are written from background threads while the
            // test thread polls its size.
            Map<String, Thread> seen = new ConcurrentHashMap<>();
            // Numbers each run of work, so the five calls get the distinct keys "work 1" to "work
            // 5" instead of overwriting one entry.
            AtomicInteger works = new AtomicInteger();
            Callable<String> work = () -> {
                seen.put("work " + works.incrementAndGet(), Thread.currentThread());
                return "x";
            };
            // The same transformer is composed into all five Rx types, so BaseScheduler must
            // implement the transformer interface of each of them.
            Observable.fromCallable(work).compose(scheduler).subscribe(x -> seen.put("observable", Thread.currentThread()));
            Flowable.fromCallable(work).compose(scheduler).subscribe(x -> seen.put("flowable", Thread.currentThread()));
            Single.fromCallable(work).compose(scheduler).subscribe(x -> seen.put("single", Thread.currentThread()));
            Maybe.fromCallable(work).compose(scheduler).subscribe(x -> seen.put("maybe", Thread.currentThread()));
            // Completable carries no value, so its callback is an Action and the callable's result
            // is discarded.
            Completable.fromCallable(work).compose(scheduler).subscribe(() -> seen.put("completable", Thread.currentThread()));
            // Ten entries means five work calls plus five deliveries; fewer means a callback has
            // not run yet.
            waitFor(() -> seen.size() == 10);
            for (Map.Entry<String, Thread> entry : seen.entrySet()) {
                if (entry.getKey().startsWith("work")) {
                    assertNotEquals(main, entry.getValue());
                } else {
                    // The key is the assertion message, so a failure names the Rx type that was
                    // delivered off the main thread.
                    assertEquals(entry.getKey(), main, entry.getValue());
                }
            }
        }
    }

    @Test
    public void hotTopicsAreSearchedByKeyword() {
        signIn("1");
        ApiService api = HttpClient.Companion.getINSTANCE().getMRetrofit().create(ApiService.class);
        // blockingFirst waits for the first emission; the server is expected to hold exactly one
        // topic matching the keyword.
        List<HotTopic> found = api.searchHotTopics(new SearchTopicRequestBody("穿搭")).blockingFirst().getResult();
        assertEquals(1, found.size());
        assertEquals("今日穿搭", found.get(0).getHotWord());
    }

    @Test
    public void progressOfABodyOfUnknownLengthStaysInRangeAndEndsAtOneHundred() throws Exception {
        List<Integer> seen = new ArrayList<>();
        // Listeners are keyed by URL, so the body built below with the same URL reports to
        // seen::add.
        ProgressInterceptor.Companion.getListeners().put("http://h/a.png", seen::add);
        // 20000 zero bytes; the length of -1 passed below marks the body's length as unknown.
        Buffer data = new Buffer().write(new byte[20000]);
        // Reading the whole source drives the progress reports; with no known length, the test
        // expects a single report of 100 at the end.
        new ProgressResponseBody("http://h/a.png", ResponseBody.create(null, -1, data)).source().readByteArray();
        assertEquals(Collections.singletonList(100), seen);
    }

    @Test
    public void baseResponseIsReadFromJson() {
        // The result has no declared type here, so it comes back as a Map, hence the cast below.
        BaseResponse<?> response = BaseResponse.Companion.fromJson("{\"code\":1,\"message\":\"ok\",\"result\":{\"id\":\"7\"}}");
        assertEquals(Integer.valueOf(1), response.getCode());
        assertEquals("ok", response.getMessage());
        assertEquals("7", ((Map<?, ?>) response.getResult()).get("id"));
        // Empty input must raise IllegalArgumentException; if fromJson returns instead, the next
        // line fails the test.
        try {
            BaseResponse.Companion.fromJson("");
            throw new AssertionError("empty JSON was read");
        } catch (IllegalArgumentException expected) {
        }
    }
}
