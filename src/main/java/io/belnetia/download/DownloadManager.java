/*
 * Keeps one shared DownloadManager, created by init and read through getInstance, whose task map,
 * waiting deque and running map are guarded by the instance lock; worker threads take that lock
 * only at the end of run and in finished. A task flows from enqueue through queue, which marks it
 * status 1 and appends its id, to schedule, which starts a Worker, and back through finished,
 * which frees the place, starts the next waiting task and saves the list. Status 2 is set once the
 * server answers and 3 when the file is in place; 0 marks a task stopped or interrupted. Observers
 * live in a static registry with its own lock, so observe works before init.
 */
package io.belnetia.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.android.library.easydownload.event.CancelEvent;
import cn.uc.android.library.easydownload.event.CompleteEvent;
import cn.uc.android.library.easydownload.event.ConnectEvent;
import cn.uc.android.library.easydownload.event.ProgressEvent;
import cn.uc.android.library.easydownload.event.StartEvent;
import cn.uc.android.library.easydownload.event.StopEvent;
import cn.uc.android.library.easydownload.model.DownloadSummary;
import cn.uc.android.library.easydownload.model.TaskCounts;
import cn.uc.android.library.easydownload.model.TaskInfo;
import cn.uc.android.library.easyipc.EventHub;
import cn.uc.android.library.easylog.Logger;
import cn.uc.library.easydownload.api.Fetcher;
import cn.uc.library.easydownload.exception.RangeNotSupportedException;
import cn.uc.library.easydownload.fetch.ContentDownloader;
import cn.uc.library.easydownload.fetch.FileInfoFetcher;
import cn.uc.library.easydownload.net.FetchClient;
import cn.uc.library.easydownload.util.ListUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.belnetia.helper.DownloadExtras;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download queue: tasks download on worker threads, at most maxConcurrent at once, each
 * probed first and then read (from where it stopped when the server serves ranges) into its
 * temporary file, which becomes its file when done. Tasks are kept in the app's files across
 * starts. Events go to their observers on the main thread.
 */
public class DownloadManager {

    /**
     * Event names are keys into OBSERVERS; EVENT_COUNTS instead goes out through EventHub in
     * postCounts.
     */
    public static final String EVENT_LIST = "list";
    public static final String EVENT_ADDED = "added";
    public static final String EVENT_REMOVED = "removed";
    public static final String EVENT_STARTED = "started";
    public static final String EVENT_CONNECT = "connect";
    public static final String EVENT_PROGRESS = "progress";
    public static final String EVENT_COMPLETE = "complete";
    public static final String EVENT_STOP = "stop";
    public static final String EVENT_CANCEL = "cancel";
    public static final String EVENT_COUNTS = "download_counts";
    /**
     * The only status updateStatus acts on; tasks themselves carry 0 to 3, never this value.
     */
    public static final int STATUS_PAUSE = 6;

    /**
     * Minimum gap between two progress events for one task.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;
    /**
     * Every observer callback is posted here, so it runs on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Static and guarded by its own monitor; the lists are copy-on-write so post can walk them
     * outside the lock while observers come and go.
     */
    private static final Map<String, List<Consumer<Object>>> OBSERVERS = new HashMap<>();
    /**
     * Null until init; getInstance returns null before that.
     */
    private static DownloadManager instance;

    private final File store;
    private final Gson gson = new Gson();
    /**
     * A cached pool makes a new thread whenever none is idle; only maxConcurrent, checked in
     * schedule, bounds how many workers run.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Insertion order gives getTasks its oldest-first order; a replaced id is removed and put
     * again, so it moves to the end.
     */
    private final Map<String, TaskInfo> tasks = new LinkedHashMap<>();
    /**
     * One worker per id; a worker that is stopping stays here until finished removes it.
     */
    private final Map<String, Worker> running = new HashMap<>();
    private final Deque<String> waiting = new ArrayDeque<>();
    /**
     * Ids loaded with status 1 or 2; they stay at 0 until setAutoStart(true) queues them.
     */
    private final List<String> interrupted = new ArrayList<>();
    private int maxConcurrent = 3;

