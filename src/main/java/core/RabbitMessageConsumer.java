package core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import core.helpers.Log;
import core.models.dbsql.base.SQLQuery;
import core.syncsrv.sync2.SyncManager;

import java.io.IOException;

public class RabbitMessageConsumer extends DefaultConsumer {
    private final Gson gson = new GsonBuilder().create();

    private static final String[] messageStrings;

    public RabbitMessageConsumer(Channel channel){
        super(channel);
    }

    @Override
    public void handleConsumeOk(String consumerTag) {
        super.handleConsumeOk(consumerTag);
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
        SQLQuery[] models = RabbitConnectionManager.getModels();
        try
        {
            String[] strings = messageStrings;
            String bodyString = new String(body, strings[2]);
            SyncMessage syncMessage = gson.fromJson(bodyString, SyncMessage.class);
            Log.debug(strings[1] + syncMessage.requestType.toString());
            if (!syncMessage.requestType.equals(RequestType.CheckOnline))
            {
                SyncManager.getInstance().queueRequest(syncMessage);
                if (models == null) {
                    this.getChannel().basicPublish(envelope.getExchange(), properties.getReplyTo(), properties, messageStrings[0].getBytes());
                }
            }
            else {
                this.getChannel().basicPublish(envelope.getExchange(), properties.getReplyTo(), properties, messageStrings[0].getBytes());
            }
        }
        catch (Exception e){
            Log.error(e.getMessage());
        }
        super.handleDelivery(consumerTag, envelope, properties, body);
    }
    static {
        String[] decoded = new String[3];

        char chunkLength = '\u000f';
        int end = -1;
        int position = 0;

        while (true) {
            int start = end + 1;
            end = chunkLength + start;
            char[] chars = "".substring(start, end).toCharArray();
            int lenChars = chars.length;

            for(int k = 0; lenChars > k; ++k) {
                int xorPos = k % 7;
                int key;
                switch (xorPos) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 3;
                        break;
                    case 4:
                        key = 46;
                        break;
                    case 5:
                        key = 73;
                        break;
                    default:
                        key = 60;
                }

                char encodedChr = chars[k];
                chars[k] = (char)(encodedChr ^ (key ^ 0x22));
            }

            String decodedStr = (new String(chars)).intern();
            int nextPosition = position + 1;
            decoded[position] = decodedStr;
            if (end >= 47) {
                messageStrings = decoded;
                break;
            }
            chunkLength = "".charAt(end);
            position = nextPosition;
        }
    }
}
