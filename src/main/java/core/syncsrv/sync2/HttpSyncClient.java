package core.syncsrv.sync2;

import core.enums.AppErrorCodes;
import core.enums.HttpCodes;
import core.helpers.EAppException;
import core.helpers.Log;
import core.interfaces.MapConsumer;
import core.interfaces.SyncDocConsumer;
import core.utils.StringUtils;

import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

public class HttpSyncClient {
	private static HttpSyncClient instance;
	private static final MediaType mediaType;
	private static final MediaType bodyMediaType;
	private OkHttpClient client;
	private static final String[] strings;

	public HttpSyncClient() {
		// Accepts every server certificate and host name.
		var trustAllCerts = new TrustManager[1];
		trustAllCerts[0] = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext sslContext;
		try {
			sslContext = SSLContext.getInstance(strings[1]);
			sslContext.init(null, trustAllCerts, new SecureRandom());
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			throw new RuntimeException(e);
		}
		var sslSocketFactory = sslContext.getSocketFactory();
		var builder = new OkHttpClient.Builder();
		builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
		builder.hostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
		builder.connectTimeout(20L, TimeUnit.SECONDS);
		builder.readTimeout(20L, TimeUnit.SECONDS);
		builder.writeTimeout(20L, TimeUnit.SECONDS);
		this.client = builder.build();
	}

	public static HttpSyncClient getInstance() {
		if (instance == null) {
			instance = new HttpSyncClient();
		}
		return instance;
	}

	public HeaderMap requestHeaders(HttpSyncData requestData, MapConsumer callback) {
		var result = new HeaderMap();
		Response response = null;
		try {
			response = headRequest(requestData);
			if (response.code() == HttpCodes.OK) {
				var headerMap = response.headers();
				var headerNames = headerMap.names();
				for (String name : headerNames) {
					result.put(name, headerMap.get(name));
				}
				response.close();
				notifyHeaders(callback, result, null);
			} else {
				response.close();
				throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, null, response.code());
			}
		} catch (EAppException e) {
			result.put(strings[3], e.getMessage());
			result.put(strings[0], String.valueOf(e.getErrorCode().getCode()));
			notifyHeaders(callback, result, e.getMessage());
			Log.error(e.getMessage());
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (Exception ignored) {
				}
			}
		}
		return result;
	}

	private void notifyHeaders(MapConsumer callback, HashMap<String, String> headers, String errMsg) {
		if (callback != null) {
			callback.accept(new SyncResponse<>(null, errMsg, headers));
		}
	}

	private Response headRequest(HttpSyncData requestData) throws EAppException {
		Request request;
		var requestBuilder = new Request.Builder().url(requestData.url);
		if (requestData.headers != null) {
			var iterator = requestData.headers.entrySet().iterator();
			while (iterator.hasNext()) {
				var entry = iterator.next();
				requestBuilder.header(entry.getKey(), entry.getValue());
			}
		}
		requestBuilder.head();
		request = requestBuilder.build();
		Response response;
		try {
			response = client.newCall(request).execute();
		} catch (IOException e) {
			throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, e);
		}
		if (response.isSuccessful()) {
			return response;
		}
		var source = response.body().source();
		try {
			source.readString(CharsetUtil.UTF_8);
		} catch (Exception e) {
			Log.warn(e.getMessage());
		} finally {
			Util.closeQuietly(source);
		}
		throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, response.message(), response.code());
	}

	public OkHttpClient getClient() {
		return this.client;
	}

	public String requestString(HttpSyncData requestData, SyncDocConsumer<HttpSyncData> callback) {
		String result = null;
		Response response = null;
		try {
			response = executeRequest(requestData);
			if (response.code() == HttpCodes.OK) {
				try {
					var source = response.body().source();
					try {
						result = source.readString(CharsetUtil.UTF_8);
					} finally {
						Util.closeQuietly(source);
					}
				} catch (Exception e) {
					response.close();
					throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_UNKNOWN_ERROR);
				}
				response.close();
				notifyResult(callback, result, null, requestData);
			} else {
				response.close();
				throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, null, response.code());
			}
		} catch (EAppException e) {
			notifyResult(callback, result, e.getMessage(), requestData);
			Log.error(e.getMessage());
			return null;
		} finally {
			if (response != null) {
				try {
					response.close();
				} catch (Exception ignored) {
				}
			}
		}
		return result;
	}

	private void notifyResult(SyncDocConsumer<HttpSyncData> callback, String text, String errMsg, HttpSyncData requestData) {
		if (callback != null) {
			callback.accept(new HttpSyncResponse(text, errMsg, requestData));
		}
	}

	private Response executeRequest(HttpSyncData requestData) throws EAppException {
		Request request;
		var requestBuilder = new Request.Builder().url(requestData.url);
		if (requestData.queryMethod == HttpSyncData.HttpMethod.POST) {
			if (!StringUtils.isNullOrEmpty(requestData.requestData)) {
				requestBuilder.post(RequestBody.create(bodyMediaType, requestData.requestData));
			} else {
				requestBuilder.post(RequestBody.create(bodyMediaType, ""));
			}
		} else {
			requestBuilder.get();
		}
		if (requestData.headers != null) {
			var iterator = requestData.headers.entrySet().iterator();
			while (iterator.hasNext()) {
				var entry = iterator.next();
				requestBuilder.header(entry.getKey(), entry.getValue());
			}
		}
		request = requestBuilder.build();
		Response response;
		try {
			response = client.newCall(request).execute();
		} catch (IOException e) {
			throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, e);
		}
		if (response.isSuccessful()) {
			return response;
		}
		var source = response.body().source();
		try {
			source.readString(CharsetUtil.UTF_8);
		} catch (Exception e) {
			Log.warn(e.getMessage());
		} finally {
			Util.closeQuietly(source);
		}
		throw new EAppException(AppErrorCodes.ERR_RK7_HTTPS_CONNECT, response.message(), response.code());
	}

	public class HeaderMap extends HashMap<String, String> {
	}

	// Decodes the string table and the media types built from it.
	static {
		String[] decoded = new String[5];
		String encoded = "";
		int limit = 38;
		char length = '\n';
		int position = -1;
		int count = 0;
		outer: while (true) {
			int start = position + 1;
			String chunk = encoded.substring(start, start + length);
			int seed = 5;
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				for (int index = 0; charCount > index; index++) {
					char ch = chars[index];
					int slot = index % 7;
					chars[index] = (char) (ch ^ ((slot != 0
							? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 123 : 60 : 104 : 18 : 27 : 67 : 48) ^ seed));
				}
				String value = new String(chars).intern();
				int next;
				if (pass != 0) {
					int nextCount = count + 1;
					decoded[count] = value;
					position = start + length;
					if (position < limit) {
						length = encoded.charAt(position);
						count = nextCount;
						break;
					}
					limit = 37;
					encoded = "";
					length = '\u0005';
					count = nextCount;
					next = -1;
				} else {
					int nextCount = count + 1;
					decoded[count] = value;
					next = start + length;
					if (next >= limit) {
						strings = decoded;
						mediaType = MediaType.parse(strings[2]);
						bodyMediaType = MediaType.parse(strings[4]);
						break outer;
					}
					length = encoded.charAt(next);
					count = nextCount;
				}
				seed = 108;
				start = next + 1;
				chunk = encoded.substring(start, start + length);
				pass = 0;
			}
		}
	}
}
