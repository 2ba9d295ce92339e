/*
 * Receives HTTP requests from the cash system and turns posted XML order snapshots into stored
 * orders. handleHttpRequest sends API paths to ApiCore and checks the auth token for every other
 * path. It hands POST bodies to parseCashFormat, which parses them as Rk7CashFormat and either
 * queues a sync task or calls saveOrder. saveOrder filters the snapshot, then inserts a new Order
 * or merges it into the matching one in References.orders, offering the key to the shared
 * orderKeyQueue. start and ensureInitialized must run before requests are authenticated, and
 * setOrderKeyQueue must run before saveOrder reaches a branch that offers keys.
 */
package core.rk7;

import core.DbManager;
import core.References;
import core.api.ApiCore;
import core.api.ApiQueries;
import core.api.basemodels.BaseList;
import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.helpers.AuthHelper;
import core.helpers.Base64Helper;
import core.helpers.CommonHelper;
import core.helpers.EAppException;
import core.helpers.Log;
import core.helpers.ServerStatus;
import core.models.ApiGUID;
import core.models.Order;
import core.models.OrderKey;
import core.models.OrderLine;
import core.models.OrderLink;
import core.models.dbsql.base.SQLQuery;
import core.models.references.CashGroup;
import core.models.references.CashGroups;
import core.models.references.Unit;
import core.models.settings.AppSettings;
import core.rk7.helpers.RkConnectHelper;
import core.rk7.models.xml.Rk7CashFormat;
import core.syncsrv.LicenseSyncState;
import core.webserver.WebHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;

import org.joda.time.LocalDateTime;

/**
 * One live instance is expected: the constructor registers itself as the value getInstance
 * returns, and later code reaches the handler through that static reference.
 */
public class RkOrderHandler {

