package core.models;

import com.google.gson.Gson;
import core.References;
import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.enums.NotifyEvent;
import core.helpers.CategoryListBuilder;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.NotifyConfig;
import core.helpers.QueryBroadcaster;
import core.models.references.Station;
import core.models.settings.DisplaySettings;
import core.models.settings.MainSettings;
import core.utils.StringUtils;
import core.webserver.CommandEnvelope;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.ArrayUtils;
import org.joda.time.LocalDateTime;

public class Session extends Thread {
	private static final String[] strings;

	private final AtomicInteger counter;
	public Station station;

	public boolean notifyOnEvent(NotifyEvent event) {
		Log.debug(strings[32] + guid.toString() + strings[74] + station.name + ":" + getSlotId());

		DisplaySettings settings = station.settings.get(getSlotId()).displaySettings;
		// Each event is tied to one display flag, and events without one are never shown.
		boolean visible = switch (event) {
            case NEW_ORDER -> settings.showPrice;
            case ORDER_PAID -> settings.showTax;
            case ORDER_DELETED -> settings.showDiscount;
            default -> false;
        };

		if(!visible) return false;
		sendStateMessage(new NotifyConfig(event, settings));
		return true;
	}

	private void checkAndUpdate() {
		if(processOrders()) {
			Log.info(strings[46]);
			// EQ clients take doContextUpdate, and all others take doContextUpdate2.
			if(!isEQClient())
				doContextUpdate2();
			else
				doContextUpdate();
		}
	}

	public void lockWrite() {
		stateLock.writeLock().lock();
	}

	public CategoryList buildOrderIdsResult() {
		return new CategoryListBuilder().build(ArrayUtils.toList(getSettings().layoutSettings.orderIds.toArray(new Integer[0])));
	}

	@Override
	public int hashCode() {
		return Objects.hash(guid);
	}

	public void doContextUpdate2() {
		closing = true;
		flushIfIdle();
	}

