/*
 * Runs the DownloadManager singleton against a local MockWebServer that serves one fixed 300 KiB
 * body, answers byte ranges and records each Range header. Every event published under the five
 * event names lands in one list, which the tests poll through await while idling the main looper.
 * The cases cover a whole download, pause and resume by range, enqueuing the same id twice,
 * cancel, the concurrency cap and a 404 next to a good download. Summary counts are compared with
 * values read earlier in the same test, not with fixed numbers.
 */
package io.belnetia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.uc.android.library.easydownload.event.CompleteEvent;
import cn.uc.android.library.easydownload.event.ProgressEvent;
import cn.uc.android.library.easydownload.event.StartEvent;
import cn.uc.android.library.easydownload.event.StopEvent;
import cn.uc.android.library.easydownload.model.DownloadSummary;

import io.reactivex.disposables.Disposable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    /**
     * 300 * 1024 = 307200 bytes, filled from a fixed seed so every run serves the same content.
     */
    private static final byte[] BODY = new byte[300 * 1024];

    static {
        new Random(7).nextBytes(BODY);
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write so the test thread can iterate while server and download threads append.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final List<Disposable> observers = new ArrayList<>();
    /**
     * Every published event in arrival order; the removal event matches the bare id string, as the
     * cancel test's contains check shows.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private DownloadManager manager;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // /missing paths get a 404 before the Range header is recorded, so ranges lists
                // only served requests.
                if (request.getPath().startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                String range = request.getHeader("Range");
                ranges.add(range == null ? "none" : range);
                // Accept-Ranges is sent on every served response, whole or partial.
                MockResponse response = new MockResponse().addHeader("Accept-Ranges", "bytes");
                if (request.getPath().startsWith("/slow")) {
                    // 32 KiB per 100 ms: 307200 bytes take about ten chunks, roughly one second,
                    // which leaves time to pause, cancel or enqueue again mid-transfer.
                    response.throttleBody(32 * 1024, 100, TimeUnit.MILLISECONDS);
                }
                if (range == null) {
                    return response.setBody(new Buffer().write(BODY));
                }
                // Example: bytes=65536-307199 gives from 65536 and to 307199, so part holds 307199
                // - 65536 + 1 = 241664 bytes and Content-Range reads bytes 65536-307199/307200;
                // only closed from-to ranges are handled.
                String[] bounds = range.substring("bytes=".length()).split("-");
                int from = Integer.parseInt(bounds[0]);
                int to = Integer.parseInt(bounds[1]);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(BODY, from, part, 0, part.length);
                return response.setResponseCode(206)
                        .addHeader("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length)
                        .setBody(new Buffer().write(part));
            }
        });
        server.start();
        // The manager is initialised with the application before getInstance; the limit is set
        // back to 3 in each setUp because the queueing test lowers it to 1.
        DownloadManager.init(RuntimeEnvironment.getApplication());
        manager = DownloadManager.getInstance();
        manager.setMaxConcurrent(3);
        dir = Files.createTempDirectory("downloads").toFile();
        // One observer per event name, all feeding the same list; the Disposables are kept so
        // tearDown can detach them and later tests do not receive this test's events.
        for (String event : new String[]{DownloadManager.EVENT_STARTED, DownloadManager.EVENT_PROGRESS,
                DownloadManager.EVENT_COMPLETE, DownloadManager.EVENT_STOP, DownloadManager.EVENT_REMOVED}) {
            observers.add(DownloadManager.observe(event, events::add));
        }
    }

    @After
    public void tearDown() throws Exception {
        for (Disposable observer : observers) {
            observer.dispose();
        }
        server.shutdown();
    }

    private String enqueue(String id, String path) {
        File file = new File(dir, id);
        // The transfer writes to file + ".part" and ends at file; the X-Test header carrying the
        // id lets a test see that custom headers reach the server.
        manager.enqueue(id, server.url(path).toString(), file.getPath() + ".part", file.getPath(),
                new String[]{"X-Test", id}, 1, true, 0, id, null, 0, null);
        return file.getPath();
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked before each idle, so a condition that never holds fails with
        // "timed out" after 20 s instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private <T> List<T> eventsOf(Class<T> type, String id) {
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event) && id.equals(idOf(event))) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    /**
     * Takes the id field of each known event class; any other object is compared through
     * String.valueOf.
     */
    private static String idOf(Object event) {
        if (event instanceof CompleteEvent) return ((CompleteEvent) event).id;
        if (event instanceof ProgressEvent) return ((ProgressEvent) event).id;
        if (event instanceof StopEvent) return ((StopEvent) event).id;
        if (event instanceof StartEvent) return ((StartEvent) event).id;
        return String.valueOf(event);
    }

    @Test
    public void enqueuedUrlGivesTheServersBytesWithProgressAndCompletion() throws Exception {
        String path = enqueue("whole", "/slow/video.mp4");
        await(() -> !eventsOf(CompleteEvent.class, "whole").isEmpty());

        // The final file matches byte for byte and the .part file no longer exists.
        assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
        assertFalse(new File(path + ".part").exists());
        CompleteEvent done = eventsOf(CompleteEvent.class, "whole").get(0);
        assertEquals(path, done.savedPath);
        assertEquals(BODY.length, done.downloadedBytes);
        List<ProgressEvent> progress = eventsOf(ProgressEvent.class, "whole");
        assertFalse(progress.isEmpty());
        // The first progress event already reports some bytes and a positive speed.
        assertTrue(progress.get(0).downloadedBytes > 0 && progress.get(0).speed > 0);
        // takeRequest returns the first request the server received, here the only one.
        assertEquals("whole", server.takeRequest().getHeader("X-Test"));
    }

    @Test
    public void pausedTaskResumesFromWhereItStopped() throws Exception {
        String path = enqueue("paused", "/slow/paused.mp4");
        await(() -> !eventsOf(ProgressEvent.class, "paused").isEmpty());
        // Pausing after the first progress event of a throttled body leaves a part file strictly
        // between 0 and 307200 bytes.
        manager.updateStatus("paused", DownloadManager.STATUS_PAUSE, false);
        await(() -> !eventsOf(StopEvent.class, "paused").isEmpty());
        long partial = new File(path + ".part").length();
        assertTrue(partial > 0 && partial < BODY.length);

        manager.resume("paused");
        await(() -> !eventsOf(CompleteEvent.class, "paused").isEmpty());
        assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
        // Resume asks for the rest: with, say, 98304 bytes on disk it sends bytes=98304-307199,
        // the upper bound being BODY.length - 1.
        assertTrue(ranges.contains("bytes=" + partial + "-" + (BODY.length - 1)));
    }

    @Test
    public void taskEnqueuedAgainWhileItRunsStartsOverAndArrivesWhole() throws Exception {
        enqueue("again", "/slow/again.mp4");
        await(() -> !eventsOf(ProgressEvent.class, "again").isEmpty());
        // Enqueuing the same id while it runs gives a second StartEvent, and the file that
        // completes still equals the whole body.
        String path = enqueue("again", "/slow/again.mp4");
        await(() -> !eventsOf(CompleteEvent.class, "again").isEmpty());
        assertEquals(2, eventsOf(StartEvent.class, "again").size());
        assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cancelRemovesTheTaskAndItsPartialFile() throws Exception {
        String path = enqueue("cancelled", "/slow/cancelled.mp4");
        await(() -> !eventsOf(ProgressEvent.class, "cancelled").isEmpty());
        int before = manager.getSummary().totalCount;
        manager.cancel("cancelled");
        await(() -> events.contains("cancelled"));
        // Gives the manager 300 ms after the removal event before the count and files are checked.
        Thread.sleep(300);
        assertEquals(before - 1, manager.getSummary().totalCount);
        assertFalse(new File(path + ".part").exists());
        assertFalse(new File(path).exists());
    }

    @Test
    public void tasksBeyondTheMaximumWaitTheirTurn() throws Exception {
        // With one slot, second gets no StartEvent while first runs, and once second completes
        // first must have completed too.
        manager.setMaxConcurrent(1);
        enqueue("first", "/slow/first.mp4");
        enqueue("second", "/slow/second.mp4");
        await(() -> !eventsOf(ProgressEvent.class, "first").isEmpty());
        assertTrue(eventsOf(StartEvent.class, "second").isEmpty());
        await(() -> !eventsOf(CompleteEvent.class, "second").isEmpty());
        assertFalse(eventsOf(CompleteEvent.class, "first").isEmpty());
    }

    @Test
    public void missingFileFailsItsTaskAndSummaryCounts() throws Exception {
        DownloadSummary before = manager.getSummary();
        String path = enqueue("missing", "/missing/file.mp4");
        enqueue("found", "/found.mp4");
        // Both outcomes are awaited together: the 404 gives a StopEvent, the good URL a
        // CompleteEvent.
        await(() -> !eventsOf(StopEvent.class, "missing").isEmpty()
                && !eventsOf(CompleteEvent.class, "found").isEmpty());
        assertFalse(new File(path).exists());
        DownloadSummary after = manager.getSummary();
        // Both tasks count in the total, only the found one as finished: +2 and +1.
        assertEquals(before.totalCount + 2, after.totalCount);
        assertEquals(before.finishedCount + 1, after.finishedCount);
    }
}