    /**
     * Holds the most recently constructed handler; it stays null until the constructor has run
     * once.
     */
    private static RkOrderHandler instance;
    public  DbManager    dbManager;
    public  RkFeedbackWorkers feedbackWorkers;
    /**
     * Its taskQueue receives a sync task when an order-open message arrives and fetchOnOpen is
     * set.
     */
    public  RkSyncThread connector;
    /**
     * Base64 of the login and password joined by the literal in updateAuthToken;
     * AuthHelper.checkAuth compares requests against it, and it stays null until updateAuthToken
     * runs.
     */
    private       String  authToken;
    /**
     * Must stay sorted ascending because saveOrder tests membership with Arrays.binarySearch; for
     * example situation 9 is found and processed, while situation 2 is not found and the snapshot
     * is acknowledged without saving.
     */
    private final int[] situations = {1, 3, 4, 5, 9, 13};
    /**
     * Shared consumer queue of changed order keys, set through setOrderKeyQueue; saveOrder offers
     * copies of keys, never the stored key objects themselves.
     */
    private       Queue<OrderKey> orderKeyQueue;
    /**
     * Set by start and cleared by stop; while false, ensureInitialized reports failure.
     */
    private       boolean enabled;
    /**
     * Set once the auth token has been built; stop clears it so the next ensureInitialized reads
     * the credentials again.
     */
    private       boolean initialized;
    /**
     * Message and path-prefix table built by the static initializer below; entries 8, 10 and 16
     * serve as URL prefixes, the rest as log texts.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        final String[] decoded = new String[17];
        String encoded = "";
        int limit = 314;
        char chunkLength = '\n';
        int index = 0;
        int position = -1;
    decode:
        while (true) {
            // Entries are read as runs whose length is given by the character just before each
            // run; the first segment uses this key value and the second segment the key set
            // further down.
            int key = 73;
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                final char[] charArray = chunk.toCharArray();
                for (int length = charArray.length, i = 0; length > i; ++i) {
                    final char c2 = charArray[i];
                    int c3;
                    switch (i % 7) {
                        case 0:
                            c3 = 12;
                            break;
                        case 1:
                            c3 = 64;
                            break;
                        case 2:
                            c3 = 15;
                            break;
                        case 3:
                            c3 = 70;
                            break;
                        case 4:
                            c3 = 75;
                            break;
                        case 5:
                            c3 = 125;
                            break;
                        default:
                            c3 = 38;
                            break;
                    }
                    // Each character is XORed with both the current segment key and a per-position
                    // value that repeats every seven characters.
                    charArray[i] = (char)(c3 ^ key ^ c2);
                }
                final String value = new String(charArray).intern();
                final int nextIndex = index + 1;
                int next;
                if (pass != 0) {
                    decoded[index] = value;
                    // After each run, the next length character is read at position; once position
                    // reaches limit, the loop switches to the second segment with its own limit,
                    // length and source.
                    position = start + chunkLength;
                    if (position < limit) {
                        chunkLength = encoded.charAt(position);
                        index = nextIndex;
                        break;
                    }
                    limit = 35;
                    index = nextIndex;
                    next = -1;
                    chunkLength = '\u0013';
                    encoded = "";
                }
                else {
                    decoded[index] = value;
                    next = start + chunkLength;
                    // In the second segment, passing the limit ends decoding and publishes the
                    // finished table to strings.
                    if (next >= limit) {
                        strings = decoded;
                        break decode;
                    }
                    chunkLength = encoded.charAt(next);
                    index = nextIndex;
                }
                key = 54;
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * Takes the raw request body and the sender's IP address. A null parse result or an
     * EAppException gives false, which the caller answers with 500. Purchase messages are
     * acknowledged without saving. An order-open message (situation 1) with fetchOnOpen set queues
     * a fetch for the matching cash group and is acknowledged whatever the lookup does. Every
     * other message goes to saveOrder with the state check turned off.
     */
    private boolean parseCashFormat(final String s, final String host) {
        Log.info(s);
        try {
            final Rk7CashFormat rk7CashFormat = XmlHelper.parseXml(Rk7CashFormat.class, s);
            if (rk7CashFormat == null) {
                return false;
            }
            if (rk7CashFormat.purchase == 1) {
                return true;
            }
            if (rk7CashFormat.situation == 1 && CommonHelper.getAppSettings().fetchOnOpen) {
                try {
                    // The cash group is looked up by sender host and server id; when it is not
                    // found, no task is queued.
                    final CashGroup cashGroup = CashGroups.findCashGroup(host, 0, null, null, rk7CashFormat.server.id, feedbackWorkers);
                    if (cashGroup != null) {
                        connector.taskQueue.offer(new RkSyncThread.PendingTask(new RkConnectHelper(cashGroup.user, cashGroup.password, cashGroup.address, cashGroup.port, cashGroup.url)));
                    }
                }
                catch (Exception ex) {
                    // A failed lookup or enqueue is only logged, so the sender still gets true and
                    // a 200.
                    Log.error(RkOrderHandler.strings[7]);
                    ex.printStackTrace();
                }
                return true;
            }
            return this.saveOrder(rk7CashFormat, host, false);
        }
        catch (EAppException ex2) {
            Log.error(ex2.getMessage());
            return false;
        }
    }

