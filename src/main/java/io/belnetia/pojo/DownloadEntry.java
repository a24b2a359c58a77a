/*
 * Wraps a download-library task record together with display fields, and reads supportsRange from
 * the task's JSON extras. Equality and hashCode use only the task id, so two entries for the same
 * task count as one in sets and maps.
 */
package io.belnetia.pojo;

import com.google.gson.Gson;

import io.belnetia.helper.DownloadExtras;

public class DownloadEntry {

    public cn.uc.android.library.easydownload.model.TaskInfo taskInfo;
    public double speed;
    public String name;
    public String path;
    public String source;
    public String md5;
    public boolean finished;
    public boolean supportsRange;

    public DownloadEntry(cn.uc.android.library.easydownload.model.TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
        // Without extras supportsRange stays false; with extras it is parsed from the JSON as
        // DownloadExtras.
        if (taskInfo.extras != null)
            supportsRange = new Gson().fromJson(taskInfo.extras, DownloadExtras.class).supportsRange;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DownloadEntry))
            return false;
        DownloadEntry other = (DownloadEntry) obj;
        // Both entries must hold a task record with a non-null id; a null id throws
        // NullPointerException here and in hashCode.
        return other.taskInfo.id.equals(taskInfo.id);
    }

    @Override
    public int hashCode() {
        return taskInfo.id.hashCode();
    }

    @Override
    public String toString() {
        return com.a_2.a(new byte[]{}, "") + taskInfo + com.a_2.a(new byte[]{}, "") + speed + com.a_2.a(new byte[]{}, "") + name +
                com.a_2.a(new byte[]{}, "") + path + com.a_2.a(new byte[]{}, "") + source + com.a_2.a(new byte[]{}, "") + md5 +
                com.a_2.a(new byte[]{}, "") + finished;
    }
}
