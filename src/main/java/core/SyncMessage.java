package core;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Сообщение синхронизации.
 */
public class SyncMessage {
    // Текущий токен
    private static String token;

    // Тип запроса: определяет действие, которое необходимо выполнить
    @SerializedName("requestType")
    public RequestType requestType;

    // Полезная нагрузка сообщения (задаётся как JsonElement)
    @SerializedName("data")
    public JsonElement data;

    /**
     * Получить токен
     */
    public static String getToken() {
        return token;
    }

    /**
     * Установить токен
     */
    public static void setToken(String token) {
        SyncMessage.token = token;
    }

    /**
     * Статический блок, выполняющийся при первой загрузке класса.
     * Сбрасывает токен, если он был установлен ранее.
     */
    static {
        if (getToken() != null) {
            setToken("");
        }
    }
}
