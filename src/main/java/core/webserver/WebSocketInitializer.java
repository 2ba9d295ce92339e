package core.webserver;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketServerCompressionHandler;

public class WebSocketInitializer extends ChannelInitializer<SocketChannel> 
{
	private static final String[] strings;
	
	public boolean authEnabled = true;
	
	static
	{
		// decodes the string table, stored in two segments
		String[] decoded = new String[6];
		String source = "";
		int limit = 50;
		char length = '\u000b';
		int position = -1;
		int index = 0;
		
		outer: while(true)
		{
			int salt = 20;
			int start = position + 1;
			String segment = source.substring(start, start + length);
			int mode = -1;
			
			while(true)
			{
				char[] array = segment.toCharArray();
				
				for(int i = 0; i < array.length; i++)
				{
					int key;
					
					switch(i % 7)
					{
						case 0:
						case 1: key = 84; break;
						case 2: key = 31; break;
						case 3: key = 35; break;
						case 4: key = 3; break;
						case 5: key = 25; break;
						default: key = 85;
					}
					
					array[i] = (char) (salt ^ key ^ array[i]);
				}
				
				String value = new String(array).intern();
				int next;
				
				if(mode != 0)
				{
					decoded[index++] = value;
					position = start + length;
					
					if(position < limit)
					{
						length = source.charAt(position);
						break;
					}
					
					limit = 12;
					next = -1;
					length = '\b';
					source = "";
				}
				else
				{
					decoded[index++] = value;
					next = start + length;
					
					if(next >= limit)
					{
						strings = decoded;
						break outer;
					}
					
					length = source.charAt(next);
				}
				
				salt = 86;
				start = next + 1;
				segment = source.substring(start, start + length);
				mode = 0;
			}
		}
	}
	
	public WebSocketInitializer() 
	{
		this.authEnabled = true;
	}
	
	@Override
	public void initChannel(SocketChannel ch) 
	{
		String serverKey = SslContextHolder.getTag();

		ChannelPipeline pipeline = ch.pipeline();

		if(authEnabled && SslContextHolder.getSslContext() != null)
		{
			pipeline.addLast(strings[5], SslContextHolder.createEngine());
		}
		
		pipeline.addLast(new HttpServerCodec());
		
		pipeline.addLast(strings[3], new HttpObjectAggregator(524288)); // 512kb max
		
		pipeline.addLast(strings[4], new WebSocketServerCompressionHandler());
		
		pipeline.addLast(new WebSocketServerProtocolHandler(strings[0], null, true));
		
		pipeline.addLast(strings[2], new HttpRequestHandler());
		
		pipeline.addLast(strings[1], new WebSocketFrameHandler());
		
		if(serverKey == null)
			core.models.dbsql.base.SQLQuery.setReady(!core.models.dbsql.base.SQLQuery.isClosed());
	}
}
