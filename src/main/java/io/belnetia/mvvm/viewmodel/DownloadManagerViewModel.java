/*
 * Mirrors the download queue from DownloadManager as a list of DownloadEntry rows for display and
 * tracks which rows the user has selected. observeEvent subscribes one of ten handlers to a named
 * DownloadManager event. Those handlers add, replace, remove or update entries and recompute their
 * display texts through updateTaskStats before notifying observers. tasks keeps the display order
 * while tasksByUrl finds the same entry objects by TaskInfo.id, so each handler either changes
 * both or looks up through the map. Pause, resume and cancel go straight to DownloadManager and
 * show up here only when the matching event arrives.
 */
package io.belnetia.mvvm.viewmodel;

import android.support.v4.util.ArraySet;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.lib.valuebinding.recyclerview.DataOperation;
import cn.uc.android.library.easydownload.event.CancelEvent;
import cn.uc.android.library.easydownload.event.CompleteEvent;
import cn.uc.android.library.easydownload.event.ConnectEvent;
import cn.uc.android.library.easydownload.event.ProgressEvent;
import cn.uc.android.library.easydownload.event.StartEvent;
import cn.uc.android.library.easydownload.event.StopEvent;
import cn.uc.android.library.easydownload.model.TaskInfo;
import cn.uc.android.library.easylog.Logger;
import cn.uc.library.easydownload.util.DownloadUtils;

import com.StringDecoder;