    private DownloadManager(Context context) {
        // The task list is stored as JSON in the app's files directory.
        store = new File(context.getFilesDir(), "downloads.json");
        // Runs before instance is set, so an observer cannot see a half-loaded list.
        load();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity; later init
            // calls do nothing.
            instance = new DownloadManager(context.getApplicationContext());
        }
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /** Listens to an event until the disposable is disposed; "list" gets the tasks at once. */
    @SuppressWarnings("unchecked")
    public static <T> Disposable observe(String event, Consumer<T> callback) {
        // The cast is unchecked, so a T that does not match what post sends for this event fails
        // with ClassCastException inside deliver.
        Consumer<Object> consumer = (Consumer<Object>) callback;
        synchronized (OBSERVERS) {
            List<Consumer<Object>> list = OBSERVERS.get(event);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                OBSERVERS.put(event, list);
            }
            list.add(consumer);
        }
        // The snapshot is taken now and delivered later on the main thread; a list observer
        // registered before init gets nothing at once.
        if (EVENT_LIST.equals(event) && instance != null) {
            List<TaskInfo> snapshot = instance.getTasks();
            MAIN.post(() -> deliver(consumer, snapshot));
        }
        // Disposing removes this consumer once; a callback registered twice needs two disposals.
        return Disposables.fromAction(() -> {
            synchronized (OBSERVERS) {
                OBSERVERS.get(event).remove(consumer);
            }
        });
    }

    public synchronized void setMaxConcurrent(int maxConcurrent) {
        // Raising the limit starts waiting tasks at once; lowering it stops no running worker but
        // lets no new one start until fewer than the new limit run.
        this.maxConcurrent = maxConcurrent;
        schedule();
    }

    /** With auto start on, the tasks that were running when the app last stopped go on. */
    public synchronized void setAutoStart(boolean autoStart) {
        // false does nothing, so interrupted tasks stay listed for a later true.
        if (autoStart) {
            for (String id : interrupted) {
                queue(id);
            }
            interrupted.clear();
            schedule();
        }
    }

    public synchronized DownloadSummary getSummary() {
        int finished = 0;
        for (TaskInfo task : tasks.values()) {
            // Counts tasks at status 3 against the total.
            if (task.status == 3) {
                finished++;
            }
        }
        return new DownloadSummary(tasks.size(), finished);
    }

    /**
     * Adds a task and starts it when a place is free, ahead of the waiting ones with a priority
     * above 0. A task with the same id is replaced. Headers are a flat list of names and values.
     */
    public synchronized void enqueue(String id, String url, String tempPath, String filePath, Object headers,
            int maxRetries, boolean overwrite, int priority, String title, String icon, long totalBytes,
            String extras) {
        // remove(id, false) drops the old task and stops its worker without cancel or removed
        // events; the old worker can stay in running while it stops, which queue and schedule
        // allow for.
        if (tasks.containsKey(id)) {
            remove(id, false);
        }
        TaskInfo task = new TaskInfo();
        task.id = id;
        task.url = url;
        task.tempPath = tempPath;
        task.filePath = filePath;
        // Headers are flattened into a String array of name, value pairs in order.
        task.headers = ListUtils.toList(headers, String.class).toArray(new String[0]);
        task.maxRetries = maxRetries;
        task.overwrite = overwrite;
        task.title = title;
        // The title doubles as the file name; download asks the server for one only when this is
        // null.
        task.fileName = title;
        task.icon = icon;
        task.totalBytes = totalBytes;
        task.extras = extras;
        tasks.put(id, task);
        post(EVENT_ADDED, task);
        queue(id);
        // Moves the id to the front: with waiting [a, b], enqueuing c with priority 1 gives [c, a,
        // b].
        if (priority > 0) {
            waiting.remove(id);
            waiting.addFirst(id);
        }
        schedule();
        save();
    }

    public synchronized void pauseAll() {
        // A running task reaches status 0 only when its worker ends; a waiting one is set to 0 at
        // once.
        for (String id : new ArrayList<>(tasks.keySet())) {
            pause(id);
        }
    }

    public synchronized void resumeAll() {
        // Only status 0 is queued: waiting, running and finished tasks are left alone.
        for (TaskInfo task : tasks.values()) {
            if (task.status == 0) {
                queue(task.id);
            }
        }
        schedule();
    }

    public synchronized void resume(String id) {
        TaskInfo task = tasks.get(id);
        if (task != null && task.status == 0) {
            queue(id);
            schedule();
        }
    }

    /** Stops the task, removes it and its partial file. */
    public synchronized void cancel(String id) {
        // An unknown id is ignored.
        if (tasks.containsKey(id)) {
            remove(id, true);
            save();
        }
    }

    /** STATUS_PAUSE pauses the task; with restart it starts over from nothing when resumed. */
    public synchronized void updateStatus(String id, int status, boolean restart) {
        // Other status values are ignored; without restart a paused task later goes on from its
        // temporary file's length when the server serves ranges.
        if (status == STATUS_PAUSE && tasks.containsKey(id)) {
            pause(id);
            if (restart) {
                new File(tasks.get(id).tempPath).delete();
                tasks.get(id).downloadedBytes = 0;
            }
        }
    }

    private void pause(String id) {
        // Tasks at status 0 or 3 with no worker are left as they are.
        TaskInfo task = tasks.get(id);
        Worker worker = running.get(id);
        if (worker != null) {
            // The worker sets status 0 and posts the stop event itself when its run ends.
            worker.stop(false);
        } else if (task.status == 1) {
            waiting.remove(id);
            task.status = 0;
            post(EVENT_STOP, new StopEvent(id));
            postCounts();
        }
    }

    private void remove(String id, boolean notify) {
        // The task leaves the map at once even if its worker still runs.
        TaskInfo task = tasks.remove(id);
        waiting.remove(id);
        Worker worker = running.get(id);
        if (worker != null) {
            // A cancelled worker deletes its temporary file in finished, after it has stopped
            // writing.
            worker.stop(true);
        } else if (task.status != 3) {
            // A finished task's temporary file was already moved to its file, so it is not
            // touched.
            new File(task.tempPath).delete();
        }
        if (notify) {
            post(EVENT_CANCEL, new CancelEvent(id));
            post(EVENT_REMOVED, id);
        }
        postCounts();
    }

    private void queue(String id) {
        TaskInfo task = tasks.get(id);
        // A waiting id is not added twice, and the running worker counts only if it holds this
        // very TaskInfo, so a replaced task can queue while the old one stops.
        if (!waiting.contains(id) && (!running.containsKey(id) || running.get(id).task != task)) {
            task.status = 1;
            waiting.add(id);
        }
    }

    private void schedule() {
        // Walks the waiting ids in order until the limit is reached: with maxConcurrent 3, two
        // running and waiting [a, b], only a starts.
        for (Iterator<String> next = waiting.iterator(); running.size() < maxConcurrent && next.hasNext(); ) {
            TaskInfo task = tasks.get(next.next());
            if (running.containsKey(task.id)) {
                continue; // the task it replaces is still stopping
            }
            next.remove();
            Worker worker = new Worker(task);
            running.put(task.id, worker);
            post(EVENT_STARTED, new StartEvent(task.id));
            executor.execute(worker);
        }
        postCounts();
    }

    /**
     * Called from a worker's finally while it holds the lock; freeing the place and saving here
     * start the next task.
     */
    private synchronized void finished(Worker worker) {
        running.remove(worker.task.id);
        if (worker.cancelled) {
            new File(worker.task.tempPath).delete();
        }
        schedule();
        save();
    }

    /** The tasks, oldest first. */
    public synchronized List<TaskInfo> getTasks() {
        // The list is a copy but the TaskInfo objects are shared, and workers update them without
        // the lock.
        return new ArrayList<>(tasks.values());
    }

    private void postCounts() {
        // Pending is the waiting deque; done counts status 3.
        int pending = waiting.size();
        int done = 0;
        for (TaskInfo task : tasks.values()) {
            if (task.status == 3) {
                done++;
            }
        }
        EventHub.getInstance().post(EVENT_COUNTS, new TaskCounts(running.size(), pending, done, tasks.size()));
    }

    private static void post(String event, Object arg) {
        List<Consumer<Object>> list;
        synchronized (OBSERVERS) {
            // Only the list reference is read under the lock; iterating the copy-on-write list
            // sees a fixed snapshot.
            list = OBSERVERS.get(event);
        }
        if (list != null) {
            for (Consumer<Object> consumer : list) {
                // Each consumer gets its own main-thread message, so one consumer sees events in
                // the order they were posted.
                MAIN.post(() -> deliver(consumer, arg));
            }
        }
    }

    private static void deliver(Consumer<Object> consumer, Object arg) {
        try {
            consumer.accept(arg);
        } catch (Exception e) {
            // accept may throw checked exceptions, which are rethrown unchecked on the main
            // thread.
            throw new IllegalStateException(e);
        }
    }

    private synchronized void load() {
        // With no file yet the manager starts with no tasks.
        if (!store.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(store), "UTF-8")) {
            List<TaskInfo> saved = gson.fromJson(reader, new TypeToken<List<TaskInfo>>() {}.getType());
            for (TaskInfo task : saved) {
                // A task saved at 1 or 2 was cut off by the process ending; it drops to 0 and is
                // remembered for auto start.
                if (task.status == 1 || task.status == 2) {
                    task.status = 0;
                    interrupted.add(task.id);
                }
                tasks.put(task.id, task);
            }
        } catch (IOException | RuntimeException e) {
            // An empty file makes fromJson return null, so the loop throws and lands here too;
            // tasks read before a failure are kept.
            Logger.warn("unreadable download list: %s", e);
        }
    }

    private synchronized void save() {
        // The whole list is rewritten each time; status changes from pause and resume reach the
        // file only at the next save.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(store), "UTF-8")) {
            gson.toJson(new ArrayList<>(tasks.values()), writer);
        } catch (IOException e) {
            Logger.warn("download list not saved: %s", e);
        }
    }

    /** Downloads one task on a worker thread. */
    private final class Worker implements Runnable {

        final TaskInfo task;
        /**
         * Volatile so stop, called from another thread, sees whichever fetcher is currently active
         * and can cancel it.
         */
        private volatile Fetcher fetcher;
        private volatile boolean stopped;
        private volatile boolean cancelled;

        Worker(TaskInfo task) {
            this.task = task;
        }

        void stop(boolean cancel) {
            // cancelled is written before stopped, so once run sees stopped it also sees whether
            // this was a cancel.
            cancelled = cancel;
            stopped = true;
            Fetcher current = fetcher;
            if (current != null) {
                // Cancelling the fetcher interrupts a blocked request or read, so the worker
                // notices stopped without waiting on the network.
                current.cancel();
            }
        }

        @Override
        public void run() {
            try {
                // Any failure is logged and counted as a stop, so the task returns to status 0
                // rather than staying at 2.
                download();
            } catch (Exception e) {
                Logger.warn("download %s failed: %s", task.id, e);
                stopped = true;
            } finally {
                // One step, so that a task resumed as it stops is not taken for still running.
                synchronized (DownloadManager.this) {
                    // A cancelled task posts no stop event; remove already posted cancel and
                    // removed.
                    if (stopped && !cancelled) {
                        task.status = 0;
                        post(EVENT_STOP, new StopEvent(task.id));
                    }
                    finished(this);
                }
            }
        }

        private void download() throws IOException {
            URL url = new URL(task.url);
            FileInfoFetcher info = new FileInfoFetcher(FetchClient.get(), null, task.maxRetries);
            fetcher = info;
            boolean ranges;
            try {
                // Probes the server first for size, type, name and range support before any
                // content is read.
                info.fetchFileInfo(url, task.headers);
                ranges = info.acceptsRanges();
                task.totalBytes = info.getContentLength();
                task.contentType = info.getContentType();
                if (task.fileName == null) {
                    task.fileName = info.getFileName();
                }
            } finally {
                info.release();
            }
            // A stop during the probe ends the task before any byte is written.
            if (stopped) {
                return;
            }
            // The range flag is kept as JSON in extras, replacing what enqueue stored.
            task.extras = gson.toJson(new DownloadExtras(ranges));
            task.status = 2;
            post(EVENT_CONNECT, new ConnectEvent(task.id, task.fileName, task.totalBytes));

            File temp = new File(task.tempPath);
            // With ranges and an existing temporary file the read resumes at its length; otherwise
            // it starts at 0.
            long offset = ranges && temp.exists() ? temp.length() : 0;
            // Unknown size or a temporary file longer than the total restarts from 0: with a total
            // of 1000, a 400-byte file resumes at 400 and a 1200-byte one starts over.
            if (task.totalBytes <= 0 || offset > task.totalBytes) {
                offset = 0;
            }
            // When the temporary file already holds every byte, here 1000 of 1000, no request is
            // made and it goes straight to the move.
            if (task.totalBytes <= 0 || offset < task.totalBytes) {
                offset = read(url, temp, offset);
            }
            if (stopped) {
                return;
            }
            File target = new File(task.filePath);
            // If the target exists and overwrite is off, the outcome is left to renameTo; a failed
            // move throws, which run treats as a stop.
            if (!target.equals(temp)) {
                if (target.exists() && task.overwrite) {
                    target.delete();
                }
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot move " + temp + " to " + target);
                }
            }
            task.savedPath = target.getAbsolutePath();
            task.downloadedBytes = offset;
            task.status = 3;
            post(EVENT_COMPLETE, new CompleteEvent(task.id, task.savedPath, offset));
        }

        /** Reads the file from offset into temp; returns its length when done. */
        private long read(URL url, File temp, long offset) throws IOException {
            // Gives the fetcher to stop first, so a cancel reaches this request too.
            ContentDownloader content = new ContentDownloader(FetchClient.get(), null, task.maxRetries);
            fetcher = content;
            try {
                try {
                    content.fetchContent(url, offset > 0, offset, task.totalBytes, task.headers);
                } catch (RangeNotSupportedException e) {
                    content.release();
                    offset = 0;
                    content.fetchContent(url, false, 0, task.totalBytes, task.headers);
                }
                File parent = temp.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                // Copies in 16 KiB chunks.
                byte[] buffer = new byte[16 * 1024];
                long reported = offset;
                long reportTime = System.currentTimeMillis();
                try (OutputStream out = new FileOutputStream(temp, offset > 0)) {
                    int n;
                    // The stopped check runs before each read, so a pause takes effect within one
                    // chunk.
                    while (!stopped && (n = content.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, n);
                        offset += n;
                        task.downloadedBytes = offset;
                        long now = System.currentTimeMillis();
                        if (now - reportTime >= PROGRESS_INTERVAL_MS) {
                            // Bytes per second since the last report: 250000 bytes over 500 ms
                            // gives 500000.
                            long speed = (offset - reported) * 1000 / (now - reportTime);
                            post(EVENT_PROGRESS, new ProgressEvent(task.id, offset, speed));
                            reported = offset;
                            reportTime = now;
                        }
                    }
                }
                return offset;
            } catch (IOException e) {
                // A stop closes the connection, which shows up here as an IOException; returning
                // the offset lets download see stopped and end quietly.
                if (stopped) {
                    return offset;
                }
                throw e;
            } finally {
                // Released on every path, including the stop and failure ones.
                content.release();
            }
        }
    }
}
