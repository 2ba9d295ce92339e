/*
 * Settings screen where the user picks a data directory, saves it, and asks to exempt the app from
 * battery optimizations. onCreate wires the buttons and fills the path field from the stored
 * config. The folder dialog writes the chosen directory back into that field. Saving stores the
 * path, reinitialises paths and logging, and copies the bundled config into the data directory
 * when it is missing. The battery button launches the system exemption request, and its result
 * returns through onActivityResult under the shared request code.
 */
package ru.welrozo.kdsproserver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import core.helpers.CommonHelper;
import core.helpers.Log;
import core.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import ru.welrozo.kdsproserver.extensions.Extension;
import ru.welrozo.kdsproserver.extensions.FileUtils;
import ru.welrozo.kdsproserver.logging.Logcat;
import ru.welrozo.kdsproserver.open_dir.FileDialog;

public class SettingsActivity extends AppCompatActivity {

    private Button openBtn;
    private EditText pathET;
    private Button saveBtn;
    private Button allowBackground;

    private Thread.UncaughtExceptionHandler defaultUEH = Extension.InitUnhandledException();
    private final Context instance = this;

    public SettingsActivity() {
        Log.info("Settings activity init");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        openBtn = this.<Button>findViewById(R.id.openBtn);
        openBtn.setOnClickListener(v -> {
            openFolder();
        });
        pathET = this.<EditText>findViewById(R.id.pathET);
        // A failed read only prints the stack trace, so the field stays empty and openFolder falls
        // back to its default path.
        try {
            String path = Extension.readPathFromConf();
            // Null and empty stored paths are both skipped, leaving the layout's text in place.
            if (path != null) {
                if (!path.isEmpty()) {
                    pathET.setText(path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        saveBtn = this.<Button>findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this::onClickSavePath);

        allowBackground = this.<Button>findViewById(R.id.allowBackground);
        // The button is enabled only while the app is not yet exempt; if no PowerManager is
        // returned, the button keeps the state set in the layout.
        PowerManager powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
        if (powerManager != null) {
            allowBackground.setEnabled(!powerManager.isIgnoringBatteryOptimizations(getPackageName()));
        }
        allowBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerManager powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
                String packageName = getPackageName();
                // Without a PowerManager the exemption cannot be checked, so the request is sent
                // anyway.
                if ((powerManager == null) || !powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    Uri data = Uri.parse("package:" + packageName);
                    intent.setData(data);
                    startActivityForResult(intent, PERMISSIONS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                }
            }
        });

        String verName = CommonHelper.getServerVersion();
        if (!StringUtils.isNullOrEmpty(verName)) {
            Logcat.info("[KDSPROSERVER]", "KDS Pro v." + verName);
        } else {
            Logcat.info("[KDSPROSERVER]", "KDS Pro v. UNKNOWN");
        }
    }

    public static final int PERMISSIONS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 616;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED means the user declined, so the button stays enabled for another try;
        // any other result disables it.
        if (requestCode == PERMISSIONS_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            allowBackground.setEnabled(resultCode == RESULT_CANCELED);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void openFolder() {
        // The default is used only when the path field is empty; otherwise the dialog opens at the
        // typed path.
        String defaultPath = FileUtils.getExternalStorageDir(this) + "//DIR//";
        String path = pathET.getText().toString().isEmpty() ? defaultPath : pathET.getText().toString();
        File file = new File(path);
        FileDialog fileDialog = new FileDialog(this, file);
        fileDialog.addFileListener(selected -> Log.debug("selected file " + selected.toString()));
        // Only picking a directory changes the field; picking a file is just logged.
        fileDialog.addDirectoryListener(selected -> {
            Log.debug("selected dir " + selected.toString());
            pathET.setText(selected.toString());
        });
        fileDialog.setSelectDirectoryOption(true);
        fileDialog.showDialog();
    }

    @Override
    public void onBackPressed() {
        super.finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void onClickSavePath(View view) {
        // The new path is written first, then paths and logging are reinitialised, and only after
        // that is DataPath read below.
        Extension.writePathToConf(pathET.getText().toString());
        Extension.InitPaths();
        Log.initLog();

        File dir = new File(CommonHelper.DataPath);
        // If the directory cannot be created, no config is copied. An existing directory gets the
        // asset only when its config file is absent, so an existing config is left as it is.
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                copySettings();
            }
        } else {
            if (!(new File(CommonHelper.DataPath + CommonHelper.fileConfig).exists())) {
                copySettings();
            }
        }
        Extension.checkMediaFiles();
    }

    /**
     * Copies the bundled config asset into DataPath and reports success or failure with a toast.
     */
    private void copySettings() {

        // copy file setting
        if (FileUtils.copyAssetsFile(this, CommonHelper.fileConfig, CommonHelper.DataPath)) {
            Extension.showToast(this, "Setting file copied!", true);
        } else {
            Extension.showToast(this, "Setting file not copied!", true);
        }
    }
}
