/*
 * Tests the video sheets and the path from choosing a format to a finished file, with
 * MockWebServer serving the video bytes. setUp initializes DownloadManager and VideoDownloadQueue
 * with the test application; tearDown sets the concurrency limit back to 3, because one test
 * lowers it to 0 and then 1. video() builds an ExtractionResult whose formats each point at one
 * server path as 720p mp4, and task() finds a download by its title, which the tests expect as
 * "title quality.container". Finished downloads are waited on with DownloadManagerTest.await.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import cn.uc.android.library.easydownload.model.TaskInfo;

import com.fensadex.ExtractionResult;
import com.fensadex.VideoFormat;
import com.fensadex.http.HttpUtils;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import io.belnetia.R;
import io.belnetia.analytics.VideoDownloadQueue;
import io.belnetia.download.DownloadManager;
import io.belnetia.download.DownloadManagerTest;
import io.belnetia.mvvm.viewmodel.VideoInfoViewModel;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSheetsTest {

    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        DownloadManager.init(app);
        VideoDownloadQueue.init(app);
        manager = DownloadManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // Restores the limit on the manager from getInstance, which the boosted test changes.
        manager.setMaxConcurrent(3);
        server.shutdown();
    }

    /**
     * Each path becomes one format with a single URL, all starting as 720p mp4, so a test with two
     * formats must change one quality to get distinct task titles.
     */
    private ExtractionResult video(String title, String... paths) {
        ExtractionResult result = new ExtractionResult("http://example.test/watch", title, null);
        for (String path : paths) {
            result.formats.add(new VideoFormat().setQuality("720p").setContainer("mp4")
                    .setUrls(new String[]{server.url(path).toString()}));
        }
        return result;
    }

    /**
     * title.equals(task.title) skips tasks whose title is null; gives null when no task matches.
     */
    private TaskInfo task(String title) {
        for (TaskInfo task : manager.getTasks()) {
            if (title.equals(task.title)) {
                return task;
            }
        }
        return null;
    }


    @Test
    public void downloadTapQueuesTheFormatAndTheFileArrives() throws Exception {
        byte[] body = "video bytes".getBytes("UTF-8");
        // Two identical responses are queued, so the saved bytes match whichever of the download's
        // requests carries the data.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(body)));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(body)));
        VideoInfoViewModel model = new VideoInfoViewModel(app);
        ExtractionResult result = video("Clip One", "/one.mp4");
        model.setInfo(result);
        // isDownloaded turns true right after setFormatSelected, before the transfer has finished,
        // so it reflects a queued format.
        assertFalse(VideoDownloadQueue.getInstance().isDownloaded(result, 0));

        model.setFormatSelected(result.formats.get(0), false);
        assertTrue(VideoDownloadQueue.getInstance().isDownloaded(result, 0));
        // The task may not exist yet when polling starts, so the null check comes before reading
        // its status.
        DownloadManagerTest.await(() -> task("Clip One 720p.mp4") != null && task("Clip One 720p.mp4").status == 3);
        assertArrayEquals(body, Files.readAllBytes(new File(task("Clip One 720p.mp4").savedPath).toPath()));
    }

    @Test
    public void eachFormatOfAVideoIsSavedToItsOwnFile() throws Exception {
        // The dispatcher answers each request with its own path, so each saved file shows which
        // URL filled it regardless of request order.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath());
            }
        });
        VideoInfoViewModel model = new VideoInfoViewModel(app);
        ExtractionResult result = video("Two Sizes", "/720.mp4", "/360.mp4");
        // With the second format renamed, the two tasks are "Two Sizes 720p.mp4" and "Two Sizes
        // 360p.mp4".
        result.formats.get(1).setQuality("360p");
        model.setInfo(result);
        model.setFormatSelected(result.formats.get(0), false);
        model.setFormatSelected(result.formats.get(1), false);
        DownloadManagerTest.await(() -> task("Two Sizes 720p.mp4").status == 3 && task("Two Sizes 360p.mp4").status == 3);
        assertEquals("/720.mp4", new String(Files.readAllBytes(new File(task("Two Sizes 720p.mp4").savedPath).toPath()), "UTF-8"));
        assertEquals("/360.mp4", new String(Files.readAllBytes(new File(task("Two Sizes 360p.mp4").savedPath).toPath()), "UTF-8"));
    }

    @Test
    public void boostedDownloadGoesAheadOfTheWaitingOnes() throws Exception {
        // With a limit of 0 both selections stay queued; the last argument of setFormatSelected is
        // true only for the boosted one. Raising the limit to 1 starts one task at a time, and the
        // first recorded request going to /boosted shows it started before the earlier plain task.
        manager.setMaxConcurrent(0);
        VideoInfoViewModel model = new VideoInfoViewModel(app);
        ExtractionResult plain = video("Plain", "/plain.mp4");
        ExtractionResult boosted = video("Boosted", "/boosted.mp4");
        model.setInfo(plain);
        model.setFormatSelected(plain.formats.get(0), false);
        model.setInfo(boosted);
        model.setFormatSelected(boosted.formats.get(0), true);
        // Responses are served in queue order, two "b" bodies then two "p" bodies, matching the
        // expected order of the two downloads' requests.
        server.enqueue(new MockResponse().setBody("b"));
        server.enqueue(new MockResponse().setBody("b"));
        server.enqueue(new MockResponse().setBody("p"));
        server.enqueue(new MockResponse().setBody("p"));
        manager.setMaxConcurrent(1);
        DownloadManagerTest.await(() -> task("Boosted 720p.mp4").status == 3 && task("Plain 720p.mp4").status == 3);
        assertTrue(server.takeRequest().getPath().startsWith("/boosted"));
    }

    @Test
    public void sizeLookupReadsTheHeaderAndFreesItsConnection() throws Exception {
        server.enqueue(new MockResponse().setBody("video bytes"));
        server.enqueue(new MockResponse().setBody("video bytes"));
        HttpUtils.fetchBody(server.url("/size.mp4").toString());
        HttpUtils.fetchBody(server.url("/size.mp4").toString());
        // Discards the first recorded request; MockWebServer numbers requests per connection from
        // 0.
        server.takeRequest();
        // The first answer was closed, so the second lookup goes over the same connection.
        assertEquals(1, server.takeRequest().getSequenceNumber());
    }

    @Test
    public void sheetForOneResultStopsWhereItsHiddenKeysCollide() {
        EasyFragmentActivity activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
        VideoInfoView sheet = new VideoInfoView();
        Bundle args = new Bundle();
        // The ExtractionResult is passed as a Parcelable argument under ARG_VIDEO.
        args.putParcelable(VideoInfoView.ARG_VIDEO, video("Sheet", "/sheet.mp4"));
        sheet.setArguments(args);
        sheet.show(activity, true);
        // The list exists once the sheet is shown, before any queued main-thread work runs.
        assertTrue(sheet.getView().findViewById(R.id.rv_list) != null);
        // Formats, detail, title and thumbnail are all posted under "": the list gets the detail text.
        assertThrows(IllegalArgumentException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void downloadedVideoPlaysInThePlayer() throws Exception {
        EasyFragmentActivity activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
        // An empty temp file is enough: the test checks only that the player's source is the
        // file's Uri and the toolbar title is the file name.
        File file = Files.createTempFile("movie", ".mp4").toFile();
        VideoView page = new VideoView();
        Bundle args = new Bundle();
        args.putString(VideoView.ARG_FILE_PATH, file.getPath());
        page.setArguments(args);
        page.show(activity, false);
        BetterVideoPlayer player = page.getView().findViewById(R.id.bvp_player);
        assertEquals(Uri.fromFile(file), player.getSource());
        assertEquals(file.getName(), player.getToolbar().getTitle().toString());
    }
}
