/*
 * Routes each API request to a model class chosen by its query, builds a fresh instance of that
 * class by reflection, and sends the model's reply back as JSON. The query-to-model table is
 * filled once in the static block and only read afterwards. The order queue is a static slot:
 * setQuery stores it and getOrderQueue hands it out, returning null until setQuery has run.
 */
package core.api;

import core.api.apimodels.CashGroupsApi;
import core.api.apimodels.ClassificationsApi;
import core.api.apimodels.FoodPointApi;
import core.api.apimodels.MenuApi;
import core.api.apimodels.MessageApi;
import core.api.apimodels.ModifiersApi;
import core.api.apimodels.OrderApi;
import core.api.apimodels.OrderCategoriesApi;
import core.api.apimodels.OrderCoursesApi;
import core.api.apimodels.OrderTypesApi;
import core.api.apimodels.PersonnelApi;
import core.api.apimodels.PrinterPurosesApi;
import core.api.apimodels.RefInfoApi;
import core.api.apimodels.RolesApi;
import core.api.apimodels.TablesApi;
import core.api.apimodels.UnitsApi;
import core.api.basemodels.BaseApiModel;
import core.api.response.ResponseApiClass;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.models.OrderKey;
import core.webserver.WebHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.util.EnumMap;
import java.util.Map;
import java.util.Queue;

/**
 * Serves the REST API under /ordertaker/api: picks the model of the query, runs it on the request
 * and writes its reply as JSON. Order changes made through the API go to the order queue, which
 * the order dispatcher reads.
 */
public final class ApiCore {

    /**
     * Several queries can share one model; QUERY_FOOD_POINT and QUERY_ACTIVE_POINT both map to
     * FoodPointApi. A query with no entry here gets the 404 reply.
     */
    private static final Map<ApiQueries, Class<? extends BaseApiModel>> models = new EnumMap<>(ApiQueries.class);

    /**
     * Holds whatever queue setQuery last received, and is null before that.
     */
    private static Queue<OrderKey> orderQueue;

    static {
        models.put(ApiQueries.QUERY_FOOD_POINT, FoodPointApi.class);
        models.put(ApiQueries.QUERY_ACTIVE_POINT, FoodPointApi.class);
        models.put(ApiQueries.QUERY_CASH_GROUPS, CashGroupsApi.class);
        models.put(ApiQueries.QUERY_UNITS, UnitsApi.class);
        models.put(ApiQueries.QUERY_ROLES, RolesApi.class);
        models.put(ApiQueries.QUERY_PERSONNEL, PersonnelApi.class);
        models.put(ApiQueries.QUERY_ORDER_COURSES, OrderCoursesApi.class);
        models.put(ApiQueries.QUERY_TABLES, TablesApi.class);
        models.put(ApiQueries.QUERY_ORDER_TYPES, OrderTypesApi.class);
        models.put(ApiQueries.QUERY_ORDER_CATS, OrderCategoriesApi.class);
        models.put(ApiQueries.QUERY_CLASSIFCS, ClassificationsApi.class);
        models.put(ApiQueries.QUERY_MODIFS, ModifiersApi.class);
        models.put(ApiQueries.QUERY_MENU, MenuApi.class);
        models.put(ApiQueries.QUERY_PRINTERS, PrinterPurosesApi.class);
        models.put(ApiQueries.QUERY_SET_ORDER, OrderApi.class);
        models.put(ApiQueries.QUERY_REFINFO, RefInfoApi.class);
        models.put(ApiQueries.QUERY_MESSAGE, MessageApi.class);
    }

    private ApiCore() {
    }

    /**
     * The model class that serves the query, or null for an unknown query.
     */
    static Class<? extends BaseApiModel> modelFor(ApiQueries query) {
        return models.get(query);
    }

    /**
     * An unknown query gets 404, a method the model does not serve 405, a failure 500 with its
     * message.
     */
    public static void processApiQuery(ChannelHandlerContext ctx, FullHttpRequest request) {
        RequestContext context = new RequestContext(ctx, request);
        Class<? extends BaseApiModel> modelClass = modelFor(context.getApiQuery());
        if (modelClass == null) {
            WebHelper.sendHttpResponseCode(ctx, request, HttpResponseStatus.NOT_FOUND);
            return;
        }

        ResponseApiClass result;
        try {
            // Each request gets a new model through its no-argument constructor. A reflective
            // failure and an exception thrown by processQuery both end in the catch below, and
            // both give 500.
            result = modelClass.getDeclaredConstructor().newInstance().processQuery(context);
        } catch (Exception e) {
            Log.error("processApiQuery >> " + e.getMessage(), e);
            // String.valueOf turns a null message into the text "null" instead of failing.
            WebHelper.sendErrorResponse(ctx, request, HttpResponseStatus.INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
            return;
        }

        // A null reply is how a model refuses the HTTP method, so it gets 405, not 500.
        if (result == null) {
            WebHelper.sendHttpResponseCode(ctx, request, HttpResponseStatus.METHOD_NOT_ALLOWED);
            return;
        }

        // The reply object, carrying either its data list or its service status, becomes the JSON
        // body; a fresh Gson is built for each request.
        WebHelper.sendJsonResponse(CommonHelper.createGsonBuilder(true).create().toJson(result), ctx, request);
    }

    /**
     * Replaces the queue for all later requests. The reference is stored as given, so the caller
     * and the API share one queue object.
     */
    public static void setQuery(Queue<OrderKey> queue) {
        orderQueue = queue;
    }

    public static Queue<OrderKey> getOrderQueue() {
        return orderQueue;
    }
}
