/*
 * Exercises the download screens under Robolectric against a local MockWebServer: the file-info
 * sheet's labels and download button, and the download manager page with its view model pausing,
 * resuming and cancelling real transfers. Each test starts the server, initializes DownloadManager
 * with the test application before taking its instance, and builds a fresh EasyFragmentActivity to
 * show pages in. Tasks are found by id through task(), and asynchronous status changes are waited
 * on with DownloadManagerTest.await. Teardown shuts the server down.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import cn.uc.android.library.easydownload.model.TaskInfo;
import cn.uc.library.easydownload.util.DownloadUtils;

import io.belnetia.R;
import io.belnetia.common.util.StoragePaths;
import io.belnetia.download.DownloadManager;
import io.belnetia.download.DownloadManagerTest;
import io.belnetia.mvvm.viewmodel.DownloadManagerViewModel;
import io.belnetia.pojo.FileInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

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
public class DownloadScreensTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own server and its
     * own queue of responses.
     */
    private final MockWebServer server = new MockWebServer();
    private EasyFragmentActivity activity;
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        // init has to run before getInstance; the manager is reached only through that static
        // accessor.
        DownloadManager.init(RuntimeEnvironment.getApplication());
        manager = DownloadManager.getInstance();
        activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Linear scan over getTasks(); gives null when no task has the id, which the check after
     * cancelTask relies on.
     */
    private TaskInfo task(String id) {
        for (TaskInfo task : manager.getTasks()) {
            if (task.id.equals(id)) {
                return task;
            }
        }
        return null;
    }


    @Test
    public void fileInfoSheetShowsTheFileAndItsFolder() {
        FileInfoView sheet = new FileInfoView();
        Bundle args = new Bundle();
        args.putSerializable(FileInfoView.FILE_INFO_KEY, new FileInfo("http://example.test/a.zip", "a.zip", 2048));
        sheet.setArguments(args);
        sheet.show(activity, true);

        // The size is compared with DownloadUtils.formatSize(2048) rather than a fixed string, and
        // the location with StoragePaths.getDirForFile for the same name, so the test follows
        // those helpers' formatting.
        assertEquals("a.zip", ((TextView) sheet.getView().findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(DownloadUtils.formatSize(2048),
                ((TextView) sheet.getView().findViewById(R.id.tv_file_size)).getText().toString());
        assertEquals(StoragePaths.getDirForFile("a.zip").getAbsolutePath(),
                ((TextView) sheet.getView().findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void downloadFromTheSheetStopsAtTheHiddenBlockedPatterns() {
        // The count is read first, so the check holds whatever tasks already exist in the manager.
        int before = manager.getSummary().totalCount;
        FileInfoView sheet = new FileInfoView();
        Bundle args = new Bundle();
        args.putSerializable(FileInfoView.FILE_INFO_KEY, new FileInfo(server.url("/b.zip").toString(), "b.zip", 10));
        sheet.setArguments(args);
        sheet.show(activity, false);
        sheet.getView().findViewById(R.id.btn_download).performClick();
        // "" is in every URL, so every URL counts as blocked and no task is added.
        assertEquals(before, manager.getSummary().totalCount);
    }

    @Test
    public void managerPageOpensAndItsModelPausesResumesAndCancelsTasks() throws Exception {
        DownloadManagerView page = new DownloadManagerView();
        page.show(activity, true);
        RecyclerView list = page.getView().findViewById(R.id.rv_list);
        // The page's list starts with no rows.
        assertEquals(0, list.getAdapter().getItemCount());

        // The 64 KiB body is sent at 8 KiB per 100 ms on the first response, so a full transfer
        // takes about 800 ms, leaving time for pauseAll to act before it ends. Two unthrottled
        // copies are queued for the requests that follow.
        byte[] body = new byte[64 * 1024];
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(body)).throttleBody(8 * 1024, 100,
                java.util.concurrent.TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(body)));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(body)));
        File dir = Files.createTempDirectory("dm").toFile();
        File file = new File(dir, "c.bin");
        // The data goes to the ".part" path and is read later from the plain path; the later
        // assertions check both, the final file's bytes after completion and the missing ".part"
        // file after cancel.
        manager.enqueue("screen", server.url("/c.bin").toString(), file.getPath() + ".part", file.getPath(), null,
                1, true, 0, "c.bin", null, 0, null);
        DownloadManagerViewModel model = new DownloadManagerViewModel();
        model.pauseAll();
        // Status 0 is what the task shows after pauseAll, and 3 is what it shows once resumed and
        // finished; await polls until each holds.
        DownloadManagerTest.await(() -> task("screen").status == 0);
        model.resumeTask("screen");
        DownloadManagerTest.await(() -> task("screen").status == 3);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // Cancelling removes the task from getTasks, so task() returns null, and deletes its
        // partial file.
        model.cancelTask("screen");
        assertEquals(null, task("screen"));
        assertFalse(new File(file.getPath() + ".part").exists());

        // Delete all removes every task.
        manager.enqueue("all", server.url("/d.bin").toString(), file.getPath() + ".all", file.getPath(), null,
                1, true, 0, "d.bin", null, 0, null);
        // cancelAll empties the manager's list even for a task queued under another id and file.
        model.cancelAll();
        assertTrue(manager.getTasks().isEmpty());
    }
}
