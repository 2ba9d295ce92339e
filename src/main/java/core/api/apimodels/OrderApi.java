/*
 * Accepts a JSON array of food orders by POST, converts them into the in-memory order model, and
 * merges each one into the order store and the database. Each converted Order is matched by its
 * extraGUID to its source FoodOrder and to any order already held in References.orders. Waiter,
 * category, type, cash group, unit, menu and modifier details are filled from the References
 * directories. The request state then decides the action: insert a new order, drop an existing
 * one, or apply line-by-line add, change and drop updates. Touched orders have a copy of their key
 * offered to the ApiCore order queue. All database work runs between startUpdateOrder and
 * finishUpdateOrder, and the reply lists ids and guids per order and per line.
 */
package core.api.apimodels;

import core.References;
import core.api.ApiCore;
import core.api.ClassConverter;
import core.api.FoodDbManager;
import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.models.BaseEnums;
import core.api.models.core.orders.FoodOrder;
import core.api.models.core.orders.FoodOrderLine;
import core.api.models.core.orders.FoodOrderModifier;
import core.api.models.core.orders.FoodOrderModifiers;
import core.api.models.core.orders.FoodOrders;
import core.api.response.BaseResponseApi;
import core.api.response.BaseResponseListApi;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.enums.CashGroupProtocol;
import core.helpers.Log;
import core.models.Order;
import core.models.OrderKey;
import core.models.OrderLine;
import core.models.OrderLineList;
import core.models.OrderList;
import core.models.OrderModifier;
import core.models.references.CashGroup;
import core.models.references.Employee;
import core.models.references.MenuItem;
import core.models.references.Modifier;
import core.models.references.OrderCategory;
import core.models.references.OrderType;
import core.models.references.Unit;
import core.utils.StringUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import java.util.ArrayList;

import javax.ws.rs.POST;
import javax.ws.rs.Path;

/**
 * Exposes the order-taking endpoint; onPost dispatches set-order queries to processQuery, while
 * onGet answers nothing.
 */
@Path("/ordertaker/api")
public class OrderApi extends BaseApiModel<OrderApi> {

    /**
     * No GET query is handled by this model; the caller always receives null.
     */
    @Override
    public ResponseApiClass onGet(RequestContext context) {
        return null;
    }

    /**
     * Only QUERY_SET_ORDER is dispatched; any other query falls out of the switch and returns the
     * empty response created first.
     */
    @Override
    public ResponseApiClass onPost(RequestContext context) {
        // Default result kept for queries the switch does not match, so the caller never gets null
        // from POST.
        ResponseApiClass rac = new ResponseApiClass();
        switch (context.getApiQuery()) {
            case QUERY_SET_ORDER:
                // The raw request body text goes to processQuery unchanged; parsing and error
                // reporting happen there.
                rac = processQuery(context.getContentText());
                break;
        }
        return rac;
    }

    /**
     * Обработка сообщения запроса
     */