import io.belnetia.download.DownloadManager;
import io.belnetia.pojo.DownloadEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadManagerViewModel extends BaseViewModel {

    public static final String taskAddedKey = StringDecoder.decode(new byte[]{}, "");
    public static final String taskChangedKey = StringDecoder.decode(new byte[]{}, "");
    private List<DownloadEntry> tasks = new ArrayList<>();
    /**
     * Keyed by TaskInfo.id; the values are the same objects held in tasks, so an update made
     * through the map shows in the list.
     */
    private Map<String, DownloadEntry> tasksByUrl = new HashMap<>();
    /**
     * Selected entries; membership is mirrored by each entry's finished flag, which
     * toggleSelection flips and clearSelection resets.
     */
    private Set<DownloadEntry> selectedTasks = new ArraySet<>();

    public void pauseAll() {
        DownloadManager.getInstance().pauseAll();
    }

    public void pauseTask(String url) {
        // Ids not yet received through an event are ignored here, unlike resumeTask and
        // cancelTask, which pass any id through.
        if (tasksByUrl.containsKey(url)) {
            DownloadManager.getInstance().updateStatus(url, 6, false);
        }
    }

    public void resumeTask(String url) {
        DownloadManager.getInstance().resume(url);
    }

    public void cancelTask(String url) {
        DownloadManager.getInstance().cancel(url);
    }

    public void cancelAll() {
        // Iterates the manager's own task list rather than tasks, so it also reaches ids this
        // model has not received yet.
        for (TaskInfo task : DownloadManager.getInstance().getTasks()) {
            cancelTask(task.id);
        }
    }

    public void resumeAll() {
        DownloadManager.getInstance().resumeAll();
    }

    public void toggleSelection(final DownloadEntry entry) {
        // Looks up by id so the stored instance is flipped even if the caller passes a different
        // object for the same task; unknown ids are ignored.
        final DownloadEntry selected = tasksByUrl.get(entry.taskInfo.id);
        if (selected == null) {
            return;
        }
        // finished serves as the selection flag in this class.
        selected.finished = !selected.finished;
        if (selected.finished) {
            selectedTasks.add(selected);
        } else {
            selectedTasks.remove(selected);
        }
        notifyChange(taskChangedKey, DataOperation.create(4, selected));
    }

    public void clearSelection() {
        for (DownloadEntry entry : selectedTasks) {
            entry.finished = false;
        }
        selectedTasks.clear();
        // Sends the full list because several rows may have changed.
        notifyChange(taskChangedKey, tasks);
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public int getSelectedCount() {
        return selectedTasks.size();
    }

    public void cancelSelected() {
        for (DownloadEntry entry : selectedTasks) {
            cancelTask(entry.taskInfo.id);
        }
        selectedTasks.clear();
    }

    // Subscribes the handler that belongs to the given event name.
    public io.reactivex.disposables.Disposable observeEvent(String event) {
        // Starts at 9, which is kept when the hash is -471878987 and the name matches, selecting
        // the CancelEvent handler.
        int index = 9;
        // Switching on hashCode first narrows the name to one candidate, and equals then confirms
        // it, because different strings can share a hash; a hash match with a different string
        // sets -1.
        switch (event.hashCode()) {
            case -1340868247:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 6;
                    break;
                }
                index = -1;
                break;
            case -722250590:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 3;
                    break;
                }
                index = -1;
                break;
            case -582925761:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 2;
                    break;
                }
                index = -1;
                break;
            case -471878987:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    break;
                }
                index = -1;
                break;
            case -40360168:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 5;
                    break;
                }
                index = -1;
                break;
            case 95280934:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 7;
                    break;
                }
                index = -1;
                break;
            case 95282954:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 8;
                    break;
                }
                index = -1;
                break;
            case 1089566610:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 1;
                    break;
                }
                index = -1;
                break;
            case 1368484024:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 4;
                    break;
                }
                index = -1;
                break;
            case 1385882149:
                if (event.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 0;
                    break;
                }
                index = -1;
                break;
            default:
                index = -1;
                break;
        }
        // Each index binds the event to a handler whose parameter type matches what that event
        // delivers; -1 falls to default and returns null, so an unknown name gets no subscription.
        switch (index) {
            case 0:
                return DownloadManager.observe(event, (String id) -> removeTask(id));
            case 1:
                return DownloadManager.observe(event, (Void v) -> clearTasks(v));
            case 2:
                return DownloadManager.observe(event, (List<TaskInfo> entries) -> setTasks(entries));
            case 3:
                return DownloadManager.observe(event, (TaskInfo task) -> addTask(task));
            case 4:
                return DownloadManager.observe(event, (StartEvent task) -> onTaskStarted(task));
            case 5:
                return DownloadManager.observe(event, (ConnectEvent task) -> onTaskUpdated(task));
            case 6:
                return DownloadManager.observe(event, (ProgressEvent task) -> onTaskPaused(task));
            case 7:
                return DownloadManager.observe(event, (CompleteEvent task) -> onTaskSizeChanged(task));
            case 8:
                return DownloadManager.observe(event, (StopEvent task) -> onTaskStopped(task));
            case 9:
                return DownloadManager.observe(event, (CancelEvent task) -> onTaskCancelled(task));
            default:
                return null;
        }
    }

    /**
     * Removes the entry by id from both structures and sends a single-row change only when the id
     * was known.
     */
    private void removeTask(String path) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), path);
        DownloadEntry rec = tasksByUrl.remove(path);
        if (rec != null) {
            tasks.remove(rec);
            notifyChange(taskChangedKey, DataOperation.create(5, rec));
        }
    }

    private void clearTasks(Void v) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""));
        tasksByUrl.clear();
        tasks.clear();
        // Observers receive a null value rather than a list or a single-row operation.
        notifyChange(taskChangedKey, null);
    }

    private void setTasks(List<TaskInfo> taskInfoList) {
        // Only the list is rebuilt; tasksByUrl is updated by put, which replaces the entry for
        // each id in the new list.
        tasks = new ArrayList<>();
        for (TaskInfo t : taskInfoList) {
            DownloadEntry r = new DownloadEntry(t);
            updateTaskStats(r, -1);
            tasksByUrl.put(t.id, r);
            tasks.add(r);
        }
        Logger.info(StringDecoder.decode(new byte[]{}, ""), tasks.size());
        // The same list goes out under both keys, so observers of either key see the full
        // replacement.
        notifyChange(taskAddedKey, tasks);
        notifyChange(taskChangedKey, tasks);
    }

    private void addTask(TaskInfo task) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), task);
        DownloadEntry rec = new DownloadEntry(task);
        tasksByUrl.put(task.id, rec);
        // New tasks go to the front of the list, and stats computed with -1 leave the speed and
        // remaining-time texts empty at first.
        tasks.add(0, rec);
        updateTaskStats(rec, -1);

        notifyChange(taskChangedKey, DataOperation.create(0, rec));
    }

    private void onTaskStarted(StartEvent task) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), task);
        DownloadEntry rec = tasksByUrl.get(task.id);
        if (rec != null) {
            updateTaskStats(rec, -1);
            // Start events set status 1 and clear the speed texts; a len of 0 leaves
            // downloadedBytes as it is.
            updateTaskStatus(rec, 1, 0);
        }
    }

    private void onTaskUpdated(ConnectEvent task) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), task);
        DownloadEntry rec = tasksByUrl.get(task.id);
        if (rec != null) {
            // The name and total size arrive with the connection, and a time of 0 makes the speed
            // and remaining-time texts formatted from a zero speed rather than cleared; status
            // becomes 2.
            rec.taskInfo.fileName = task.fileName;
            rec.taskInfo.totalBytes = task.totalBytes;
            updateTaskStats(rec, 0);
            updateTaskStatus(rec, 2, 0);
        }
    }

    private void onTaskPaused(ProgressEvent task) {
        // Progress events carry bytes and speed, and the speed is passed as updateTaskStats's time
        // argument to fill the speed and remaining-time texts; status is left unchanged and only
        // this row is published.
        DownloadEntry rec = tasksByUrl.get(task.id);
        if (rec != null) {
            rec.taskInfo.downloadedBytes = task.downloadedBytes;
            updateTaskStats(rec, task.speed);
            notifyChange(taskChangedKey, DataOperation.create(4, rec));
        }
    }

    private void onTaskSizeChanged(CompleteEvent task) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), task);
        DownloadEntry rec = tasksByUrl.get(task.id);
        if (rec != null) {
            // downloadedBytes is set here and again by updateTaskStatus with the same value when
            // it is above zero; stats run first, so the published row already shows the final
            // size, with status 3.
            rec.taskInfo.savedPath = task.savedPath;
            rec.taskInfo.downloadedBytes = task.downloadedBytes;

            updateTaskStats(rec, -1);
            updateTaskStatus(rec, 3, task.downloadedBytes);
        }
    }

    private void onTaskStopped(StopEvent task) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), task);
        DownloadEntry rec = tasksByUrl.get(task.id);
        if (rec != null) {
            updateTaskStats(rec, -1);
            // Stop and cancel events both set status 0 and clear the speed texts.
            updateTaskStatus(rec, 0, 0);
        }
    }

    private void onTaskCancelled(CancelEvent task) {
        Logger.debug(StringDecoder.decode(new byte[]{}, ""), task);
        DownloadEntry rec = tasksByUrl.get(task.id);
        if (rec != null) {
            updateTaskStats(rec, -1);
            updateTaskStatus(rec, 0, 0);
        }
    }

    // A negative time clears the speed and remaining-time texts.
    private void updateTaskStats(final DownloadEntry rec, final long time) {
        // time carries a speed: onTaskPaused passes the event's speed, and the other callers pass
        // 0 or -1.
        if (time >= 0) {
            rec.path = DownloadUtils.formatSpeed(time);
            // Remaining time is derived from that speed and the bytes still to fetch, totalBytes
            // minus downloadedBytes.
            rec.name = DownloadUtils.formatRemainingTime(time, rec.taskInfo.totalBytes - rec.taskInfo.downloadedBytes);
        } else {
            rec.path = null;
            rec.name = null;
        }
        // speed holds the completed fraction from computeProgress, not a rate; for 50 of 200 bytes
        // it is 0.25.
        rec.speed = computeProgress(rec);

        // With a positive fraction the text is a percentage, for example formatPercent(0.25); with
        // none, as with an unknown total, it falls back to the downloaded size.
        rec.source = rec.speed > 0 ? DownloadUtils.formatPercent(rec.speed) : DownloadUtils.formatSize(rec.taskInfo.downloadedBytes);
        // md5 holds a size text: the downloaded size, plus a separator and the total when the
        // total is known.
        rec.md5 = DownloadUtils.formatSize(rec.taskInfo.downloadedBytes);

        if (rec.taskInfo.totalBytes > 0) {
            rec.md5 += StringDecoder.decode(new byte[]{}, "") + DownloadUtils.formatSize(rec.taskInfo.totalBytes);
        }
    }

    private double computeProgress(final DownloadEntry entry) {
        double progress = 0.0;
        // A total of zero or below means the size is unknown, and returning 0.0 avoids dividing by
        // it.
        if (entry.taskInfo.totalBytes > 0) {
            progress = (double)entry.taskInfo.downloadedBytes/entry.taskInfo.totalBytes;
        }
        return progress;
    }

    private void updateTaskStatus(DownloadEntry entry, final int status, final long len) {
        entry.taskInfo.status = status;
        // Callers pass 0 unless they have a final byte count, so 0 keeps the current value.
        if (len > 0) {
            entry.taskInfo.downloadedBytes = len;
        }
        notifyChange(taskChangedKey, DataOperation.create(4, entry));
    }
}
