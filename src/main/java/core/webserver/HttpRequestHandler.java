/*
 * Netty handler that routes plain HTTP requests by lowercased path. Metrics go to ApiResponder,
 * station calls are answered here and everything else goes to RkOrderHandler. A station call first
 * lists the stations or opens a session; all other calls must carry the token of an open session.
 * Each of these calls then acts on that Session and is answered with its JSON, a command reply or
 * an error code.
 */
package core.webserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.References;
import core.api.response.BaseResponseApi;
import core.enums.AppErrorCodes;
import core.helpers.CommandMessage;
import core.helpers.Log;
import core.models.ApiGUID;
import core.models.ApiGUIDAdapter;
import core.models.OrderParkingInfo;
import core.models.OrderRequest;
import core.models.Session;
import core.models.SessionsList;
import core.rk7.RkOrderHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.CharsetUtil;

import java.util.List;

/**
 * Takes the HTTP requests that are not a WebSocket handshake. The metrics and the station clients'
 * calls (STATION_API) are served here; the rest goes to RkOrderHandler, which serves the API paths
 * through ApiCore and the cash-server paths itself. WebSocket frames pass on to WebSocketFrameHandler.
 * A station call names its session by the token that openSession gave (query parameter "token").
 */
public class HttpRequestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

    public static final String METRICS = "/metrics";
    public static final String STATION_API = "/kds/api/";

    /**
     * The ApiGUID adapter lets guid fields in request bodies and replies go through
     * ApiGUIDAdapter.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ApiGUID.class, new ApiGUIDAdapter()).create();

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
        QueryStringDecoder query = new QueryStringDecoder(request.uri());
        // Only the path is lowercased, so any path constant compared with it must be lowercase
        // too; query parameters keep their case.
        String path = query.path().toLowerCase();

        if (path.equals(METRICS)) {
            RequestHandler metrics = ApiResponder.getInstance();
            metrics.handle(ctx, request);
        } else if (path.startsWith(STATION_API)) {
            // The call is the rest of the path, for example "/kds/api/fullstate" gives
            // "fullstate".
            handleStation(ctx, request, query, path.substring(STATION_API.length()));
        } else {
            RkOrderHandler.getInstance().handleHttpRequest(ctx, request);
        }
    }

    private void handleStation(ChannelHandlerContext ctx, FullHttpRequest request, QueryStringDecoder query, String call) {
        // Listing the stations needs no session.
        if (call.equals("stations")) {
            WebHelper.sendJsonResponse(gson.toJson(StationSnapshotBuilder.buildSnapshot()), ctx, request);
            return;
        }

        if (call.equals("session")) {
            String station = param(query, "station");
            Session opened;
            try {
                // A missing or non-numeric "user" makes parseInt throw, which gives 400. With no
                // "station" the user is not parsed and opened stays null.
                opened = station == null ? null : References.sessions.openSession(station, Integer.parseInt(param(query, "user")));
            } catch (NumberFormatException e) {
                WebHelper.sendHttpResponseCode(ctx, request, HttpResponseStatus.BAD_REQUEST);
                return;
            }
            // An unknown or missing station gives the not-found code; a known station whose
            // session could not be opened gives ERR_LIC_OTHER.
            if (opened == null)
                WebHelper.sendErrorCodeResponse(station == null || SessionsList.findStation(station) == null
                        ? AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND : AppErrorCodes.ERR_LIC_OTHER, ctx, request);
            else
                WebHelper.sendJsonResponse(gson.toJson(new BaseResponseApi(opened.station.id, opened.guid)), ctx, request);
            return;
        }

        // Every call below needs the session named by the token.
        String token = param(query, "token");
        Session session = token == null ? null : References.sessions.getSession(new ApiGUID(token));
        if (session == null) {
            WebHelper.sendErrorCodeResponse(AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND, ctx, request);
            return;
        }

        // The body is decoded as UTF-8 for every call, even those that do not read it.
        String body = request.content().toString(CharsetUtil.UTF_8);
        AppErrorCodes result;
        switch (call) {
            case "state":
                WebHelper.sendJsonResponse(session.getStateJson(), ctx, request);
                return;
            case "fullstate":
                // A missing or non-"true" reset parameter gives false.
                WebHelper.sendJsonResponse(session.getFullStateJson(Boolean.parseBoolean(param(query, "reset"))), ctx, request);
                return;
            case "order":
                result = session.saveOrderChanges(gson.fromJson(body, OrderRequest.class));
                break;
            case "park":
                OrderParkingInfo parking = gson.fromJson(body, OrderParkingInfo.class);
                // An empty body gives no parking info, which is answered with 400.
                if (parking == null) {
                    WebHelper.sendHttpResponseCode(ctx, request, HttpResponseStatus.BAD_REQUEST);
                    return;
                }
                result = session.parkOrder(parking.orderGuid, parking.cashGroupIdent, parking.parkingNum);
                break;
            case "unpark":
                result = session.unparkOrders();
                break;
            case "print":
                // The print result is mapped onto the same rule as the other calls: null means
                // success.
                result = session.printOrderByGuid(param(query, "order")) ? null : AppErrorCodes.ERR_SESSION_OBJECT_NOT_FOUND;
                break;
            default:
                // An unknown call name gives 404.
                WebHelper.sendHttpResponseCode(ctx, request, HttpResponseStatus.NOT_FOUND);
                return;
        }

        // null is success: the reply is the command with the server's status
        if (result == null)
            WebHelper.sendJsonResponse(new CommandMessage(call).toJson(), ctx, request);
        else
            WebHelper.sendErrorCodeResponse(result, ctx, request);
    }

    /**
     * Gives the first value of a repeated parameter, so "?token=a&token=b" gives "a", and null
     * when the parameter is absent.
     */
    private static String param(QueryStringDecoder query, String name) {
        List<String> values = query.parameters().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // The connection is closed without an HTTP reply.
        Log.error(cause.getMessage(), cause);
        ctx.close();
    }
}
