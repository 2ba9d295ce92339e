/*
 * Extends the RabbitMQ client's default exception handler. Each overridden callback logs its own
 * fixed error text, then passes the exception to the parent implementation. All but the
 * confirm-listener handler also forward the exception message to one listener set through
 * setListener; RabbitConnectionManager installs a listener there that marks the connection for
 * reconnection. The consumer-error path and log() also read and change the static SQLQuery model
 * array kept in RabbitConnectionManager, and the availability flag in SQLQuery.
 */
package core;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.TopologyRecoveryException;
import com.rabbitmq.client.impl.DefaultExceptionHandler;

import core.helpers.Log;

/**
 * Кастомный обработчик ошибок RabbitMQ, который расширяет DefaultExceptionHandler.
 * Позволяет логировать ошибки на разных уровнях и оповещать слушателя об ошибках.
 */
public class RabbitExceptionHandler extends DefaultExceptionHandler {

    // Строковые константы класса
    private static final String[] STRINGS;

    /**
     * Слушатель для обработки ошибок соединения.
     * Вызывается при возникновении любых ошибок.
     */
    private core.interfaces.Consumer<String> listener;

    // Расшифровка строковых констант при загрузке класса
    static {
        // Fills a table of ten strings in two passes over encoded text. Each segment's length is
        // read from the character that comes before it.
        String[] decoded = new String[10];
        String data = "";
        int limit = 253;
        char size = '\u001a';
        int index = 0;
        int offset = -1;
        decode: while (true) {
            int key = 116;
            int start = offset + 1;
            String chunk = data.substring(start, start + size);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                // Each character is XORed with the current key and with a mask picked by pos % 7,
                // so the mask pattern repeats every seven characters.
                for (int pos = 0; count > pos; pos++) {
                    char ch = chars[pos];
                    int slot = pos % 7;
                    chars[pos] = (char) ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 88 : 80 : 18 : 101 : 71 : 108 : 44) ^ key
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
                    limit = 53;
                    index = next;
                    end = -1;
                    size = '\u0017';
                    data = "";
                } else {
                    decoded[index] = value;
                    end = start + size;
                    // This is the only way out of the decode loop, so STRINGS is assigned exactly
                    // once, after every slot has been filled.
                    if (end >= limit) {
                        STRINGS = decoded;
                        break decode;
                    }
                    size = data.charAt(end);
                    index = next;
                }
                // The second pass uses a different key from the first one (116).
                key = 33;
                start = end + 1;
                chunk = data.substring(start, start + size);
                pass = 0;
            }
        }
    }

    /**
     * Обработка ошибок подтверждения публикации.
     * Логируем и вызываем родительский метод.
     */
    @Override
    public void handleConfirmListenerException(Channel channel, Throwable exception) {
        // Unlike the other handlers, this one does not call notifyListener, so a confirm-listener
        // failure alone does not set needsReconnect in RabbitConnectionManager.
        Log.error(STRINGS[2]);
        super.handleConfirmListenerException(channel, exception);
    }

    /**
     * Ошибка при обработке сообщения консьюмером.
     */
    @Override
    public void handleConsumerException(Channel channel, Throwable exception, Consumer consumer, String consumerTag, String methodName) {
        Log.error(STRINGS[8]);

        RabbitConnectionManager.getModels();

        // The parent handler runs before the listener is notified, so the default handling is done
        // by the time a reconnect is requested.
        super.handleConsumerException(channel, exception, consumer, consumerTag, methodName);

        // оповещение слушателя об ошибке
        notifyListener(exception.getMessage());

        // Если модель недоступна — задаём новый массив моделей
        if (!core.models.dbsql.base.SQLQuery.isAvailable()) {
            // The new array is not null. While the array stays non-null, log() leaves the SQLQuery
            // availability flag unchanged.
            RabbitConnectionManager.setModels(new core.models.dbsql.base.SQLQuery[2]);
        }
    }

    @Override
    /**
     * Ошибка при попытке восстановления соединения.
     */
    public void handleConnectionRecoveryException(Connection conn, Throwable exception) {
        Log.error(STRINGS[1]);
        super.handleConnectionRecoveryException(conn, exception);
        // getMessage() can return null. The listener receives the value unchanged, and the one
        // installed by RabbitConnectionManager ignores its argument.
        notifyListener(exception.getMessage());
    }

    @Override
    /**
     * Непредвиденная ошибка на драйвере соединения.
     */
    public void handleUnexpectedConnectionDriverException(Connection conn, Throwable exception) {
        Log.error(STRINGS[6]);
        super.handleUnexpectedConnectionDriverException(conn, exception);

        // оповещение слушателя об ошибке
        notifyListener(exception.getMessage());
    }

    @Override
    /**
     * Ошибка при восстановлении канала.
     */
    public void handleChannelRecoveryException(Channel channel, Throwable exception) {
        Log.error(STRINGS[4]);
        super.handleChannelRecoveryException(channel, exception);
        notifyListener(exception.getMessage());
    }

    @Override
    /**
     * Ошибка обработки возвратных сообщений.
     */
    public void handleReturnListenerException(Channel channel, Throwable exception) {
        Log.error(STRINGS[9]);
        super.handleReturnListenerException(channel, exception);
        notifyListener(exception.getMessage());
    }

    @Override
    /**
     * Общая обработка исключений с логированием всех сообщений в один формат.
     */
    protected void log(String message, Throwable t) {
        // The array is read on entry, so the toggle at the end depends on its state before this
        // call.
        core.models.dbsql.base.SQLQuery[] tmpModels = RabbitConnectionManager.getModels();

        Log.error(STRINGS[7] + message);
        // The parent receives the prefixed text, while the listener below receives the raw
        // message.
        super.log(STRINGS[0] + message, t);

        // оповещение слушателя об ошибке
        notifyListener(message);

        // Переключаем состояние доступности
        if (tmpModels == null)
        {
            // The flag flips on every call while the array is null. For example, two log calls in
            // a row bring it back to its starting value.
            core.models.dbsql.base.SQLQuery.setAvailable(!core.models.dbsql.base.SQLQuery.isAvailable());
        }
    }

    /**
     * Установка слушателя для обработки событий ошибок.
     */
    public void setListener(core.interfaces.Consumer<String> listener) {
        // Only one listener is kept, so a later call replaces the earlier one. Passing null turns
        // off notifications through the check in notifyListener.
        this.listener = listener;
    }

    /**
     * Обработка исключений восстановления топологии.
     */
    @Override
    public void handleTopologyRecoveryException(Connection conn, Channel channel, TopologyRecoveryException exception) {
        Log.error(STRINGS[3]);
        super.handleTopologyRecoveryException(conn, channel, exception);
        notifyListener(exception.getMessage());
    }

    /**
     * Обработка исключений блокировки соединения.
     */
    @Override
    public void handleBlockedListenerException(Connection connection, Throwable exception) {
        Log.error(STRINGS[5]);
        super.handleBlockedListenerException(connection, exception);
        notifyListener(exception.getMessage());
    }

    /**
     * Вспомогательный метод для оповещения слушателя.
     */
    private void notifyListener(String message) {
        // If no listener has been set, errors are only logged and passed to the parent handler.
        if (listener != null) {
            listener.accept(message);
        }
    }
}
