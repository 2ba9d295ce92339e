/*
 * Holds a command name with a send time and the current server status, and serializes it to
 * pretty-printed JSON that keeps null fields.
 */
package core.helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import core.References;

/**
 * Сообщение с командой и данными о системе
 */
public class CommandMessage {
    /**
     * Static, so it is shared by all messages and not one of the serialized fields.
     */
    final transient static Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

    @SerializedName("SystemStatus")
    public ServerStatus systemStatus;

    @SerializedName("time")
    public long time = References.getCurrentTimeSeconds();

    @SerializedName("command")
    public String command;

    public CommandMessage(String command) {
        this.command = command;
    }

    /**
     * Создать JSON с наполнением данными о системе
     */
    public String toJson() {
        // Points at the shared ServerStatus instance and refreshes it in place, so each call
        // serializes a fresh snapshot that other holders of that instance also see.
        systemStatus = ServerStatus.instance;
        systemStatus.refresh();
        return gson.toJson(this, CommandMessage.class);
    }
}