	// with open set only the context is stored, otherwise the data is sent over the stored context
	private synchronized void sendMessage(boolean open, ChannelHandlerContext ctx, CommandEnvelope data) {
		if(open) {
			channelContext = ctx;
			return;
		}
		// Send failures are swallowed, and nothing is sent while no context is stored.
		// Synchronized keeps a context swap from racing a write.
		try {
			if(channelContext != null)
				channelContext.channel().writeAndFlush(new TextWebSocketFrame(gson.toJson(data)));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Id 0 is always allowed.
	 */
	public boolean checkLimit(int id, int forId) {
		if(id == 0)
			return true;

		return settings.isAllowed(getSettings(), forId, id);
	}

	/**
	 * Polls every 50 ms while the session is running and gives up after maxOrders seconds. With
	 * maxOrders 5 that is 5000 ms, or 100 polls. It returns at once if the session is not running.
	 */
	public void waitUntilRunning() throws InterruptedException {
		int count = 0;
		if(isRunning()) do {
			if(count >= maxOrders * 1000) return; //break on timeout
			count += 50;
			if(isRunning()) sleep(50);
		} while (isRunning());
	}

	/**
	 * Compares the lists by key, ignoring order. A key found with a different dataVersion counts
	 * as missing. Two null lists are equal, and one null list is not.
	 */
	private boolean sameOrders(List<Order> list, List<Order> list2) {
		if (list == null && list2 == null)
			return true;
		if ((list == null) != (list2 == null))
			return false;
		if (list.size() != list2.size())
			return false;

		for (int i = 0; i < list.size(); i++) {
			boolean hasItem = false;
			for (int i2 = 0; i2<list2.size(); i2++)
				if (list2.get(i2).key.equals(list.get(i).key)) {
					if (list.get(i).dataVersion != list2.get(i2).dataVersion)
						break;
					hasItem = true;
					break;
				}
			if (!hasItem)
				return false;
		}
		return true;
	}

	public boolean isRunning() {
		return running;
	}

	private long timestamp;
	/**
	 * Turns true once maxOrders seconds have passed since the last touch. With maxOrders 30 and a
	 * touch at second 1000, it becomes true at 1030.
	 */
	boolean isExpired() {
		long nowTime = CommonHelper.LocalDateTimeToSeconds(LocalDateTime.now());
		// an unset or future timestamp restarts the interval
		if(timestamp == 0 || timestamp > nowTime) {
			timestamp = nowTime;
			return false;
		}

		return nowTime - timestamp >= maxOrders;
	}

	private boolean running, pending, closing;
	private final AccessRules settings;
	private final ReentrantReadWriteLock stateLock;
	public final ReentrantLock lock;
	private final boolean[] flags;
	public ApiGUID guid;

	@Override
	public boolean equals(Object o) {
		// Identity is the guid alone, matching hashCode.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Session session = (Session) o;
		return Objects.equals(guid, session.guid);
	}

	/**
	 * Returns null after logging when the slot has no settings, such as an out-of-range slot id or
	 * a null settings list.
	 */
	public MainSettings getSettings() {
		try {
			return station.settings.get(getSlotId());
		} catch (Exception e) {
			Log.error(strings[1] + e.getMessage() + strings[63] + getSlotId() + strings[40] + (station.settings == null ? strings[76] : station.settings.size()));
			return null;
		}
	}

	/**
	 * Any one rule is enough: the line is removed, at or past the done state, still uncollected
	 * while collecting is enabled, or a tracked stream past its stream done state.
	 */
	private boolean shouldRefresh(OrderLine state, MainSettings settings) {
		if(state.isRemoved(getSettings())) return true;
		if(state.kdsState >= settings.serviceSettings.doneState.getValue()) return true;
		if(settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting) &&
				settings.serviceSettings.stateEnabled.get(CollectingState.collecting) &&
				state.kdsState < CollectingState.collected.getValue() &&
				!state.collecting) return true;

		return this.settings.sixthIds.contains(state.streamIdent) && state.kdsState >= settings.serviceSettings.streamDoneState.getValue();
	}

	public void unlockRead() {
		stateLock.readLock().unlock();
	}

	/**
	 * An empty set passes; otherwise every id must be allowed.
	 */
	public boolean checkAll(Set<Integer> ident, int forId) {
		if(ident.size() == 0) return true;
		for (Integer i : ident)
			if (!settings.isAllowed(getSettings(), forId, i))
				return false;
		return true;
	}

	private Order findOrder(List<Order> set, OrderKey key) {
		for (int i = 0; i < set.size(); i++) {
			Order order = set.get(i);
			if (order.key.equals(key))
				return order;
		}
		return null;
	}

	/**
	 * Renews the expiry timestamp and stamps token and time on the live station before returning
	 * the copy. Only the copy's settings are prepared for export.
	 */
	public Object copyStation() {
		if (station == null)
			return null;
		touch();
		station.token = ApiGUID.createFrom(guid);
		Station result = new Station();
		result.copyFrom(station);
        result.token = station.token;
		station.time = References.getCurrentTimeSeconds();
		result.time = station.time;
		if (result.settings != null)
			for (int i = 0; i < result.settings.size(); i++)
				result.settings.get(i).prepareForExport();
		return result;
	}

	public void lockRead() {
		stateLock.readLock().lock();
	}

	public boolean trySend(ItemQuantityInfo data) {
		try {
			new QueryBroadcaster().sendToAll(data.ident, data.quantity, data.toRest);
			return true;
		} catch (Exception e) {
			Log.error(e.getMessage());
			return false;
		}
	}

	public final ApiOrderCache cache;
	ChannelHandlerContext getChannelContext() {
		return channelContext;
	}

	public boolean isEQClient() {
		return station.eqClient;
	}

	public void reset() {
		cache.clear();
		cache.refresh();
	}

	public void waitSafely() {
		try {
			waitUntilRunning();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public int getSlotId() {
		return counter.get();
	}

	private ChannelHandlerContext channelContext;

	void setChannel(ChannelHandlerContext context) {
		sendMessage(true, context, null);
	}


	private class Flag {
		public boolean changed = false;

		public Flag() {
		}
	}

	private final int maxOrders;

	public void updateState(int state) {
		currentState.addSorted(state);
	}

	public boolean sendEvent(AppSettingsEnums.TextSource source, String message) {
		// Null or empty messages are not sent.
		if(StringUtils.isNullOrEmpty(message)) return false;
		sendStateMessage(new NotifyConfig(source, message));
		return true;
	}

	public void touch() {
		timestamp = CommonHelper.LocalDateTimeToSeconds(LocalDateTime.now());
	}

	private IdPool currentState;
	private final Map<OrderKey, Order> ordersByKey;
	private final OrderList orders;

    public Order getOrder(OrderKey orderKey) {
        return ordersByKey.get(orderKey);
    }

	void closeChannel() {
		// Close failures, including having no stored context, are ignored.
		try {
			channelContext.close();
		} catch (Exception e) {
		}
	}

	private Gson gson;
}
