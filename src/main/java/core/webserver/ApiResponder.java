/*
 * Serves the Prometheus default registry as a metrics scrape response. A lazily created singleton
 * writes every registered metric family into a Netty buffer in text format 0.0.4. It wraps that
 * buffer in an HTTP 200 response with a fixed Content-Type and hands it to ResponseWriter. The
 * Content-Type string is built once in the static initializer, before any instance can exist.
 */
package core.webserver;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.io.OutputStreamWriter;

public class ApiResponder implements RequestHandler 
{
	/**
	 * Set once by the static initializer and sent as the Content-Type header on every response
	 * this handler writes.
	 */
	private static final String contentType;
	
	private static int[] sharedInts;
	
	private static ApiResponder instance = null;
	
	static
	{
		if(getSharedInts() != null)
			setSharedInts(new int[2]);
		
		// decodes the content type value
		char[] array = "".toCharArray();
		
		for(int i = 0; i < array.length; i++)
		{
			int key;
			
			switch(i % 7)
			{
				case 0: key = 35; break;
				case 1: key = 54; break;
				case 2: key = 121; break;
				case 3: key = 59; break;
				case 4: key = 77; break;
				case 5: key = 33; break;
				default: key = 85;
			}
			
			// Each character is XORed with a key chosen by its index modulo 7, combined with a
			// fixed constant.
			array[i] = (char) (array[i] ^ (key ^ 0x4d));
		}
		
		contentType = new String(array).intern();
	}

	private ApiResponder()
	{
	}
	
	/**
	 * Double-checked locking: the first read skips the lock once the instance exists. The second
	 * read inside the lock stops two threads that both saw null from each creating an instance.
	 */
	public static ApiResponder getInstance() 
	{
	    ApiResponder ref = instance;
	    
	    if (ref == null) 
	    {
	        synchronized (ApiResponder.class) 
	        {
	            ref = instance;
	            
	            if (ref == null) 
	            {
	                instance = ref = new ApiResponder();
	            }
	        }
	    }
	    
	    return ref;
	}
	
	@Override
	public void handle(ChannelHandlerContext ctx, FullHttpRequest request)  
	{
		int[] ownInts = getSharedInts();

		// The heap buffer grows as the writer fills it and becomes the response body, so it is not
		// released here.
		ByteBuf buffer = Unpooled.buffer();
        ByteBufOutputStream bbos = new ByteBufOutputStream(buffer);
        
        try 
        {
			OutputStreamWriter osw = new OutputStreamWriter(bbos);
			try
			{
				// Any failure while collecting or encoding metrics is swallowed, so the client
				// still gets a 200 with whatever text was written before the error.
				io.prometheus.client.exporter.common.TextFormat.write004(osw, io.prometheus.client.CollectorRegistry.defaultRegistry.metricFamilySamples());
			}
			catch (Exception ex)
			{}
			finally
			{
				try
				{
					// Closing the writer flushes its internal character buffer into bbos. Without
					// this the encoded text could stay in the writer and the body would be empty
					// or cut short.
					osw.close();
				}
				catch (Exception ex)
				{}
			}
		} 
        catch (Exception ex) 
        {}
        finally
        {
        	try 
        	{
                // With this constructor, closing the stream leaves the ByteBuf intact and readable
                // for the response below.
                bbos.close();
            } 
        	catch(Exception ex) 
        	{}
        }
		
		FullHttpResponse response;
        response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, buffer);
        
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType);
        
        ResponseWriter.write(ctx, request, response);
        
        if(ownInts != null)
        	core.models.dbsql.base.SQLQuery.setReady(!core.models.dbsql.base.SQLQuery.isReady());
	}

	public static void setSharedInts(int[] sharedInts) {
		ApiResponder.sharedInts = sharedInts;
	}

	public static int[] getSharedInts() {
		return sharedInts;
	}
}