    @Operation(tags = {"Functions"},
            responses = {
                    @ApiResponse(description = "Ответ", content = @Content(mediaType = "application/json",
                            schema = @Schema(name = "JSON", type = "string"))),
            },
            requestBody = @RequestBody(content = @Content(mediaType = "application/json",
                    schema = @Schema(implementation = FoodOrders.class),
                    examples = @ExampleObject(
                            "[\n" +
                                    "  {\n" +
                                    "    \"guid\": \"{00237E49-3A2A-4A46-A6A4-51F7E5A84187}\",\n" +
                                    "    \"state\": \"add\",\n" +
                                    "    \"sessionGUID\": \"{0650C651-CE16-4960-9999-AF7A93726809}\",\n" +
                                    "    \"orderlines\": [\n" +
                                    "      {\n" +
                                    "        \"dishGUID\": \"{7FACFF75-869A-43FA-B866-09188CC396AA}\",\n" +
                                    "        \"name\": \"Капучино\",\n" +
                                    "        \"start_session\": \"24.04.2020 12:53:59\",\n" +
                                    "        \"quantity\": 1000,\n" +
                                    "        \"modifiers\": [\n" +
                                    "          {\n" +
                                    "            \"guid\": \"{ED9F8CC0-579E-433D-90DC-0033A29F1A9C}\",\n" +
                                    "            \"quantity\": 1000\n" +
                                    "          }\n" +
                                    "        ]\n" +
                                    "      },\n" +
                                    "      {\n" +
                                    "        \"sessionSeqNum\": 2,\n" +
                                    "        \"unitGUID\": \"{7BD44D64-2BBB-4163-9153-F88E6B68C9FF}\",\n" +
                                    "        \"dishGUID\": \"{469AFE29-D122-4FFA-BD8D-964B5A17704D}\",\n" +
                                    "        \"name\": \"Латте\",\n" +
                                    "        \"course_ident\": 1003968,\n" +
                                    "        \"ready_to_course\": \"24.04.2020 12:52:45\",\n" +
                                    "        \"start_session\": \"24.04.2020 12:53:59\",\n" +
                                    "        \"isReadyTimeSetted\": true,\n" +
                                    "        \"quantity\": 1000,\n" +
                                    "        \"oldQuantity\": 1000,\n" +
                                    "        \"savedQuantity\": 1000,\n" +
                                    "        \"oldSavedQuantity\": 1000,\n" +
                                    "        \"savedTime\": \"24.04.2020 12:54:46\",\n" +
                                    "        \"streamCode\": 5,\n" +
                                    "        \"isSaved\": true,\n" +
                                    "        \"streamName\": \"Бар\",\n" +
                                    "        \"color\": 0,\n" +
                                    "        \"bkColor\": 12632256,\n" +
                                    "        \"sentLong\": 0,\n" +
                                    "        \"_cookMins\": 0,\n" +
                                    "        \"state\": 0,\n" +
                                    "        \"stateChanger\": \"Кухня\",\n" +
                                    "        \"dataVersion\": 10,\n" +
                                    "        \"code\": 81,\n" +
                                    "        \"orderlines\": [],\n" +
                                    "        \"modifiers\": [\n" +
                                    "        ],\n" +
                                    "        \"isPostponed\": false\n" +
                                    "      },\n" +
                                    "      {\n" +
                                    "        \"sessionSeqNum\": 2,\n" +
                                    "        \"dishGUID\": \"{50394134-1A54-474D-8794-913FC0FC2082}\",\n" +
                                    "        \"unitGUID\": \"{7BD44D64-2BBB-4163-9153-F88E6B68C9FF}\",\n" +
                                    "        \"name\": \"Гляссе\",\n" +
                                    "        \"course_ident\": 1003968,\n" +
                                    "        \"ready_to_course\": \"24.04.2020 12:52:45\",\n" +
                                    "        \"start_session\": \"24.04.2020 12:53:59\",\n" +
                                    "        \"isReadyTimeSetted\": true,\n" +
                                    "        \"quantity\": 1000,\n" +
                                    "        \"savedTime\": \"24.04.2020 12:54:46\",\n" +
                                    "        \"streamCode\": 5,\n" +
                                    "        \"isSaved\": true,\n" +
                                    "        \"streamName\": \"Бар\",\n" +
                                    "        \"isPostponed\": true\n" +
                                    "      },\n" +
                                    "      {\n" +
                                    "        \"dishGUID\": \"{69B2BCA6-3AB5-40B1-B008-9A98908A467B}\",\n" +
                                    "        \"name\": \"Горячий шоколад\",\n" +
                                    "        \"start_session\": \"24.04.2020 12:53:59\",\n" +
                                    "        \"isReadyTimeSetted\": true,\n" +
                                    "        \"quantity\": 1000\n" +
                                    "      },\n" +
                                    "      {\n" +
                                    "        \"dishGUID\": \"{BFC590DA-ADF0-4F0E-B9BF-5ABEE2F7F2C5}\",\n" +
                                    "        \"name\": \"Эспрессо\",\n" +
                                    "        \"start_session\": \"24.04.2020 12:53:59\",\n" +
                                    "        \"quantity\": 1000\n" +
                                    "      }\n" +
                                    "    ]\n" +
                                    "  }\n" +
                                    "]"
                    )

            )),
            summary = "Добавить список заказов в базу",
            operationId = "#",
            parameters = {@Parameter(hidden = true)}
    )
    @POST
    @Path("/orders")
    public ResponseApiClass processQuery(String message) {
        // Declared outside the try so the finally block can read it; it stays false when parsing
        // throws before startUpdateOrder, so finishUpdateOrder runs only after a successful start.
        boolean useTransaction = false;
        try {
            // The whole incoming JSON is logged before parsing, so malformed input is still
            // visible in the debug log.
            Log.debug("Order API message:\n" + message);
            // парсим список и заказы на входе
            FoodOrders api = parseQuery(message, FoodOrders.class);

            // типовые процедуры обработки заказов, открываем транзакцию обновления
            useTransaction = FoodDbManager.foodDbManager.getDbManager().startUpdateOrder();

            // преобразуем все к модели БД
            api.fillRequired();
            // rOrder and rLine are reused for every order and line, and each is reassigned before
            // it is added to a response list.
            BaseResponseApi rOrder;
            BaseResponseApi rLine;
            // Collects one entry per order that reaches a response: an error entry, an inserted
            // order, a dropped order, or a changed order.
            BaseResponseListApi responseApi = new BaseResponseListApi();
            // Conversion runs after fillRequired, so the converted orders carry the filled
            // defaults; the parsed api object is kept to read raw fields such as state and
            // reference GUIDs by extraGUID.
            OrderList list = new ClassConverter().convert(api, OrderList.class);
            for (Order newOrder : list) {
                // Each converted order gets the shared db manager, a key and the EXTERNAL protocol
                // before any lookup or insert uses them.
                newOrder.dbManager = FoodDbManager.foodDbManager.getDbManager();
                // The key built from extraGUID is used both to find an existing order in
                // References.orders and as the map key when a new order is stored.
                newOrder.key = new OrderKey(newOrder.extraGUID);
                newOrder.protocol = CashGroupProtocol.EXTERNAL;
                // проверяем наличие заказа и весь справочник
                Order o = References.orders.get(newOrder.key);
                // apiOrder is the source record for this converted order; when it is null no
                // directory data is filled and the order later ends as an unknown-state error.
                FoodOrder apiOrder = api.get(newOrder.extraGUID);
                if (apiOrder != null) {
                    // Every directory lookup is optional: a GUID missing from References leaves
                    // the converted fields untouched instead of failing the order.
                    CashGroup cg = References.cashGroups.get(apiOrder.cashGroupGUID);
                    if (cg != null) {
                        newOrder.cashgroup_id = cg.id;
                        newOrder.cashgroup_ident = cg.ident;
                    }
                    // Both the waiter name and ident are taken from the employee directory, so
                    // isOrderChanged later compares against directory values rather than request
                    // text.
                    Employee em = References.employees.get(apiOrder.waiterGUID);
                    if (em != null) {
                        newOrder.waiterName = em.name;
                        newOrder.waiterIdent = em.ident;
                    }
                    OrderCategory ct = References.orderCategories.get(apiOrder.categoryGUID);
                    if (ct != null) {
                        newOrder.categoryName = ct.name;
                        newOrder.categoryAltName = ct.altName;
                        newOrder.categoryIdent = ct.ident;
                    }
                    OrderType ot = References.orderTypes.get(apiOrder.orderTypeGUID);
                    if (ot != null) {
                        newOrder.typeName = ot.name;
                        newOrder.typeIdent = ot.ident;
                        newOrder.typeAltName = ot.altName;
                    }
                    // The order-level unit is only the id from the units directory; each line may
                    // override it with its own unitGUID further down.
                    Unit u = References.units.get(apiOrder.unitGUID);
                    if (u != null) {
                        newOrder.unit = u.id;
                    }
                    // Each line from getAllLines is matched to its source line by guid; a line
                    // with no match keeps whatever the converter produced.
                    if (newOrder.orderlines != null)
                        for (OrderLine ol : newOrder.orderlines.getAllLines()) {
                            FoodOrderLine apiLine = apiOrder.orderlines.get(ol.guid);
                            if (apiLine != null) {
                                ol.sessionGuid = apiLine.sessionGUID;
                                // Modifiers are rebuilt from the request so that only modifiers
                                // known to References.modifiers survive; for two sent modifiers
                                // with one unknown GUID, the line ends with one.
                                ol.modifiers.clear();
                                for (FoodOrderModifier fm : apiLine.modifiers) {
                                    Modifier m = References.modifiers.get(fm.guid);
                                    OrderModifier om = new OrderModifier();
                                    if (m != null) {
                                        om.guid = m.guid;
                                        om.ident = m.ident;
                                        om.quantity = fm.quantity;
                                        om.extraFill();
                                    }
                                    // om.guid is set only when the directory lookup succeeded, so
                                    // this test is what drops unknown modifiers.
                                    if (om.guid != null)
                                        ol.modifiers.add(om);
                                }
                                // The order-level variable u is reused; a line without a known
                                // unitGUID keeps its converted unit.
                                u = References.units.get(apiLine.unitGUID);
                                if (u != null) {
                                    ol.unit = u.id;
                                }
                                // When the dish is found in the menu, the line name and ident come
                                // from the menu, not from the request's name field.
                                MenuItem mi = References.menu.get(apiLine.dishGUID);
                                if (mi != null) {
                                    ol.name = mi.name;
                                    ol.ident = mi.ident;
                                }
                            }
                        }
                }
                // The sent time is set on every converted order, including ones later rejected or
                // left unanswered.
                newOrder.setSentTime();

                // определяем состояние заказа
                BaseEnums.FoodOrderState isSet = apiOrder != null ? apiOrder.state : null;
                // A null state, from a missing apiOrder or a request without state, yields an
                // error entry and skips the order. An add for an order already stored, or a change
                // or drop for an unknown order, matches no branch below and adds no response
                // entry.
                if (isSet == null) {
                    responseApi.add(new BaseResponseApi(newOrder.extraGUID, "Unknown order state"));
                    continue;

                } else if (isSet == BaseEnums.FoodOrderState.add && o == null) {
                    // пустой заказ, добавим его в базу
                    /*===== Добавление заказа ========*/
                    // добавляем все в БД !!!
                    newOrder.insertToDatabase();
                    // подготовка ответа
                    rOrder = new BaseResponseApi(newOrder.id, newOrder.extraGUID);
                    // The response pairs newOrder.id and each line's id with their guids, read
                    // after insertToDatabase has run.
                    OrderLineList allLines = newOrder.orderlines.getAllLines();
                    rOrder.inner = new BaseResponseListApi();
                    for (OrderLine nl : allLines) {
                        rLine = new BaseResponseApi(nl.id, nl.guid);
                        rOrder.inner.add(rLine);
                    }
                    responseApi.add(rOrder);
                    // собственнo добавление в оперативную память
                    References.orders.put(newOrder.key, newOrder);
                    // The queue receives getCopy of the key, not the key object stored as the map
                    // entry just above.
                    ApiCore.getOrderQueue().offer(newOrder.key.getCopy());

                } else if (o != null) {
                    // Inside the existing-order branch only drop and change are handled; an add
                    // state for a stored order does nothing here.
                    if (isSet == BaseEnums.FoodOrderState.drop) {
                        // Удаление заказа только когда его статус - дроп
                        o.setDroped();
                        FoodDbManager.foodDbManager.dropOrder(o);
                        ApiCore.getOrderQueue().offer(o.key.getCopy());
                        // A dropped order is reported with its id negated, so id 42 comes back as
                        // -42 next to its guid.
                        responseApi.add(new BaseResponseApi(-o.id, o.key.guid));

                    } else if (isSet == BaseEnums.FoodOrderState.change) {
                        /*====== Изменение заказа ===========*/
                        boolean isChanged = false;
                        // подготовка ответа
                        rOrder = new BaseResponseApi(o.id, o.key.guid);
                        rOrder.inner = new BaseResponseListApi();

                        // анализ обьекта (заказ до и после)
                        isChanged |= isOrderChanged(newOrder, o);

                        // анализ строк до и после
                        boolean isSomeChanged;
                        // getAllStates supplies the set of line states that drives the switch;
                        // each state runs once over the lines carrying it.
                        ArrayList<BaseEnums.FoodOrderState> states = apiOrder.getAllStates();

                        // Line processing is skipped when there are no states or the only state is
                        // none. For example [none] skips, while [add] or [none, add] are
                        // processed.
                        if (states != null && states.size() > 0 &&
                                (states.size() != 1 || !states.contains(BaseEnums.FoodOrderState.none))) {
                            for (BaseEnums.FoodOrderState orderState : states) {
                                // A null state is mapped to none so the switch never sees null.
                                switch (orderState != null ? orderState : BaseEnums.FoodOrderState.none) {
                                    case add:  // добавление строк, если их еще нет
                                        // For add, each request line with that state is either new
                                        // to the stored order or an existing line whose new
                                        // modifiers are being added.
                                        for (FoodOrderLine ol : apiOrder.orderlines.getLinesByState(orderState)) {
                                            OrderLine nl = o.orderlines.getByGUID(ol.guid);
                                            rLine = null;
                                            if (nl != null) {
                                                // строка уже есть, передана для смены состава модификаторов
                                                FoodOrderModifiers lfm = ol.modifiers.getLinesByState(orderState);
                                                // An existing line sent with no add-state modifiers
                                                // is a duplicate add and is answered with an error
                                                // entry instead of being changed.
                                                if (lfm.size() == 0) {
                                                    rLine = new BaseResponseApi(nl.guid, "Cannot add line, same order exists.");
                                                } else {
                                                    // Only modifiers missing from the stored line by
                                                    // guid and present in References.modifiers are
                                                    // inserted. Each one bumps the line dataVersion and
                                                    // is reported with om.id read after its insert.
                                                    rLine = new BaseResponseApi(nl.id, nl.guid);
                                                    rLine.inner = new BaseResponseListApi();
                                                    // анализ модификаторов, которых нет
                                                    for (FoodOrderModifier fm : lfm) {
                                                        OrderModifier nm = nl.modifiers.getByGUID(fm.guid);
                                                        if (nm == null) {
                                                            Modifier m = References.modifiers.get(fm.guid);
                                                            if (m != null) {
                                                                OrderModifier om = new ClassConverter().convert(fm, OrderModifier.class);
                                                                om.ident = m.ident;
                                                                nl.modifiers.add(om);
                                                                nl.dataVersion++;
                                                                o.dbManager.updateOrderModifier(nl.id, om, true);
                                                                nl.extraFillWithModi();
                                                                BaseResponseApi rm = new BaseResponseApi(om.id, om.guid);
                                                                rLine.inner.add(rm);
                                                                isChanged = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A line not yet in the stored order is converted,
                                                // given its ident and extra fields, added to memory,
                                                // then inserted. Its modifiers follow with nl.id, so
                                                // the line write must come first.
                                                nl = new ClassConverter().convert(ol, OrderLine.class);
                                                if (nl != null) {
                                                    nl.setIdent();
                                                    nl.extraFill();
                                                    o.orderlines.add(nl);
                                                    // в БД !!!!!
                                                    o.dbManager.updateOrderLine(o.id, nl, true);
                                                    rLine = new BaseResponseApi(nl.id, nl.guid);
                                                    rLine.inner = new BaseResponseListApi();
                                                    for (OrderModifier om : nl.modifiers) {
                                                        om.setIdent();
                                                        om.extraFill();
                                                        // в БД !!!!!
                                                        o.dbManager.updateOrderModifier(nl.id, om, true);
                                                        BaseResponseApi rm = new BaseResponseApi(om.id, om.guid);
                                                        rLine.inner.add(rm);
                                                    }
                                                    isChanged = true;
                                                } else {
                                                    // A failed conversion is answered with an error
                                                    // entry for that request line, and the stored order
                                                    // is left unchanged.
                                                    rLine = new BaseResponseApi(ol.guid, "Cannot add line, convert error");
                                                }
                                            }
                                            // rLine is assigned on every path above, so each
                                            // add-state request line yields exactly one entry
                                            // under the order.
                                            rOrder.inner.add(rLine);
                                        }
                                        break;

                                    // isSomeChanged is reset once per state, not per line; after
                                    // the first changed line, each later matched line is also
                                    // rewritten and bumps o.dataVersion.
                                    case change: // изменение совпадающих строк и их баланс с учетом подстрок и модификаторов
                                        // признак изменений, общий для всех строк этого состояния
                                        isSomeChanged = false;
                                        // Request lines whose guid is not in the stored order are
                                        // ignored by the change case.
                                        for (FoodOrderLine ol : apiOrder.orderlines.getLinesByState(orderState)) {
                                            OrderLine nl = o.orderlines.getByGUID(ol.guid);
                                            if (nl != null) {
                                                rLine = new BaseResponseApi(nl.id, nl.guid);
                                                rLine.inner = new BaseResponseListApi();
                                                // проверка на фиксированные изменения в строке
                                                if (isLineChanged(ol, nl)) isSomeChanged = true;

                                                // анализ подстрок до и после
                                                if (ol.orderlines.size() != nl.orderlines.size()) {
                                                    // When the sub-line counts differ, only add-state
                                                    // sub-lines missing from nl are inserted. For
                                                    // example, 2 stored and 3 sent inserts the new one
                                                    // along with its modifiers and nested sub-lines.
                                                    for (FoodOrderLine fl : ol.orderlines) {
                                                        if (fl.state != BaseEnums.FoodOrderState.add) continue;
                                                        OrderLine fnl = nl.orderlines.getByGUID(fl.guid);
                                                        if (fnl == null) {
                                                            // собственно добавление подстроки !!!!
                                                            fnl = new ClassConverter().convert(fl, OrderLine.class);
                                                            if (fnl != null) {
                                                                fnl.setIdent();
                                                                fnl.extraFill();
                                                                // The sub-line is written first, then its modifiers
                                                                // with its id, then its nested lines recursively,
                                                                // and only then attached in memory.
                                                                FoodDbManager.foodDbManager.getDbManager().updateOrderLine(o.id, fnl, true);
                                                                updateModifs(fnl, true);
                                                                updateLines(o.id, fnl, true);
                                                                // в память !!!
                                                                nl.orderlines.add(fnl);
                                                                isSomeChanged = true;
                                                            } else {
                                                                rLine.inner.add(new BaseResponseApi(nl.guid, "Cannot add line, convert error"));
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // When the counts match, add-state sub-lines are
                                                    // skipped, so drop and change sub-lines are applied
                                                    // only if the request keeps the sub-line count
                                                    // equal.
                                                    for (FoodOrderLine fl : ol.orderlines) {
                                                        if (fl.state == BaseEnums.FoodOrderState.add) continue;
                                                        OrderLine fnl = nl.orderlines.getByGUID(fl.guid);
                                                        if (fnl == null) continue;
                                                        // изменение передано???
                                                        if (fl.state == BaseEnums.FoodOrderState.drop) {
                                                            // A dropped sub-line is marked in memory and written
                                                            // with insert false, so the row is kept and updated.
                                                            fnl.setDroped();
                                                            // в БД !!!
                                                            FoodDbManager.foodDbManager.getDbManager().updateOrderLine(o.id, fnl, false);
                                                            isSomeChanged = true;
                                                        } else if (fl.state == BaseEnums.FoodOrderState.change &&
                                                                isLineChanged(fl, fnl)) {
                                                            isSomeChanged = true;
                                                        }
                                                    }
                                                }
                                                // анализ модификаторов, необходимых для добавления
                                                if (ol.modifiers.size() != nl.modifiers.size()) {
                                                    // Modifiers are compared only when the counts
                                                    // differ; guids missing from nl are converted and
                                                    // inserted with no References.modifiers check,
                                                    // unlike the add case.
                                                    for (FoodOrderModifier fm : ol.modifiers) {
                                                        OrderModifier om = nl.modifiers.getByGUID(fm.guid);
                                                        if (om == null) {
                                                            om = new ClassConverter().convert(fm, OrderModifier.class);
                                                            if (om != null) {
                                                                nl.modifiers.add(om);
                                                                updateModif(nl.id, om, true);
                                                                isSomeChanged = true;
                                                            }
                                                        }
                                                    }
                                                }
                                                // обновление строки в базе, если были изменения !!!
                                                if (isSomeChanged) {
                                                    // Both the line and the order get a dataVersion bump
                                                    // and are written with insert false, so every later
                                                    // step sees the raised versions.
                                                    nl.dataVersion++;
                                                    FoodDbManager.foodDbManager.getDbManager().updateOrderLine(o.id, nl, false);
                                                    o.dataVersion++;
                                                    FoodDbManager.foodDbManager.getDbManager().updateOrder(o, false);
                                                    isChanged = true;
                                                }
                                            }
                                        }
                                        break;

                                    case drop: // удаление строк, если они есть
                                        // Drop marks each matched stored line as dropped and
                                        // updates it in place; guids not found are ignored
                                        // silently.
                                        for (FoodOrderLine ol : apiOrder.orderlines.getLinesByState(orderState)) {
                                            OrderLine nl = o.orderlines.getByGUID(ol.guid);
                                            if (nl != null) {
                                                nl.setDroped();
                                                // в БД !!!
                                                o.dbManager.updateOrderLine(o.id, nl, false);
                                                isChanged = true;
                                            }
                                        }
                                        break;

                                    // Lines in state none carry nothing to apply and are skipped.
                                    case none:  // неизвестные параметры !!!
                                        break;
                                }
                            }
                        }

                        // Header changes and changed lines of every case set isChanged, which
                        // queues the order.
                        if (isChanged) {
                            // With an open transaction the order gets one more dataVersion bump
                            // and a write. After a changed line this raises it twice, for example
                            // from 10 to 11 in the change case and then to 12 here.
                            if (useTransaction) {
                                o.dataVersion++;
                                FoodDbManager.foodDbManager.getDbManager().updateOrder(o, false);
                            }
                            // в оболочку !!!
                            ApiCore.getOrderQueue().offer(o.key.getCopy());
                        }
                        // The changed-order entry is added even when nothing changed, so every
                        // change request for a stored order gets a reply.
                        responseApi.add(rOrder);
                    }
                }
            }

            // Orders handled before any exception are returned together as one list response.
            return new ResponseApiClass(responseApi);


        } catch (Exception ex) {
            // Any exception aborts the remaining orders and turns the whole reply into an error
            // ServiceData. Its text is the exception class name and message, giving "...: null"
            // when the message is null.
            Log.error("setOrders >> " + ex.getMessage(), ex);
            return new ResponseApiClass(new ServiceData(true, ex.getClass().getName() + ": " + ex.getMessage()));

        } finally {
            // закроем транзакцию, если открывали
            if (useTransaction) FoodDbManager.foodDbManager.getDbManager().finishUpdateOrder();
        }
    }

    /**
     * сравнение заказов, с переносом изменённых полей в текущий заказ
     *
     * @param n - новый заказ
     * @param o - текущий заказ в хранилище
     * @return  признак измененения
     */
    private boolean isOrderChanged(Order n, Order o) {
        // простой анализ данных
        boolean r = false;

        // Payment is only ever raised, never cleared, and only on orders not yet dropped. A stored
        // unpaid order becomes paid with the request's paidTime when the request says paid.
        if (!o.isDroped) {
            // если все же оплачен - его нужно закрыть
            if ((!o.isPaid && n.isPaid)) {
                o.isPaid = true;
                o.paidTime = n.paidTime;
                r = true;
            }
        }

        // tableName is compared through StringUtils.stringEquals, as the fields below are.
        if (!StringUtils.stringEquals(o.tableName, n.tableName)) {
            // The table name is copied whenever it differs, even to an empty or null value from
            // the request.
            o.tableName = n.tableName;
            r = true;
        }
        // !! если меняется официант - меняется и его имя
        if (o.waiterIdent != n.waiterIdent) {
            // The waiter name is copied only when the ident changes, so a new name with the same
            // ident is not applied.
            o.waiterIdent = n.waiterIdent;
            o.waiterName = n.waiterName;
            r = true;
        }

        // park_date travels with park_num; a changed date alone, with the same park number, is not
        // copied.
        if (!StringUtils.stringEquals(o.park_num, n.park_num)) {
            o.park_num = n.park_num;
            o.park_date = n.park_date;
            r = true;
        }
        if (!StringUtils.stringEquals(o.guest_labels, n.guest_labels)) {
            o.guest_labels = n.guest_labels;
            r = true;
        }
        // Any price difference replaces the stored price and marks the order changed.
        if (o.price != n.price) {
            o.price = n.price;
            r = true;
        }

        // True if at least one field was copied into the stored order; the caller then queues it
        // and, with a transaction, writes it.
        return r;
    }

    /**
     * Сравнение строк, внесенные изменения
     *
     * @param fl - новая строка
     * @param nl - текущая строка
     * @return признак измененения
     */
    private boolean isLineChanged(FoodOrderLine fl, OrderLine nl) {
        // Compares and copies only quantity and course into the stored line; other request line
        // fields are not applied here.
        boolean r = false;
        // сохраняем старое значение количества
        if (fl.quantity != nl.quantity) {
            // The previous quantity is kept before overwriting, so a change from 1000 to 2000
            // leaves oldQuantity 1000 and quantity 2000.
            nl.oldQuantity = nl.quantity;
            nl.quantity = fl.quantity;
            r = true;
        }
        // курс на строке изменился, сбрасываем признак отложенности
        if (fl.course_ident != nl.course_ident) {
            nl.course_ident = fl.course_ident;
            // A course change also resets the postponed flag through reSetIsPostponed_kludge, so
            // the line no longer stays postponed.
            nl.reSetIsPostponed_kludge();
            r = true;
        }
        return r;
    }

    /*
     * Для добавления массива строк к строке
     */
    private void updateLines(int order_id, OrderLine l, boolean insert) {
        // Walks the sub-line tree depth first. Each sub-line gets its ident and extra fields, is
        // written, then its modifiers are written with its id, then its own sub-lines; the insert
        // flag passes unchanged to every level.
        for (OrderLine ll : l.orderlines) {
            ll.setIdent();
            ll.extraFill();
            FoodDbManager.foodDbManager.getDbManager().updateOrderLine(order_id, ll, insert);
            updateModifs(ll, insert);
            updateLines(order_id, ll, insert);
        }
    }

    /**
     * Every modifier is written against l.id, so the line must already have been written before
     * this call.
     */
    private void updateModifs(OrderLine l, boolean insert) {
        for (OrderModifier m : l.modifiers)
            updateModif(l.id, m, insert);
    }

    /**
     * The ident and extra fields are set before the write, so the stored modifier row includes
     * them; line_id ties the modifier to its order line.
     */
    private void updateModif(int line_id, OrderModifier m, boolean insert) {
        m.setIdent();
        m.extraFill();
        FoodDbManager.foodDbManager.getDbManager().updateOrderModifier(line_id, m, insert);
    }
}