    /**
     * Returns false only when the snapshot is rejected: foreign restaurant code, outdated server,
     * failed license check, or an exception. In every other case it returns true, even when
     * nothing is stored. Parameter s is the sender's host address. When checkState is true, a new
     * order is inserted only while its minDisplayNum lies in [newOrder, taken).
     */
    public boolean saveOrder(final Rk7CashFormat rk7CashFormat, final String s, final boolean checkState) {
        final SQLQuery[] array = Rk7QueryService.getDbSqlEntries();
        try {
            rk7CashFormat._rk_kludge_null_station();
            // Accepts the primary restCode or any code in the extra list; for example, with
            // restCode 5 and list {7}, a snapshot with code 7 passes and one with code 6 is
            // rejected.
            if (rk7CashFormat.restCode != CommonHelper.getAppSettings().restCode && !CommonHelper.getAppSettings().getRestCodes().contains((int)rk7CashFormat.restCode)) {
                Log.debug(RkOrderHandler.strings[3] + CommonHelper.getAppSettings().restCode + RkOrderHandler.strings[14] + rk7CashFormat.restCode);
                return false;
            }
            if (ServerStatus.instance.isOutdated()) {
                Log.debug(RkOrderHandler.strings[1]);
                return false;
            }
            if (!LicenseSyncState.checkLicense()) {
                Log.debug(RkOrderHandler.strings[13]);
                return false;
            }
            // A snapshot without a station gets one: the first active unit if there is any,
            // otherwise the first entry of the units map, otherwise code 0 and id 1.
            if (rk7CashFormat.station == null) {
                rk7CashFormat.station = new Rk7CashFormat.Rk7CFBaseType();
                if (References.units != null) {
                    final Unit[] units = References.units.getActiveUnits();
                    boolean found;
                    lookup: {
                        if (units.length > 0) {
                            rk7CashFormat.station.code = units[0].code;
                            rk7CashFormat.station.id = units[0].id;
                            rk7CashFormat.station.name = units[0].name;
                            found = true;
                            if (array != null) {
                                break lookup;
                            }
                        }
                        else {
                            found = false;
                        }
                        // Fallback used when there are no active units: it takes the first entry
                        // of the units map, in that map's iteration order.
                        final Map.Entry<Integer, Unit> entry = References.units.isEmpty() ? null : References.units.entrySet().iterator().next();
                        if (entry != null) {
                            final Unit value = entry.getValue();
                            if (value != null) {
                                rk7CashFormat.station.code = value.code;
                                rk7CashFormat.station.id = value.id;
                                rk7CashFormat.station.name = value.name;
                                found = true;
                            }
                        }
                    }
                    // Neither source gave a unit, so the code 0, id 1, empty-name defaults are
                    // used.
                    if (!found) {
                        rk7CashFormat.station.code = 0;
                        rk7CashFormat.station.id = 1;
                        rk7CashFormat.station.name = "";
                    }
                }
            }
            // Situations outside the sorted list are acknowledged without any processing.
            if (Arrays.binarySearch(this.situations, rk7CashFormat.situation) < 0) {
                return true;
            }
            rk7CashFormat._rk_kludge_postponed_table();
            rk7CashFormat._rk_kludge_delifery_draft();
            // receiving uses local time, while sent uses the reference clock from References.
            rk7CashFormat.receiving = LocalDateTime.now();
            rk7CashFormat.sent = References.getCurrentDateTime();
            if (rk7CashFormat.orderGuid == null) {
                return true;
            }
            // Sessions are put in ascending uni order before later steps walk them.
            if (rk7CashFormat.sessions != null) {
                Collections.sort(rk7CashFormat.sessions, (session, session2) -> Integer.compare(session.uni, session2.uni));
            }
            // Snapshots older than maxOrderAge months are acknowledged and ignored.
            if (rk7CashFormat.isOldOrder(LocalDateTime.now().minusMonths(CommonHelper.getAppSettings().maxOrderAge))) {
                return true;
            }
            if (rk7CashFormat.isCancelled()) {
                rk7CashFormat.applyChangeLog();
            }
            boolean addWaiter = false;
            if (rk7CashFormat.isSavedOrder()) {
                rk7CashFormat.dishesSave();
                addWaiter = true;
            }
            rk7CashFormat._rk_kludge_on_exit_pay_not_finish_him();
            // The non-short-circuit | makes dishesSaveByTransfer run even when dishesSave already
            // ran; the combined flag is passed later to applyUpdate.
            final boolean savedByTransfer = addWaiter | rk7CashFormat.dishesSaveByTransfer();
            // For each changelog item with operation 928, the course of that item's line session
            // is cleared.
            if (rk7CashFormat.isOperationExists(928)) {
                final Iterator<Rk7CashFormat.Rk7CFChangelogItem> iterator = rk7CashFormat.changeLog.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    final Rk7CashFormat.Rk7CFChangelogItem rk7CFChangelogItem = iterator.next();
                    if (rk7CFChangelogItem.operID == 928) {
                        rk7CashFormat.SetSessionCourseToNull(rk7CFChangelogItem.lineGuid);
                    }
                } while (array != null);
            }
            rk7CashFormat.dishesSaveByNoChangeLog();
            rk7CashFormat.dishesSetSaveTimeIfSaved();
            // Without a known cash group for this host and server, the snapshot is acknowledged
            // but not stored.
            final CashGroup cashGroup = CashGroups.findCashGroup(s, 0, null, null, rk7CashFormat.server.id, feedbackWorkers);
            if (cashGroup == null) {
                return true;
            }
            // A new shift number is recorded; a cleanup is flagged only when a shift was already
            // known (a value of 0 or more), so the first shift seen after a negative value just
            // records the number.
            if (cashGroup.shiftNum.get() != rk7CashFormat.shiftNum) {
                final boolean hadShift = cashGroup.shiftNum.get() >= 0;
                CashGroups.updateShiftNum(rk7CashFormat.server.id, rk7CashFormat.shiftNum);
                if (hadShift) {
                    References.orders.setCleanupPending(true);
                }
            }
            // last_use only moves forward: the snapshot time in seconds plus References.timeOffset
            // replaces it only when larger, and is then written to the database.
            if (CommonHelper.LocalDateTimeToSeconds(rk7CashFormat.getDateTime()) + References.timeOffset > cashGroup.last_use) {
                cashGroup.last_use = CommonHelper.LocalDateTimeToSeconds(rk7CashFormat.getDateTime()) + References.timeOffset;
                this.dbManager.updateCashGroupLastUse(cashGroup);
            }
            rk7CashFormat.cashGroupIdent = cashGroup.ident;
            rk7CashFormat.cashGroupID = cashGroup.id;
            Order order = new Order(this.dbManager, rk7CashFormat);
            final Order existingOrder;
            // No stored order has this key, so this is a new order; a snapshot with no order lines
            // is skipped.
            if ((existingOrder = References.orders.get(order.key)) == null) {
                if (order.orderlines.size() <= 0) {
                    return true;
                }
                Log.info(RkOrderHandler.strings[0] + order.key.guid.asGUID());
                order.updateNames();
                // Paid and saved timestamps for a new order are taken from the snapshot time, for
                // the order and for lines one level of sublines deep.
                if (order.isPaid) {
                    order.paidTime = rk7CashFormat.getDateTime();
                }
                for (final OrderLine orderLine : order.orderlines) {
                    if (orderLine.isSaved) {
                        orderLine.savedTime = rk7CashFormat.getDateTime();
                    }
                    for (final OrderLine subLine : orderLine.orderlines) {
                        if (subLine.isSaved) {
                            subLine.savedTime = rk7CashFormat.getDateTime();
                        }
                        subLine.initPortions();
                        if (array == null) {
                            break;
                        }
                    }
                    orderLine.initPortions();
                    if (array == null) {
                        break;
                    }
                }
                order.updateMinDisplayNum();
                order.updateSessionStates();
                // With checkState false the order is always inserted; otherwise it is inserted
                // only when its minimum display state is at least newOrder and below taken.
                if (!checkState || (order.minDisplayNum >= CollectingState.newOrder.getValue() && order.minDisplayNum < CollectingState.taken.getValue())) {
                    order.insertToDatabase();
                    order.saveStations();
                    if (array == null) {
                        order = null;
                    }
                }
                else {
                    order = null;
                }
            }
            else if (order.rkVersion < existingOrder.rkVersion && !rk7CashFormat.isOperationExists(229)) {
                order = null;
            }
            else if (order.rkVersion <= existingOrder.rkVersion && !order.readyTime.isAfter(existingOrder.readyTime) && (!order.readyTime.isEqual(existingOrder.readyTime) || !order.receivingTime.isAfter(existingOrder.receivingTime))) {
                order = null;
            }
            else {
                // Carries the stored table name over in the two cases tested here, so the update
                // keeps it instead of the snapshot's value.
                if (existingOrder.tableName != null) {
                    if (order.tableName != null && existingOrder.tableName.contains("") && !order.tableName.contains("") && existingOrder.tableName.subSequence(0, existingOrder.tableName.indexOf("")).equals(order.tableName)) {
                        order.tableName = existingOrder.tableName;
                    }
                    if ((order.tableName == null || order.tableName.isEmpty()) && rk7CashFormat.orderName != null && rk7CashFormat.orderName.contains("")) {
                        order.tableName = existingOrder.tableName;
                    }
                }
                // Sent time and parking data belong to the stored order and are kept across
                // updates.
                order.sentTime = existingOrder.sentTime;
                order.park_date = existingOrder.park_date;
                order.park_num = existingOrder.park_num;
                // Only differing lines trigger an update, and the update is applied to the stored
                // object; identical lines leave nothing to store.
                if (!existingOrder.hasSameLines(order)) {
                    Log.info(RkOrderHandler.strings[2] + order.key.guid.asGUID());
                    existingOrder.applyUpdate(rk7CashFormat.getDateTime(), order, rk7CashFormat, true, savedByTransfer);
                    existingOrder.updateSessionStates();
                    if (array != null) {
                        order = existingOrder;
                    }
                    else {
                        order = null;
                    }
                }
                else {
                    order = null;
                }
            }
            if (order != null) {
                // Transferred order: if this station has deleted links, the quantity of every live
                // link of the station is taken back from the other order holding that line guid,
                // and each such link is then marked deleted.
                if (rk7CashFormat.isTransferred()) {
                    if (References.guidRecords.findAll(orderLink -> orderLink.stationId == rk7CashFormat.station.id && orderLink.deleted).size() > 0) {
                        final int oid = order.id;
                        References.guidRecords.forEach((guid, orderLink) -> {
                            if (orderLink.stationId == rk7CashFormat.station.id && !orderLink.deleted) {
                                // Searches the other orders, skipping the current one by id, for a
                                // line carrying the link's guid; only the first match is adjusted.
                                final BaseList<Order> matches = References.orders.findAll(candidate -> candidate.id != oid && candidate.orderlines.hasGuid(orderLink.guid));
                                if (matches.size() > 0) {
                                    final Order sourceOrder = References.orders.get(matches.get(0).key);
                                    final OrderLine orderLine = sourceOrder.orderlines.get(line -> orderLink.guid.equals(line.guid));
                                    if (orderLine == null) {
                                        return;
                                    }
                                    // For example, a line of quantity 3 with a link quantity of 1
                                    // drops to 2; with a link quantity of 3 it reaches 0 and is
                                    // marked dropped.
                                    orderLine.quantity -= orderLink.quantity;
                                    orderLine.savedQuantity -= orderLink.quantity;
                                    orderLine.savedTime = rk7CashFormat.getDateTime();
                                    if (orderLine.quantity == 0) {
                                        orderLine.setDroped();
                                    }
                                    orderLine.updateStation();
                                    // The line save runs between startUpdateOrder and
                                    // finishUpdateOrder, and the version bump runs before the
                                    // source order is stored and its key copy queued.
                                    this.dbManager.startUpdateOrder();
                                    orderLine.saveChanges();
                                    sourceOrder.updateMinDisplayNum();
                                    sourceOrder.updateSessionStates();
                                    sourceOrder.bumpVersion();
                                    this.dbManager.finishUpdateOrder();
                                    References.orders.put(sourceOrder.key, sourceOrder);
                                    this.orderKeyQueue.offer(sourceOrder.key.getCopy());
                                    orderLink.deleted = true;
                                }
                            }
                        });
                    }
                    // Second pass: every deleted link of this station is removed from the database
                    // and from guidRecords, including the links the first pass just marked.
                    References.guidRecords.forEach(new BiConsumer<ApiGUID, OrderLink>() {

                        private static final String warning;

                        static {
                            final char[] chars = "".toCharArray();
                            final int length = chars.length;
                            for (int i = 0; length > i; i++) {
                                final char ch = chars[i];
                                final int slot = i % 7;
                                chars[i] = (char)(ch ^ ((slot != 0
                                        ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 114 : 22 : 46 : 33 : 121
                                        : 12 : 85) ^ 0x38));
                            }
                            warning = new String(chars).intern();
                        }

                        @Override
                        public void accept(final ApiGUID apiGUID, final OrderLink orderLink) {
                            // Only links of the snapshot's station that are already flagged
                            // deleted are purged and logged.
                            if (orderLink.stationId == rk7CashFormat.station.id && orderLink.deleted) {
                                RkOrderHandler.this.dbManager.deleteOrderLink(orderLink);
                                References.guidRecords.remove(apiGUID);
                                Log.warn(warning + orderLink.guid.asGUID());
                            }
                        }
                    });
                }
                // The changelog is applied before the lines are merged; mergeLines may return a
                // different Order, and that result is the one stored and queued.
                References.orders.applyChangeLog(rk7CashFormat, order);
                final Order resolved;
                // Line durations are filled only while some session is not yet done.
                if (!(resolved = References.orders.mergeLines(order, this.orderKeyQueue)).allSessionsDone) {
                    resolved.orderlines.fillDurations();
                }
                References.orders.put(resolved.key, resolved);
                this.orderKeyQueue.offer(resolved.key.getCopy());
            }
            return true;
        }
        catch (Exception ex) {
            // Any exception during processing is logged and gives false, so the HTTP caller
            // answers 500.
            Log.error(RkOrderHandler.strings[4], ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Paths are uppercased once and matched by prefix. API paths go to ApiCore without the auth
     * check, and only when the feature code is enabled or the path names the message query. Every
     * other path must pass AuthHelper.checkAuth against authToken before the POST and GET prefixes
     * are tested.
     */
    public void handleHttpRequest(final ChannelHandlerContext channelHandlerContext, final FullHttpRequest fullHttpRequest) {
        final QueryStringDecoder queryStringDecoder = new QueryStringDecoder(fullHttpRequest.uri());
        final SQLQuery[] array = Rk7QueryService.getDbSqlEntries();
        final String upperCase = queryStringDecoder.path().toUpperCase();
        if (this.startsWithIgnoreCase(upperCase, RkOrderHandler.strings[16])) {
            if (CommonHelper.getAppSettings().secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_api_methods) || upperCase.toLowerCase().contains(ApiQueries.QUERY_MESSAGE.toString().toLowerCase())) {
                ApiCore.processApiQuery(channelHandlerContext, fullHttpRequest);
                if (array != null) {
                    return;
                }
            }
            Log.error(RkOrderHandler.strings[15]);
            return;
        }
        // A failed check is logged here; this handler sends no further response for that request.
        if (!AuthHelper.checkAuth(channelHandlerContext, fullHttpRequest, this.authToken)) {
            Log.error(RkOrderHandler.strings[6]);
            return;
        }
        if (fullHttpRequest.method() == HttpMethod.POST) {
            if (this.startsWithIgnoreCase(upperCase, RkOrderHandler.strings[10])) {
                try {
                    if (ServerStatus.instance.isAvailable()) {
                        // The body is read as UTF-8 and the sender is identified by its remote IP.
                        // A true result answers 200 and a false result answers 500.
                        if (this.parseCashFormat(fullHttpRequest.content().toString(CharsetUtil.UTF_8), ((InetSocketAddress)channelHandlerContext.channel().remoteAddress()).getAddress().getHostAddress())) {
                            WebHelper.sendHttpResponseCode(channelHandlerContext, fullHttpRequest, HttpResponseStatus.OK);
                            if (array != null) {
                                return;
                            }
                        }
                        WebHelper.sendHttpResponseCode(channelHandlerContext, fullHttpRequest, HttpResponseStatus.INTERNAL_SERVER_ERROR);
                        if (array != null) {
                            return;
                        }
                    }
                    // When the server is not available, the message is still answered 200 and a
                    // warning is logged, without parsing.
                    WebHelper.sendHttpResponseCode(channelHandlerContext, fullHttpRequest, HttpResponseStatus.OK);
                    Log.warn(RkOrderHandler.strings[11]);
                    return;
                }
                catch (Exception ex) {
                    // Message and exception text are put into the format entry of the string
                    // table; the sender receives 500.
                    Log.error(String.format(RkOrderHandler.strings[9], ex.getMessage(), ex.toString()));
                    ex.printStackTrace();
                    WebHelper.sendHttpResponseCode(channelHandlerContext, fullHttpRequest, HttpResponseStatus.INTERNAL_SERVER_ERROR);
                    return;
                }
            }
        }
        else if (fullHttpRequest.method() == HttpMethod.GET && this.startsWithIgnoreCase(upperCase, RkOrderHandler.strings[8])) {
            WebHelper.sendHttpResponseCode(channelHandlerContext, fullHttpRequest, HttpResponseStatus.FOUND);
            return;
        }
        // Any other method or path that passed authentication answers 500.
        WebHelper.sendHttpResponseCode(channelHandlerContext, fullHttpRequest, HttpResponseStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * Lazily builds the auth token on the first call after start. It returns false while disabled
     * or while settings are not loaded, and a later call tries again.
     */
    public boolean ensureInitialized() {
        if (!this.enabled) {
            return false;
        }
        if (this.initialized) {
            return true;
        }
        final AppSettings appSettings = CommonHelper.getAppSettings();
        if (appSettings != null) {
            this.updateAuthToken(appSettings.credentials.getLogin(), appSettings.credentials.getPassword());
            this.initialized = true;
            return true;
        }
        return false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Only enables the handler; the token is built on the next ensureInitialized call.
     */
    public void start() {
        Log.debug(RkOrderHandler.strings[12]);
        this.enabled = true;
    }

    /**
     * Clearing initialized makes the next ensureInitialized rebuild the token from current
     * credentials.
     */
    public void stop() {
        Log.debug(RkOrderHandler.strings[5]);
        this.enabled = false;
        this.initialized = false;
    }

    /**
     * A code is valid when it has at least 10 characters and, once uppercased, contains the code
     * prefix entry of the string table; a null argument throws.
     */
    public static boolean isValidCode(final String s) {
        return s.length() >= 10 && s.toUpperCase().contains(RkOrderHandler.strings[8]);
    }

    /**
     * The same queue is given to ApiCore, so keys offered by saveOrder are visible to the API
     * side.
     */
    public void setOrderKeyQueue(final Queue<OrderKey> orderKeyQueue) {
        this.orderKeyQueue = orderKeyQueue;
        ApiCore.setQuery(orderKeyQueue);
    }

    public static RkOrderHandler getInstance() {
        return RkOrderHandler.instance;
    }

    /**
     * A null login or password is treated as empty before encoding, so the token is never built
     * from the text "null".
     */
    private void updateAuthToken(final String str, final String str2) {
        String s;
        if (str == null) {
            s = "";
        }
        else {
            s = str;
        }
        String s2;
        if (str2 == null) {
            s2 = "";
        }
        else {
            s2 = str2;
        }
        this.authToken = Base64Helper.encodeString(s + "" + s2);
        this.initialized = true;
    }

    /**
     * Each new handler starts disabled and uninitialized and replaces any earlier instance
     * returned by getInstance.
     */
    public RkOrderHandler() {
        Rk7QueryService.getDbSqlEntries();
        this.enabled = false;
        this.initialized = false;
        RkOrderHandler.instance = this;
        if (SQLQuery.needsEntries()) {
            Rk7QueryService.setDbSqlEntries(new SQLQuery[2]);
        }
    }

    /**
     * Only s2 is uppercased, so callers must pass s already uppercased; for example "ABCD" with
     * "ab" gives true, while an s shorter than s2 returns false before substring could throw.
     */
    private boolean startsWithIgnoreCase(final String s, final String s2) {
        return s.length() >= s2.length() && s.substring(0, s2.length()).equals(s2.toUpperCase());
    }
}
