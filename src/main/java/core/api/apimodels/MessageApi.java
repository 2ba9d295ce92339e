/*
 * Accepts a posted message and tags it with the sender's User-Agent header and remote IP address.
 * It then queues the message on one of two singletons. HintHelper receives it when the request URI
 * carries a hint query parameter, and MessageHelper receives it otherwise. onPost sends only
 * QUERY_MESSAGE here, and GET returns null.
 */
package core.api.apimodels;

import core.api.RequestContext;
import core.api.basemodels.BaseApiModel;
import core.api.messages.HintHelper;
import core.api.messages.IncomeMessage;
import core.api.messages.MessageHelper;
import core.api.response.ResponseApiClass;
import core.api.response.ServiceData;
import core.helpers.Log;

import io.netty.handler.codec.http.QueryStringDecoder;

import java.net.InetSocketAddress;

public class MessageApi extends BaseApiModel<MessageApi> {
    @Override
    public ResponseApiClass onPost(RequestContext context) {
        ResponseApiClass rac = new ResponseApiClass();
        switch (context.getApiQuery()) {
            case QUERY_MESSAGE:
                rac = processQuery(context);
                break;
        }
        return rac;
    }

    @Override
    public ResponseApiClass processQuery(RequestContext context) {
        String content = context.getContentText();
        Log.debug(content);
        try {
            QueryStringDecoder qs = new QueryStringDecoder(context.request.uri());
            // The presence of the parameter is all that counts, so hint with any value, or with
            // none, routes to HintHelper.
            boolean hint = qs.parameters().containsKey("hint");
            IncomeMessage items = parseQuery(content, IncomeMessage.class);
            ResponseApiClass resp = new ResponseApiClass(new ServiceData(false, ""));
            // A null parse result still gets the same success response, with nothing queued.
            if (items != null) {
                items.userAgent = context.request.headers().get("User-Agent");
                try {
                    // If the remote address cannot be read, for example because it is not an
                    // InetSocketAddress, host stays unset and the message is still queued.
                    items.host = ((InetSocketAddress) context.context.channel().remoteAddress()).getAddress().getHostAddress();
                } catch (Exception ignored) {
                }
                if (hint) {
                    HintHelper.getInstance().addIncomeMsg(items);
                } else {
                    MessageHelper.getInstance().addIncomeMsg(items);
                }
            }
            return resp;
        } catch (Exception e) {
            // Failures while decoding the URI, parsing or queuing are returned as an error
            // ServiceData carrying the message.
            Log.error("setMessage >> " + e.getMessage(), e);
            return new ResponseApiClass(new ServiceData(true, e.getMessage()));
        }
    }

    @Override
    public ResponseApiClass onGet(RequestContext context) {
        return null;
    }
}
