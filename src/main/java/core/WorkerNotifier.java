package core;

import core.helpers.Log;
import core.models.dbsql.base.SQLQuery;

/**
 * WorkerNotifier — класс для отправки данных воркерам синхронизации.
 */
public class WorkerNotifier {
    // Ссылки на двух воркеров (потоков), отвечающих за асинхронную обработку очередей
    private static SyncWorker primaryWorker;
    private static SyncWorker secondaryWorker;

    // Массив строк для внутреннего использования
    private static final String[] STRINGS;

    // Расшифровка строковых констант при загрузке класса
    static {
        String[] decoded = new String[4];
        String data = "";
        int limit = 16;
        int index = 0;
        int offset = -1;
        char size = '\u0006';
        decode: while (true) {
            int key = 18;
            int start = offset + 1;
            String chunk = data.substring(start, start + size);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int count = chars.length;
                for (int pos = 0; count > pos; pos++) {
                    char ch = chars[pos];
                    int slot = pos % 7;
                    chars[pos] = (char) (ch ^ ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 37 : 64 : 111 : 76 : 122 : 17 : 48) ^ key));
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
                    limit = 14;
                    data = "";
                    index = next;
                    end = -1;
                    size = '\u0006';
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
                key = 11;
                start = end + 1;
                chunk = data.substring(start, start + size);
                pass = 0;
            }
        }
    }

    /**
     * Конструктор: создаёт и запускает два воркера
     */
    public WorkerNotifier() {
        if (primaryWorker == null || !primaryWorker.isAlive()) {
            primaryWorker = new SyncWorker(1);
            primaryWorker.start();
        }
        if (secondaryWorker == null || !secondaryWorker.isAlive()) {
            secondaryWorker = new SyncWorker(2);
            secondaryWorker.start();
        }
    }

    /**
     * Останавливает обоих воркеров, прерывая их выполнение.
     */
    public void stopWorkers() {
        try {
            if (primaryWorker != null && !primaryWorker.isInterrupted()) {
                primaryWorker.interrupt();
            }
            if (secondaryWorker != null && !secondaryWorker.isInterrupted()) {
                secondaryWorker.interrupt();
            }
        } catch (Exception e) {
            Log.error(STRINGS[1] + e.getMessage());
        }
    }

    /**
     * Отправляет сообщение в очередь конкретного воркера по его индексу.
     *
     * @param workerIndex индекс воркера (1 = primary, 2 = secondary)
     * @param msgType тип сообщения
     * @param solutionType тип решения
     * @param taskId идентификатор задачи
     */
    public void send(int workerIndex, String msgType, int solutionType, int taskId) {
        int[] tmpFlags = SyncWorker.getFlags();
        String flag = formatUrl(msgType, solutionType, taskId);

        dispatch: {
            if (workerIndex == 1) {
                primaryWorker.enqueue(flag);
                if (tmpFlags != null) {
                    break dispatch;
                }
            }
            if (workerIndex == 2) {
                secondaryWorker.enqueue(flag);
            }
        }
        if (SQLQuery.isBusy()) {
            SyncWorker.setFlags(new int[4]);
        }
    }

    /**
     * Шаблон URL, в который постепенно подставляются значения параметров.
     */
    private String urlTemplate;

    /**
     * Формирует строку с параметрами для отправки
     */
    private String formatUrl(String msgType, int solutionType, int taskId) {
        return urlTemplate.replace(STRINGS[0], msgType.toLowerCase())
                .replace(STRINGS[3], String.valueOf(solutionType))
                .replace(STRINGS[2], String.valueOf(taskId))
                .replace("", "")
                .replace("", "");
    }

    /**
     * Устанавливает шаблон для последующего заполнения данными
     *
     * @param template строка-шаблон с плейсхолдерами
     * @return экземпляр текущего WorkerNotifier (fluent)
     */
    public WorkerNotifier setUrlTemplate(String template) {
        this.urlTemplate = template;
        return this;
    }
}
