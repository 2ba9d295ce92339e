package core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.helpers.Log;
import core.interfaces.SyncDocConsumer;
import core.rk7.HttpClient;
import core.rk7.helpers.ConnectionInfo;
import core.syncsrv.sync2.SyncResponse;
import core.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Класс для отправки HTTP-запросов с сериализацией данных
 * и асинхронным обратным вызовом.
 */
public class HttpSender {

    // Строковые константы класса
    private static final String[] STRINGS;

    // Клиент для выполнения HTTP-запросов
    private final HttpClient client;

    // Ссылка на последний ответ от сервера
    private SyncResponse<Integer> response;

    // Полезная нагрузка, которая будет сериализована в JSON
    private String payload;

    /**
     * Колбэк для обработки статуса ответа
     */
    private SyncDocConsumer<Integer> callback = response -> {
        int[] tmpFlags = SyncWorker.getFlags();
        if (response.data != 200) {
            Log.debug(STRINGS[1]);
            if (tmpFlags != null) {
                // Ничего не делаем, просто прерываем цепочку
                return;
            }
        }
        Log.debug(STRINGS[0]);
    };

    // Статус код последнего запроса
    private int statusCode;

    // Был ли успешен запрос
    private boolean success;

    // URL, на который осуществляется запрос
    private String url;

    // Расшифровка строковых констант при загрузке класса
    static {
        String[] decoded = new String[5];
        String data = "";
        int limit = 45;
        char size = '\n';
        int offset = -1;
        int index = 0;
        decode: while (true) {
            int key = 119;
            int start = offset + 1;
            String chunk = data.substring(start, start + size);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int pos = 0; count > pos; pos++) {
                    char ch = chars[pos];
                    int slot = pos % 7;
                    chars[pos] = (char) ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 11 : 63 : 38 : 108 : 81 : 51 : 12) ^ key
                            ^ ch);
                }
                String value = new String(chars).intern();
                int next = index + 1;
                int end;
                if (pass != 0) {
                    decoded[index] = value;
                    offset = start + size;
                    if (offset < limit) {
                        size = data.charAt(offset);
                        index = next;
                        break;
                    }
                    limit = 19;
                    data = "";
                    size = '\u0005';
                    index = next;
                    end = -1;
                } else {
                    decoded[index] = value;
                    end = start + size;
                    if (end >= limit) {
                        STRINGS = decoded;
                        break decode;
                    }
                    size = data.charAt(end);
                    index = next;
                }
                key = 116;
                start = end + 1;
                chunk = data.substring(start, start + size);
                pass = 0;
            }
        }
    }

    /**
     * Возвращает последний полученный ответ
     */
    private SyncResponse<Integer> getResponse() {
        return response;
    }

    /**
     * Выполняет запрос и вызывает переданный колбэк при получении ответа
     */
    private void handleResponse(String payload, SyncDocConsumer<Integer> callback) {
        performRequest(payload);
        SyncResponse<Integer> tmpResponse = getResponse();
        if (callback != null) {
            callback.accept(tmpResponse);
        }
    }

    /**
     * Извлекает статус код из ответа, пытаясь распарсить число.
     * В случае ошибки возвращает код 599 или 502.
     */
    private int parseStatusCode(String body) {
        int[] tmpFlags = SyncWorker.getFlags();
        int i = 200;
        try {
            Matcher matcher = Pattern.compile(STRINGS[3])
                    .matcher(body);
            if (matcher.find()) {
                i = Integer.parseInt(matcher.group());
            }
        } catch (Exception ex) {
            if (StringUtils.isNullOrEmpty(body)) {
                i = 599;
                if (tmpFlags != null) {
                    return i;
                }
            }
            i = 502;
        }
        return i;
    }

    /**
     * Выполняет запрос асинхронно в отдельном потоке
     */
    private void sendAsync(String payload, SyncDocConsumer<Integer> callback) {
        new Thread(() -> handleResponse(payload, callback)).start();
    }

    /**
     * Основная точка входа: отправляет полезную нагрузку,
     * синхронно или асинхронно
     */
    public void send(boolean async) {
        int[] tmpFlags = SyncWorker.getFlags();
        String serialized = serializePayload();
        if (async) {
            sendInternal(serialized, null);
            if (tmpFlags != null) {
                return;
            }
        }
        handleResponse(serialized, null);
    }

    /**
     * Создает и отправляет HTTP-запрос собранными настройками
     */
    private void performRequest(String payload) {
        ConnectionInfo connection = new ConnectionInfo();
        connection.url = url;
        connection.scheme = "";
        connection.path = "";

        Log.debug(STRINGS[2] + connection.url);

        client.execute(connection, payload, resp -> {
            this.response = resp;
            success = resp.hasError();
            Log.debug(STRINGS[4] + this.response.body);
            resp.data = parseStatusCode(this.response.body);
            onResponse(resp);
        }, HttpClient.SendMode.GET);
    }

    /**
     * Устанавливает пользовательский колбэк на окончание запроса
     */
    public void setCallback(SyncDocConsumer<Integer> callback) {
        this.callback = callback;
    }

    /**
     * Сохраняет полученный статус код и вызывает стандартный колбэк
     */
    private void onResponse(SyncResponse<Integer> resp) {
        statusCode = resp.data;
        if (callback != null) {
            callback.accept(resp);
        }
    }

    /**
     * Внутренний метод отправки в зависимости от флага режима
     */
    private void sendInternal(String payload, SyncDocConsumer<Integer> callback) {
        sendAsync(payload, callback);
    }

    /**
     * Сериализует полезную нагрузку в JSON-строку
     */
    private String serializePayload() {
        String result = "";
        if (!StringUtils.isNullOrEmpty(payload)) {
            Gson gson = new GsonBuilder().create();
            try {
                result = gson.toJson(payload);
            } catch (Exception ex) {
                Log.error(ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Конструктор, создаёт HTTP-клиент
     */
    public HttpSender() {
        client = new HttpClient();
    }

    /**
     * Возвращает последний полученный код статуса
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Устанавливает URL для запроса
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
