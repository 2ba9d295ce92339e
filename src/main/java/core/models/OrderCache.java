/*
 * Maps order keys to OrderVersionKey values stamped with the generation in which they were stored,
 * over the OrderList given to the constructor. refresh loads that list into the map.
 * getFreshOrders returns the source orders whose stored generation is at least the current one.
 * nextGeneration advances the counter, so entries stored earlier stop counting as fresh unless
 * they are stored again. An optional inner cache, previous, records orders removed through replace
 * and is purged of past generations by nextGeneration.
 */
package core.models;

import core.helpers.Log;
import core.models.dbsql.base.SQLQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OrderCache extends java.util.HashMap<OrderKey, OrderVersionKey> {
	private OrderList orders;

	private OrderCache previous;
	/**
	 * The generation number stamped onto each OrderVersionKey stored here; it starts at 0 and
	 * clear resets it.
	 */
	private int generation = 0;
	/**
	 * Reset to false by both nextGeneration and clear.
	 */
	public boolean dirty = false;

	private static SQLQuery[] flags;
	private static final String[] strings;

	// decodes the log message table
	static {
		String[] decoded = new String[9];
		setFlags(new SQLQuery[3]);
		String encoded = "";
		int limit = 196;
		int index = 0;
		int offset = -1;
		char length = '\u001d';
		outer: while (true) {
			int key = 107;
			int start = offset + 1;
			String chunk = encoded.substring(start, start + length);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int count = chars.length;
				for (int pos = 0; count > pos; pos++) {
					char ch = chars[pos];
					int slot = pos % 7;
					int mask = 76;
					if (slot != 0) {
						if (slot != 1) {
							if (slot != 2) {
								if (slot != 3 && slot != 4) {
									mask = slot != 5 ? 110 : 103;
								}
							} else {
								mask = 32;
							}
						} else {
							mask = 47;
						}
					} else {
						mask = 43;
					}
					chars[pos] = (char) (ch ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				int next = index + 1;
				int end;
				if (pass != 0) {
					decoded[index] = value;
					offset = start + length;
					if (offset < limit) {
						length = encoded.charAt(offset);
						index = next;
						break;
					}
					limit = 48;
					encoded = "";
					index = next;
					end = -1;
					length = '\u001d';
				} else {
					decoded[index] = value;
					end = start + length;
					if (end >= limit) {
						strings = decoded;
						break outer;
					}
					length = encoded.charAt(end);
					index = next;
				}
				key = 93;
				start = end + 1;
				chunk = encoded.substring(start, start + length);
				pass = 0;
			}
		}
	}

	public static void setFlags(SQLQuery[] setFlags) {
		flags = setFlags;
	}

	public static SQLQuery[] getFlags() {
		return flags;
	}

	/**
	 * Removes the order from this map. When markPrevious is set and previous exists, the order is
	 * stored in previous with the current generation, where getGuids reports it until the next
	 * nextGeneration removes it.
	 */
	public void replace(Order item, boolean markPrevious) {
		this.remove(item.key);

		if (markPrevious && previous != null) {
			previous.put(item.key, new OrderVersionKey(item, generation));
		}
	}

	/**
	 * An entry already present is overwritten only when its version key differs from the new one.
	 */
	public void addOrder(Order order) {
		SQLQuery[] f = getFlags();

		OrderVersionKey key = new OrderVersionKey(order, generation);
		if (containsKey(order.key)) {
			if (!get(order.key).equals(key)) {
				put(key.getKey(), key);
			}

			if (f != null) {
				return;
			}
		}

		put(key.getKey(), key);
	}

	/**
	 * Purges entries from previous whose slot is at or below the current generation before
	 * incrementing it. For example, at generation 2, slots 0 to 2 are removed and generation
	 * becomes 3.
	 */
	public void nextGeneration() {
		if (previous != null) {
			previous.entrySet().removeIf(object -> {
				return object.getValue().getSlot() <= generation;
			});
		}

		generation++;
		dirty = false;
	}

	private void addOrders(OrderList orders) {
		SQLQuery[] f = getFlags();

		for (Order orderItem : orders) {
			// add to main list
			OrderKey key = orderItem.key;
			put(key, new OrderVersionKey(orderItem, generation));

			if (f == null) {
				break;

			}
		}
	}

	/**
	 * Always returns a new OrderList, which is empty when the source list is null.
	 */
	public OrderList getFreshOrders() {
        SQLQuery[] f = getFlags();

        String[] s = strings;

        Log.debug(s[6]);
        Log.debug(s[5]);
		OrderList currentOrders = getSourceOrders();
        Log.debug(s[3]);

		List<Order> orders = null;
		if (currentOrders != null) {
            Log.debug(s[0]);
			orders = currentOrders.stream().filter(object -> {
                OrderKey key = object.key;

                // find in cache
                OrderVersionKey verKey = this.get(key);

                // An order missing from the map is not fresh. For example, at generation 3 a key
                // stored at slot 3 is kept and one stored at slot 2 is dropped.
                return verKey != null && verKey.getSlot() >= generation;
            }).collect(Collectors.toList());
            Log.debug(s[2]);
		}

		OrderList orderList = new OrderList();

        Log.debug(s[4]);

        if (orders != null) {
			orderList.addAll(orders);
		}

        Log.debug(s[7]);

		if (f == null) {
			SQLQuery.setActive(!SQLQuery.isBusy());
		}

		return orderList;
	}

	private void refreshOrders(OrderList orders) {
        SQLQuery[] f = getFlags();

		for (Order orderItem : orders) {
			// add to main list
			OrderKey key = orderItem.key;

			OrderVersionKey existingItem;
			OrderVersionKey newKey = new OrderVersionKey(orderItem, generation);

			if (containsKey(key)) {
				// get item
                existingItem = this.get(key);

				if (!(existingItem.equals(newKey))) {
                    put(newKey.getKey(), newKey);
                }

				if (f == null) {

					put(newKey.getKey(), newKey);
				}
			} else {
				put(newKey.getKey(), newKey);
			}

			if (f == null) {

				break;
			}
		}
	}

	/**
	 * Does nothing when the source list is null. An empty map takes the full-load path through
	 * addOrders, and a non-empty one goes through refreshOrders.
	 */
	public void refresh() {
		SQLQuery[] f = getFlags();

        Log.debug(strings[1]);
		OrderList orders = getSourceOrders();
		if (orders == null) {
			return;
		}

		if (size() == 0) {
			// full list
			addOrders(orders);
			if (f == null) {

				refreshOrders(orders);
			}
		} else {
			// partial
			refreshOrders(orders);
		}
        Log.debug(strings[8]);
	}

	/**
	 * The inner cache is built with useFresh false, so it has no previous of its own and the
	 * nesting stays one level deep. Both caches share the same order list.
	 */
	public OrderCache(boolean useFresh, OrderList orders) {
		if (useFresh) {
			previous = new OrderCache(false, orders);
		}

		this.orders = orders;
	}

	/**
	 * Reports GUIDs only from previous, and returns an empty array when there is no previous
	 * cache.
	 */
	public ApiGUID[] getGuids() {
		ArrayList<ApiGUID> guids = new ArrayList<>();
		// list cache
		SQLQuery[] f = getFlags();

		if (previous != null) {
			for (OrderVersionKey key : previous.values()) {
				guids.add(key.getKey().guid);

				if (f == null) {
					break;
				}
			}
		}

		return guids.toArray(new ApiGUID[0]);
	}

	private OrderList getSourceOrders() {
		return orders;
	}

	/**
	 * Also resets generation to 0 and empties previous, so a cleared cache starts over like a new
	 * one on the same source list.
	 */
	@Override
    public void clear() {
		super.clear();
		generation = 0;

		if (previous != null) {
			previous.clear();
		}

		dirty = false;
	}
}
