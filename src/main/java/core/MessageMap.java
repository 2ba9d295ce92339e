package core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Таблица соответствия типов RequestType и соответствующих им SyncMessage
 */
public class MessageMap extends ConcurrentHashMap<RequestType, SyncMessage> {}
