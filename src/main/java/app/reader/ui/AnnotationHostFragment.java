package app.reader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseFragment;
import common.TaskContext;
import model.Item;
import tasks.Task;
import utils.FileUtils;

/**
 * The content's items: tapping one fetches its file in a task and shows the file's text. A fetched
 * row is marked, and a tap on an item whose task is running starts nothing.
 */
public class AnnotationHostFragment extends BaseFragment {
    private final Map<Item, Task> tasks = new HashMap<>();
    private final List<TextView> rows = new ArrayList<>();
    private ProgressBar progress;
    private TextView error;
    private TextView content;

    public static AnnotationHostFragment newInstance() {
        return new AnnotationHostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(this.dpToPx(16), this.dpToPx(8), this.dpToPx(16), this.dpToPx(8));
        List<Item> items = this.getLibrary().getItems();
        for(int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            int position = i;
            TextView row = new TextView(this.getActivity());
            row.setText(item.getTitle());
            row.setPadding(0, this.dpToPx(12), 0, this.dpToPx(12));
            row.setOnClickListener(v -> this.runItem(item, position));
            this.rows.add(row);
            layout.addView(row);
        }

        this.progress = new ProgressBar(this.getActivity());
        this.progress.setVisibility(View.GONE);
        this.error = new TextView(this.getActivity());
        this.content = new TextView(this.getActivity());
        layout.addView(this.progress);
        layout.addView(this.error);
        layout.addView(this.content);
        ScrollView scroll = new ScrollView(this.getActivity());
        scroll.addView(layout);
        return scroll;
    }

    private void runItem(Item item, int position) {
        Task task = this.tasks.get(item);
        if(task != null && task.isRunning()) {
            return;
        }

        this.progress.setVisibility(View.VISIBLE);
        this.error.setText("");
        if(task != null) {
            task.restart();
            return;
        }

        String url = this.getAppConfig().getValue("download-url") + item.getUrl();
        new Task(new TaskContext(url, null), item, new File(this.requireContext().getFilesDir(), "items"),
            this.getAppConfig().getMaxDownloadSize(), new AnnotationActionListener(this, item, position)).start();
    }

    void hideProgress() {
        this.progress.setVisibility(View.GONE);
    }

    void showError(String message) {
        this.error.setText(message);
    }

    static void trackTask(AnnotationHostFragment fragment, Task task) {
        fragment.tasks.put(task.getItem(), task);
    }

    static void refreshItem(AnnotationHostFragment fragment, int index) {
        TextView row = fragment.rows.get(index);
        row.setText("\u2713 " + fragment.getLibrary().getItems().get(index).getTitle());
    }

    static void openItem(AnnotationHostFragment fragment, Item item, String file, int index) {
        try {
            fragment.content.setText(item.getTitle() + "\n\n" + FileUtils.readText(new FileInputStream(file)));
        }
        catch(IOException e) {
            fragment.showError(e.getMessage());
        }
    }
}
