/*
 * Starts and stops a Netty server whose channels are set up by WebSocketInitializer. start
 * initializes SslContextHolder, creates a one-thread boss group and an eight-thread worker group,
 * and binds to port. On success it starts the NetworkConnector worker on that port; a failed bind
 * shuts both groups down and returns false. stop closes all sessions, shuts the groups down, then
 * stops the worker. port must be set before start, and log texts and thread names come from a
 * table built in the static initializer.
 */
package core.webserver;

import ch.qos.logback.classic.Level;

import core.NetworkConnector;
import core.References;
import core.helpers.CommonHelper;
import core.helpers.Log;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

public final class WebServer 
{
	private static final String[] strings;
	
	private ServerBootstrap bootstrap;
	private WebSocketInitializer handler;
	private ChannelFuture serverFuture;
	private EventLoopGroup bossGroup = null;
	private EventLoopGroup workerGroup = null;
	
	/**
	 * A value of 0 lets the OS choose a free port, but the log line and
	 * NetworkConnector.startWorker still receive 0, not the bound port.
	 */
	public int port;
	
	/**
	 * Each segment is a length character followed by that many characters. Each character is XORed
	 * with a key chosen by index modulo 7 and a salt that differs between the two sources. Past
	 * the first source's limit, reading switches to the second source with its own length and
	 * limit.
	 */
	static
	{
		// decodes the string table, stored in two segments
		String[] decoded = new String[10];
		String source = "";
		int limit = 199;
		char length = '\u0019';
		int position = -1;
		int index = 0;
		
		outer: while(true)
		{
			int salt = 12;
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
						case 0: key = 22; break;
						case 1: key = 27; break;
						case 2: key = 103; break;
						case 3: key = 76; break;
						case 4: key = 14; break;
						case 5: key = 3; break;
						default: key = 126;
					}
					
					array[i] = (char) (key ^ salt ^ array[i]);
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
					
					limit = 46;
					next = -1;
					length = '(';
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
				
				salt = 9;
				start = next + 1;
				segment = source.substring(start, start + length);
				mode = 0;
			}
		}
	}
	
	public WebServer()
	{
		// Logging is switched off through CommonHelper as soon as the server object is created,
		// before start runs.
		CommonHelper.applyLogLevel(Level.OFF);
	}
	
	public boolean start()
	{
		SslContextHolder.initialize();
		
		Log.debug(strings[2]);
		
		// One boss thread accepts connections, and eight worker threads handle I/O on the accepted
		// channels.
		bossGroup = new NioEventLoopGroup(1, new DefaultThreadFactory(strings[3]));
		Log.debug(strings[4]);
		 
		workerGroup = new NioEventLoopGroup(8, new DefaultThreadFactory(strings[0]));
		Log.debug(strings[8]);
		
		bootstrap = new ServerBootstrap();
		handler = new WebSocketInitializer();
		
		// AUTO_READ keeps each child channel reading without explicit read calls.
		bootstrap.group(bossGroup, workerGroup)
			.channel(NioServerSocketChannel.class)
			.childHandler(handler)
			.childOption(ChannelOption.AUTO_READ, true);
		
		try 
		{
			Log.debug(strings[1]);
		    // sync blocks until the bind finishes and rethrows a bind failure, which the catch
		    // below handles.
		    serverFuture = bootstrap.bind(port).sync();
		} 
		catch(Exception ex)
		{
			Log.error(strings[9] + port + strings[7]);
			
			// Shutting down and nulling both groups makes stop skip its shutdown block, and allows
			// start to be called again.
			bossGroup.shutdownGracefully();
		    workerGroup.shutdownGracefully();
		    
		    bossGroup = null;
		    workerGroup = null;

		    return false;
		}
		
		Log.info(strings[6] + CommonHelper.getHostInfo() + "" + port + "");
		// The NetworkConnector worker starts only after a successful bind.
		NetworkConnector.startWorker(this.port);
		
		return true;
	}
	
	public void stop() 
	{
		if (bossGroup != null) 
		{
			try 
			{
				// Sessions are closed first, while the event loops are still running.
				References.sessions.closeAll();
				
				bossGroup.shutdownGracefully().sync();
				workerGroup.shutdownGracefully().sync();
				// Waits until the server channel has finished closing.
				serverFuture.channel().closeFuture().sync();
				bossGroup = null;
				workerGroup = null;
			}
			catch (Exception e) 
			{
				// Failures are only printed. The groups keep their values if this is reached
				// before they are nulled, and the worker is still stopped below.
				e.printStackTrace();
			}
		}
		// Runs even when start failed or was never called, because it sits outside the null check.
		NetworkConnector.stopWorker();
		Log.debug(strings[5]);
	}
}
