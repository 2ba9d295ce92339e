package core;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import core.helpers.CommonHelper;
import core.helpers.Log;
import core.interfaces.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeoutException;

import org.joda.time.LocalDateTime;

/**
 * RabbitConnectionManager отвечает за подключение, поддержку и восстановление соединения с RabbitMQ
 */
public class RabbitConnectionManager implements Observer {

    // Синглтон экземпляр менеджера
    private static RabbitConnectionManager instance;

    // Массив моделей SQL
    private static core.models.dbsql.base.SQLQuery[] models;

    // Строковые константы класса
    private static final String[] STRINGS;

    // Расшифровка строковых констант при загрузке класса
    static {
        String[] decoded = new String[21];
        setModels(new core.models.dbsql.base.SQLQuery[4]);
        String data = "";
        int limit = 404;
        char size = '\u0004';
        int offset = -1;
        int index = 0;
        decode: while (true) {
            int key = 52;
            int start = offset + 1;
            String chunk = data.substring(start, start + size);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int pos = 0; count > pos; pos++) {
                    char ch = chars[pos];
                    int slot = pos % 7;
                    int mask = 30;
                    if (slot != 0) {
                        if (slot != 1) {
                            if (slot != 2) {
                                if (slot == 3 || slot == 4) {
                                    mask = 15;
                                }
                            } else {
                                mask = 56;
                            }
                        } else {
                            mask = 72;
                        }
                    } else {
                        mask = 1;
                    }
                    chars[pos] = (char) (key ^ mask ^ ch);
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
                    size = '*';
                    data = "";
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
                key = 29;
                start = end + 1;
                chunk = data.substring(start, start + size);
                pass = 0;
            }
        }
    }

    public String getPassword() {
        return CommonHelper.alternateMode ? STRINGS[17] : STRINGS[9];
    }

    // Хост и порт RabbitMQ
    private String host;
    private int port;

    public void disconnect(boolean force) {
        try {
            stopHeartbeat(force);
            consumer = null;

            if (channel != null && channel.isOpen()) {
                channel.close();
            }
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        } catch (IOException | TimeoutException e) {
            e.printStackTrace();
        }
    }

    // Последняя ошибка подключения
    private String lastError = "";
    // Поток для heartbeat соединения
    private Thread heartbeatThread;
    // Флаги для управления состоянием соединения
    private volatile boolean stopping = false;
    private boolean needsReconnect = true;
    private ConnectionFactory factory;
    private Connection connection;
    private Channel channel;
    private RabbitMessageConsumer consumer;
    private RabbitExceptionHandler exceptionHandler;

    /**
     * Проверка, активно ли подключение
     */
    public boolean isConnected() {
        return connection != null && connection.isOpen()
                && channel != null && channel.isOpen();
    }

    /**
     * Получает обновления
     */
    @Override
    public void update(Observable observable, Object data) {
        core.syncsrv.SyncErrorEvent event = (core.syncsrv.SyncErrorEvent) data;
        core.syncsrv.SyncServerConfig config = event.holder.parse(core.syncsrv.SyncServerConfig.class);
        if (event != null && config != null) {
            getInstance().setHost(config.host);
            getInstance().setPort(config.port);
            getInstance().setQueuePrefix(config.guid);
            core.syncsrv.LicenseSyncState.getSysStatus().payload = config.guid;
            core.syncsrv.LicenseSyncState.getLicStatuses().syncNames(config.anchors);

            if (!getInstance().isConnected()) {
                if (!getInstance().connect()) {
                    Log.error(STRINGS[1]);
                }
            }
        }
    }

    // Префикс очереди RabbitMQ
    private String queuePrefix;

    /**
     * Подключение к RabbitMQ
     */
    public boolean connect() {
        try {
            disconnect(false);

            factory.setUsername(getUsername());
            factory.setPassword(getPassword());
            factory.setVirtualHost(getVirtualHost());
            factory.setHost(getHost());
            factory.setPort(getPort());

            connection = factory.newConnection();
            channel = connection.createChannel();
            deleteQueues();

            Map<String, Object> arguments = new HashMap<>();
            arguments.put(STRINGS[14], 100);

            consumer = new RabbitMessageConsumer(channel);
            channel.queueDeclare(getConsumerQueueName(), true, false, true, arguments);
            channel.queueDeclare(getErrorQueueName(), true, false, true, arguments);
            channel.basicConsume(getConsumerQueueName(), true, consumer);
            channel.basicConsume(getErrorQueueName(), true, consumer);

            Log.info(STRINGS[10] + connection.toString());

            startHeartbeat();

            // Сброс состояния ошибки
            lastError = "";
            needsReconnect = false;
            return true;
        } catch (Exception e) {
            needsReconnect = true;

            // Записываем только новые сообщения об ошибках
            if(lastError != null && !lastError.equals(e.getMessage())) {
                Log.error(lastError = e.getMessage());
            }
            return false;
        }
    }

    public String getHost() {
        return host;
    }

    public void setQueuePrefix(String queuePrefix) {
        this.queuePrefix = STRINGS[13] + queuePrefix;
    }

    private void stopHeartbeat(boolean force) {
        if (heartbeatThread != null && force) {
            try {
                Log.debug(STRINGS[12]);
                stopping = true;
                heartbeatThread.interrupt();
                heartbeatThread.join(3000); // подожди 3 секунды
            } catch (Exception e) {
                Log.error(STRINGS[2] + e.getMessage());
            }
        }
    }

    public String getUsername() {
        return CommonHelper.alternateMode ? STRINGS[8] : STRINGS[20];
    }

    private String getVirtualHost() {
        return CommonHelper.alternateMode ? "" : STRINGS[5];
    }

    private void deleteQueues() {
        if (channel != null) {
            try {
                Log.info(STRINGS[16]);

                channel.queueDelete(getConsumerQueueName(), false, false);
                channel.queueDelete(getErrorQueueName(), false, false);
            } catch (Exception e) {
                Log.error(e.getMessage());
            }
        }
    }

    /**
     * Приватный конструктор (Singleton)
     */
    private RabbitConnectionManager() {
        factory = new ConnectionFactory();
        factory.setConnectionTimeout(5000);
        factory.setHandshakeTimeout(5000);
        factory.setRequestedHeartbeat(20);
        factory.setAutomaticRecoveryEnabled(false);
        factory.setTopologyRecoveryEnabled(false);

        exceptionHandler = new RabbitExceptionHandler();
        exceptionHandler.setListener(new Consumer<String>() {
            @Override
            public void accept(String s) {
                needsReconnect = true;
            }
        });

        factory.setExceptionHandler(exceptionHandler);
    }

    /**
     * Запуск heartbeat для периодической проверки соединения и обновления данных
     */
    private void startHeartbeat() {
        try {
            if (heartbeatThread == null) {
                heartbeatThread = new Thread(() -> {
                    core.models.dbsql.base.SQLQuery[] tmpModels = getModels();

                    long lastStopTime = System.currentTimeMillis();
                    long delay = 3000;

                    while (!heartbeatThread.isInterrupted() && !stopping) {

                        // Проверка на необходимость обновления
                        if (System.currentTimeMillis() >= lastStopTime + delay) {
                            getInstance().reconnectIfNeeded();
                            if (getInstance().isConnected()) {
                                if(core.syncsrv.LicenseSyncState.getLicStatus().checkedAt == null ||
                                   core.syncsrv.LicenseSyncState.getLicStatus().checkedAt.isBefore(LocalDateTime.now().minusDays(1))) {
                                    core.syncsrv.LicenseSyncClient.getInstance().sync(null);
                                    core.syncsrv.LicenseSyncState.checkLicense();
                                }
                            }
                            lastStopTime = System.currentTimeMillis();
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            if(tmpModels == null) {
                                break;
                            }
                        }
                    }
                    Log.debug(STRINGS[11]);
                    heartbeatThread = null;
                });
                heartbeatThread.setName(STRINGS[6]);
                Log.debug(STRINGS[15]);
                stopping = false;
                heartbeatThread.start();
            }
        } catch (Exception e) {
            Log.error(STRINGS[3]
                    + e.getMessage());
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void reconnectIfNeeded() {
        core.models.dbsql.base.SQLQuery[] tmpModels = getModels();
        if (isInitialized()) {
            if (!isConnected() && needsReconnect) {
                Log.warn(STRINGS[19]);
                if (!connect()) {
                    Log.warn(STRINGS[18] + lastError);
                    if (tmpModels != null) {
                        return;
                    }
                }
                Log.info(STRINGS[7]);
            }
        }
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isInitialized() {
        return connection != null
                && channel != null;
    }

    public static RabbitConnectionManager getInstance() {
        if (instance == null) {
            instance = new RabbitConnectionManager();
        }
        return instance;
    }

    public String getConsumerQueueName() {
        return queuePrefix + STRINGS[4];
    }

    public int getPort() {
        return port;
    }
    public String getErrorQueueName() {
        return queuePrefix + STRINGS[0];
    }

    public static void setModels(core.models.dbsql.base.SQLQuery[] models) {
        RabbitConnectionManager.models = models;
    }

    public static core.models.dbsql.base.SQLQuery[] getModels() {
        return models;
    }

}
