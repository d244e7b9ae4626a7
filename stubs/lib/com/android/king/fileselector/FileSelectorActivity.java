/*
 * The file list and the adapter's rows are filled in the same order, so a tapped row's position
 * picks its file; a folder refills both, while a file ends the activity.
 */
package com.android.king.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Part of the FileSelector stand-in: lists a folder ("..", folders, files); a folder opens, a file
 * returns RESULT_OK with its absolute path in the "file_path_list" extra.
 */
public class FileSelectorActivity extends Activity {
    private final ArrayList<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                show(file);
            } else {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(file.getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(FileSelector.RESULT_LIST, paths));
                finish();
            }
        });
        setContentView(listView);
        show(new File(getIntent().getStringExtra("file_root")));
    }

    private void show(File folder) {
        files.clear();
        adapter.clear();
        if (folder.getParentFile() != null) {
            files.add(folder.getParentFile());
            adapter.add("..");
        }
        File[] list = folder.listFiles();
        if (list != null) {
            Arrays.sort(list, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
            for (File file : list) {
                files.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }
}
