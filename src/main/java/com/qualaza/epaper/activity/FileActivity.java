/*
 * Lets the user pick a folder to save into and returns it to the caller. onCreate builds the
 * layout in code, then show() refills the shared names list from the current directory. The
 * adapter is backed by that same list, so every show() has to end with notifyDataSetChanged. Taps
 * resolve against the directory field, and the OK button returns that directory's path with a
 * trailing separator.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择保存目录: shows the folders of a directory (extra "savePath"); a tap opens a folder, ".."
 * goes up, and "确定" returns the directory shown, under "savePath", with result code 1.
 */
public class FileActivity extends BaseActivity {

    /**
     * This is a custom result code, not RESULT_OK, so callers must check for 1.
     */
    public static final int RESULT_SAVE_PATH = 1;

    private File directory;
    private TextView pathView;
    /**
     * Backs the adapter directly, so list row i is names.get(i).
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        // Converts 12dp to pixels; for example, density 3 gives 36 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        pathView.setPadding(padding, padding, padding, padding);
        root.addView(pathView);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                // ".." goes to the parent. getParentFile returns null at the root, which is why
                // the next line checks for null.
                File next = "..".equals(name) ? directory.getParentFile() : new File(directory, name);
                // An entry that stopped being a directory since it was listed is ignored, and the
                // current folder stays shown.
                if (next != null && next.isDirectory()) {
                    show(next);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button okButton = new Button(this);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = directory.getPath();
                Intent data = new Intent();
                // Adds a separator so callers can append a file name directly; for example,
                // /sdcard/News becomes /sdcard/News/.
                data.putExtra("savePath", path.endsWith(File.separator) ? path : path + File.separator);
                setResult(RESULT_SAVE_PATH, data);
                finish();
            }
        });
        root.addView(okButton);
        setContentView(root);

        String savePath = getIntent().getStringExtra("savePath");
        File start = savePath != null ? new File(savePath) : null;
        // Falls back to external storage when the extra is missing or names no existing directory.
        show(start != null && start.isDirectory() ? start : Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        directory = dir;
        pathView.setText(dir.getPath());
        names.clear();
        // ".." is offered only when a parent exists, so the root has no way up.
        if (dir.getParentFile() != null) {
            names.add("..");
        }
        // listFiles returns null for an unreadable folder; the list then holds at most "..".
        File[] files = dir.listFiles();
        if (files != null) {
            List<String> folders = new ArrayList<String>();
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    folders.add(file.getName());
                }
            }
            String[] sorted = folders.toArray(new String[folders.size()]);
            // Sorts by plain String order, which is case-sensitive, so "Zoo" comes before "apple".
            Arrays.sort(sorted);
            names.addAll(Arrays.asList(sorted));
        }
        adapter.notifyDataSetChanged();
    }
}
