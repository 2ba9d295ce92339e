package core.syncsrv;

import core.References;
import core.enums.ReturnCodes;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.ServerStatus;
import core.models.settings.AppSettings;
import core.models.settings.WebSettings;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

/**
 * Settings of the server: reads the web settings (address and port) from the settings file,
 * restarts the web server when they change, and applies the settings that the sync server sends
 * (the default observer of SyncEventDispatcher, found by its class simple name).
 */
public class SettingsHelper implements Observer {

    /**
     * Reads the web settings from the settings file. Gives empty settings when the file is missing
     * or cannot be read, never null.
     */
    public static WebSettings readWebSettings() {
        WebSettings settings = null;
        try (Reader reader = new InputStreamReader(
                new FileInputStream(CommonHelper.ConfigPath + CommonHelper.fileConfig), StandardCharsets.UTF_8)) {
            settings = CommonHelper.createGsonBuilder(false).create().fromJson(reader, WebSettings.class);
        } catch (Exception e) {
            Log.error(e.getMessage());
        }
        return settings != null ? settings : new WebSettings();
    }

    /**
     * Reads the web settings again; when they differ from the ones in use, takes them and asks Core
     * to restart the web server.
     */
    public static void refresh() {
        WebSettings settings = readWebSettings();
        if (!settings.sameAs(CommonHelper.webSettings)) {
            CommonHelper.webSettings = settings;
            References.coreQueue.offer(ReturnCodes.WEB_RESTART);
        }
    }

    /**
     * Applies the settings of an answer to the Settings command.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (!(arg instanceof SyncErrorEvent))
            return;
        SyncErrorEvent event = (SyncErrorEvent) arg;
        if (event.command != SyncCommand.Settings || event.holder == null || !event.holder.hasContent())
            return;
        AppSettings settings = event.holder.parse(AppSettings.class);
        if (settings == null)
            return;
        CommonHelper.setAppSettings(settings);
        ServerStatus.instance.applySettings(settings);
    }
}
