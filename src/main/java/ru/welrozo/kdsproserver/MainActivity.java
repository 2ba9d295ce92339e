/*
 * Hosts the server app's main screen, with a navigation drawer, Start and Stop buttons and an IP
 * label, and drives MainService through start and stop calls while learning the service's state
 * back over local broadcasts. onCreate asks for missing permissions, sets the data path, builds
 * the drawer and registers serviceReceiver. That receiver then updates the buttons on "STARTED",
 * disables them on "DISABLEBTN" and closes the screen on "CLOSEAPP". The instance is published in
 * Extension.mainActivity from construction until onDestroy, and MainService reads it to decide
 * whether to end the process.
 */
package ru.welrozo.kdsproserver;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import core.helpers.CommonHelper;
import core.helpers.Log;

import java.util.ArrayList;

import ru.welrozo.kdsproserver.extensions.Extension;
import ru.welrozo.kdsproserver.extensions.FileUtils;

public final class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Last known service state, taken from isServiceRunning in onCreate and cleared by
     * onClickStop; the buttons follow setStarted, not this flag.
     */
    private boolean isStarted;
    private final String LOG_TAG = "Main Activity";
    private Button startBtn;
    private Button stopBtn;
    /**
     * Held as Object and cast at each use; it targets MainService and is built in onCreate, so the
     * click handlers depend on onCreate having run.
     */
    private Object intent;
    private Thread.UncaughtExceptionHandler defaultUEH = Extension.InitUnhandledException();
    /**
     * Set by a back press that reaches the default handling, or by closeApp; onDestroy reads it to
     * decide whether to finish and possibly end the process.
     */
    private Boolean canClose = false;
    NavigationView navigationView;

    /**
     * Publishes the instance before onCreate so Extension helpers and MainService can reach it;
     * onDestroy sets it back to null.
     */
    public MainActivity() {
        Extension.mainActivity = this;
    }

    /**
     * Collects only the permissions not yet held and asks for them in one request with code 1,
     * which onRequestPermissionsResult matches. The storage permission is added first, so result
     * index 0 holds whichever permission was added first.
     */
    private void checkPermissions() {
        //Проверка разрешений на использование ресурсов устройства
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Если версия API поддерживает проверку прав на доступ к ресурсу
            ArrayList<String> permissions = new ArrayList<>();
            //Пробегаемся по списку разрешений, которые мы хотим проверить
            if (!Extension.checkWriteExternalPermission(Extension.mainActivity)) {
                //Если разрешения не получены - добавляем его в проверку прав
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            //Пробегаемся по списку разрешений, которые мы хотим проверить
            if (!Extension.checkReadPhoneStatePermission(Extension.mainActivity)) {
                //Если разрешения не получены - добавляем его в проверку прав
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            //Если список требуемых разрешений содержит данные, запрашиваем у системы
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[0]), 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission request is answered later and asynchronously, so InitPaths runs now with
        // the current rights and runs again from onRequestPermissionsResult once index 0 is
        // granted.
        checkPermissions();
        Extension.InitPaths();
        // A path of exactly six characters left by InitPaths is replaced with a KdsProServer data
        // folder under the external storage directory.
        if (CommonHelper.DataPath.length() == 6)
            CommonHelper.DataPath = FileUtils.getExternalStorageDir(Extension.mainActivity) + "/data/KdsProServer/";

        Log.info("Main activity init");

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            // Refreshes the webview menu item and IP label while the drawer view is not yet shown,
            // so the values are current as it opens.
            @Override
            public void onDrawerSlide(View drawer, float slideOffset) {
                if (!drawer.isShown())
                    WebViewItemStatus(Extension.isServiceRunning(Extension.mainActivity, MainService.class));
                super.onDrawerSlide(drawer, slideOffset);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayout layout = (LinearLayout) navigationView.getHeaderView(0);
        TextView tv1 = layout.findViewById(R.id.versionTV);
        tv1.setText(getText(R.string.version_text) + ": " + info.versionName);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.refreshDrawableState();

        // Keeps the screen on for as long as this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        intent = new Intent(this, MainService.class);

        Log.info("Activity create");

        // Reads the real service state on each creation, because the activity can be recreated
        // while the service keeps running.
        isStarted = Extension.isServiceRunning(this, MainService.class);
        startBtn = findViewById(R.id.bStart);
        stopBtn = findViewById(R.id.bStop);
        setStarted(isStarted);

        // With no service running, it removes any notification the app still shows.
        if (!isStarted) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
            if (notificationManager != null) notificationManager.cancelAll();
        }

        // Listens for MainService's local broadcasts; onDestroy removes this registration.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        serviceReceiver,
                        new IntentFilter(
                                Extension.mainServiceReceiverName()
                        )
                );

        Extension.checkMediaFiles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Service state and IP can change while the screen is hidden, so the menu item and label
        // are refreshed on every return.
        WebViewItemStatus(Extension.isServiceRunning(this, MainService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            // super.onBackPressed finishes the activity by default, so onDestroy sees the flag as
            // true and treats this as a real close.
            canClose = true;
        }
        Log.debug("onBackPressed");
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);

        super.onDestroy();
        Log.debug("onDestroy");
        Extension.mainActivity = null;
        // Only a deliberate close gets here. If no service instance is registered, the whole
        // process ends. Otherwise the service keeps running, and its own onDestroy decides later.
        if (canClose) {
            finish();
            if (Extension.mainService == null) {
                // полностью выходим из приложения в случае его закрытия
                Log.debug("Terminate APP");
                System.exit(1);
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.nav_settings:
                // The webview item is disabled before settings open. The result of isStartActivity
                // becomes the value this method returns.
                WebViewItemStatus(false);
                returnValue = Extension.isStartActivity(this, SettingsActivity.class);
                break;

            case R.id.nav_webview:
                PackageManager manager = getPackageManager();
                // Opens the client app only when its package has a launch intent. The new-task
                // flag starts it in its own task.
                Intent i = manager.getLaunchIntentForPackage("ru.welrozo.kdsproclient");
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                break;

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return returnValue;
    }

    public void onClickStart(View v) {
        // Both buttons stay disabled until the service's "STARTED" broadcast re-enables one. From
        // API 26 a foreground start is required, and createNotification then calls
        // startForeground.
        if (!Extension.isServiceRunning(Extension.mainActivity, MainService.class)) {
            disableBtn();
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                startService((Intent) this.intent);
            } else {
                startForegroundService((Intent) this.intent);
            }
        }
    }

    public final void onClickStop(View v) {
        // The buttons are re-enabled when the service's onDestroy sends "STARTED" false.
        disableBtn();
        stopService((Intent) this.intent);
        this.isStarted = false;
    }

    //Обрабатываем результаты запроса прав
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 comes from checkPermissions. A grant at index 0 re-runs InitPaths, and every
        // entry is logged as granted or refused.
        switch (requestCode) {
            case 1:
                //Проходимся по массиву полученных прав
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //Если текущее обрабатываемое право - наше - инициализируем или каталог
                        if (i == 0)
                            Extension.InitPaths();
                        Log.info(String.format("Permission '%s' was granted", permissions[i]));
                    } else {
                        Log.error(String.format("Permission '%s' wasn't granted", permissions[i]));
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Start is enabled only when stopped, Stop only when started. The webview item follows the
     * same state.
     */
    private void setStarted(boolean started) {
        this.startBtn.setEnabled(!started);
        this.stopBtn.setEnabled(started);
        WebViewItemStatus(started);
    }

    /**
     * Called on the service's "CLOSEAPP" broadcast. It marks the close as deliberate and runs
     * onDestroy directly.
     */
    public void closeApp(){
        canClose = true;
        onDestroy();
    }

    /**
     * The webview item is enabled only when the service is running and the client package has a
     * launch intent. The non-short-circuit & evaluates both. The IP label is null-checked because
     * this can run before or without that view.
     */
    private void WebViewItemStatus(boolean status){
        Menu nav_Menu = navigationView.getMenu();
        PackageManager manager = getPackageManager();
        Intent i = manager.getLaunchIntentForPackage("ru.welrozo.kdsproclient");
        boolean b = status & (i != null);
        nav_Menu.findItem(R.id.nav_webview).setEnabled(b);
        TextView ip = findViewById(R.id.ipTV);
        if(ip != null) ip.setText(""+Extension.getCurrentIP(0));
    }

    private void disableBtn(){
        this.startBtn.setEnabled(false);
        this.stopBtn.setEnabled(false);
    }

    /**
     * Each extra key is checked on its own. MainService sends one key per intent, so normally one
     * branch runs.
     */
    private BroadcastReceiver serviceReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().get("STARTED") != null) {
                Boolean battery = intent.getBooleanExtra("STARTED", false);
                setStarted(battery);
            }
            if (intent.getExtras().get("CLOSEAPP") != null) {
                closeApp();
            }
            if (intent.getExtras().get("DISABLEBTN") != null) {
                disableBtn();
            }
        }
    };
}
