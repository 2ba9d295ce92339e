/*
 * Shows an AlertDialog listing the current folder's entries sorted by name, with a ".." item first
 * when the folder has a parent. Picking a folder reloads the listing and opens a fresh dialog for
 * it; picking anything else hands the file to each file listener. When the directory option is set
 * before showDialog, a Choose button hands the folder shown to each directory listener.
 * currentPath and fileList are the state shared by loading, dialog building and click handling.
 */
package ru.welrozo.kdsproserver.open_dir;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that browses the folders from a start path. A click on a folder (or "..") opens it, a click on a file
 * fires the file listeners; with the directory option on, the "Choose" button fires the directory listeners with
 * the folder shown.
 */
public class FileDialog {

    private static final String PARENT_DIR = "..";

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public interface DirectorySelectedListener {
        void directorySelected(File directory);
    }

    private final Activity activity;
    private final List<FileSelectedListener> fileListeners = new ArrayList<>();
    private final List<DirectorySelectedListener> directoryListeners = new ArrayList<>();
    private File currentPath;
    private String[] fileList;
    private boolean selectDirectoryOption;

    public FileDialog(Activity activity, File initialPath) {
        this.activity = activity;
        // A start path that does not exist falls back to the file system root.
        loadFileList(initialPath.exists() ? initialPath : new File("/"));
    }

    public void addFileListener(FileSelectedListener listener) {
        fileListeners.add(listener);
    }

    public void addDirectoryListener(DirectorySelectedListener listener) {
        directoryListeners.add(listener);
    }

    public void setSelectDirectoryOption(boolean selectDirectoryOption) {
        this.selectDirectoryOption = selectDirectoryOption;
    }

    public void showDialog() {
        createFileDialog().show();
    }

    private AlertDialog createFileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(currentPath.getPath());
        if (selectDirectoryOption) {
            builder.setPositiveButton("Choose", (dialog, which) -> {
                for (DirectorySelectedListener listener : directoryListeners) {
                    listener.directorySelected(currentPath);
                }
            });
        }
        // The handler reads the fileList field at click time, which matches the items shown only
        // while loadFileList has not run since this dialog was built.
        builder.setItems(fileList, (dialog, which) -> {
            File chosen = getChosenFile(fileList[which]);
            if (chosen.isDirectory()) {
                // Reloading must come before showDialog, since createFileDialog takes its title
                // and items from the new currentPath and fileList.
                loadFileList(chosen);
                dialog.cancel();
                showDialog();
            } else {
                for (FileSelectedListener listener : fileListeners) {
                    listener.fileSelected(chosen);
                }
            }
        });
        return builder.create();
    }

    private void loadFileList(File path) {
        currentPath = path;
        List<String> names = new ArrayList<>();
        // The root has no parent, so it gets no ".." item.
        if (path.getParentFile() != null) {
            names.add(PARENT_DIR);
        }
        String[] children = path.list();
        // list() gives null when the path is not a directory or cannot be read; the dialog then
        // shows at most the ".." item.
        if (children != null) {
            Arrays.sort(children);
            names.addAll(Arrays.asList(children));
        }
        fileList = names.toArray(new String[0]);
    }

    private File getChosenFile(String name) {
        return PARENT_DIR.equals(name) ? currentPath.getParentFile() : new File(currentPath, name);
    }
}
