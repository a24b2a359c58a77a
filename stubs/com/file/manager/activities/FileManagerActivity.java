// Small replacement for the bundled file-manager module's screen: lists the files of the folder
// it is given; a tap on a folder goes into it, a tap on a file opens it.
package com.file.manager.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.file.manager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileManagerActivity extends Activity {
    public static final String EXTRA_DIR = "com.file.manager.extra.DIR";

    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context, String dir) {
        Intent intent = new Intent(context, FileManagerActivity.class).putExtra(EXTRA_DIR, dir);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    FileUtils.openFile(FileManagerActivity.this, FileUtils.getMimeType(file), file);
                }
            }
        });
        setContentView(list);
        String dir = getIntent().getStringExtra(EXTRA_DIR);
        show(new File(dir != null ? dir : "/"));
    }

    private void show(File dir) {
        setTitle(dir.getName());
        File[] children = dir.listFiles();
        files.clear();
        if (children != null) {
            Arrays.sort(children);
            files.addAll(Arrays.asList(children));
        }
        adapter.clear();
        for (File file : files) {
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
    }
}
