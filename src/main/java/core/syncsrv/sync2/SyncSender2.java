/*
 * Serializes the sync handler to JSON and sends it as a POST body through the shared
 * HttpSyncClient, either on the calling thread or on a new thread. A HEAD-style call can instead
 * collect response headers, which are kept for getHeaders. Callers configure the handler, URL or a
 * ready request first, then call send, sendCMD or sendDataRequest.
 */
package core.syncsrv.sync2;

import com.google.gson.GsonBuilder;

import core.helpers.Log;
import core.interfaces.MapConsumer;
import core.interfaces.SyncDocConsumer;
import core.syncsrv.SyncHandler;
import core.utils.StringUtils;

public class SyncSender2 {
	private static final String[] strings;
	private final HttpSyncClient httpClient;
	/**
	 * Header map from the last requestSync; null until sendDataRequest runs, and on failure it
	 * holds the error entries that requestHeaders adds in place of headers.
	 */
	private HttpSyncClient.HeaderMap response;

	private SyncHandler syncHandler;
	private HttpSyncData dataRequest;
	private String result;
	private String url;

	/**
	 * Default result callback: logs one table entry when the response carries error text and
	 * another otherwise; setOnSuccess replaces it.
	 */
	private SyncDocConsumer<HttpSyncData> onSuccess = syncResponse -> {
		if (!StringUtils.isNullOrEmpty(syncResponse.error)) {
			Log.debug(strings[1]);
			return;
		}
		Log.debug(strings[3]);
	};

	/**
	 * Fed by requestSync on both success and failure, since requestHeaders notifies in both cases;
	 * the error text is appended to the log line only when present.
	 */
	private MapConsumer onError = syncResponse -> {
		if (!StringUtils.isNullOrEmpty(syncResponse.error)) {
			Log.debug(strings[2] + syncResponse.error);
			return;
		}
		Log.debug(strings[0]);
	};

	// Decodes the string table used by this class.
	static {
		String[] decoded = new String[4];
		String encoded = "";
		int limit = 32;
		char length = '\n';
		int position = -1;
		int count = 0;
		outer: while (true) {
			int start = position + 1;
			String chunk = encoded.substring(start, start + length);
			int seed = 103;
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				for (int index = 0; charCount > index; index++) {
					char ch = chars[index];
					int slot = index % 7;
					chars[index] = (char) (ch ^ ((slot != 0
							? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 44 : 30 : 103 : 41 : 91 : 63 : 85) ^ seed));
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
					limit = 35;
					count = nextCount;
					next = -1;
					length = '\u0018';
					encoded = "";
				} else {
					int nextCount = count + 1;
					decoded[count] = value;
					next = start + length;
					if (next >= limit) {
						strings = decoded;
						break outer;
					}
					length = encoded.charAt(next);
					count = nextCount;
				}
				seed = 82;
				start = next + 1;
				chunk = encoded.substring(start, start + length);
				pass = 0;
			}
		}
	}

	public SyncSender2() {
		this.httpClient = HttpSyncClient.getInstance();
	}

	/**
	 * Returns at once; the callback runs later on a separate thread.
	 */
	public void send(HttpSyncData requestData, SyncDocConsumer callback) {
		this.sendInBackground(requestData, callback);
	}

	public void setOnSuccess(SyncDocConsumer<HttpSyncData> onSuccess) {
		this.onSuccess = onSuccess;
	}

	/**
	 * Blocks the caller; the wrapper reads onSuccess when the reply arrives, so a later
	 * setOnSuccess still takes effect.
	 */
	private void fetch(HttpSyncData requestData) {
		this.httpClient.requestString(requestData, syncResponse ->
				this.notifySuccess(syncResponse));
	}

	private void sendInBackground(HttpSyncData requestData, SyncDocConsumer callback) {
		// Starts one new thread per call, with no pool or limit.
		new Thread(() -> this.dispatch(requestData, callback)).start();
	}

	public void sendCMD() {
		this.send(false);
	}

	/**
	 * Needs dataRequest to be set first, by setDataRequest or an earlier send.
	 */
	private void requestSync(HttpSyncData dataRequest) {
		this.response = this.httpClient.requestHeaders(dataRequest, syncResponse ->
				this.notifyError(syncResponse));
	}

	public void dispatch(HttpSyncData dataRequest, SyncDocConsumer callback) {
		this.httpClient.requestString(dataRequest, callback);
	}

	private void notifyError(SyncResponse syncResponse) {
		if (this.onError != null) {
			this.onError.accept(syncResponse);
		}
	}

	public HttpSyncData genDataRequest() {
		var dataRequest = new HttpSyncData();
		dataRequest.queryMethod = HttpSyncData.HttpMethod.POST;
		return dataRequest;
	}

	public void sendDataRequest() {
		this.requestSync(this.dataRequest);
	}

	public String getResult() {
		return this.result;
	}

	/**
	 * Returns an empty string if Gson throws, and the POST then goes out with an empty body.
	 */
	private String toJson() {
		var gson = new GsonBuilder().create();
		var jsonString = "";
		try {
			jsonString = gson.toJson(this.syncHandler);
		} catch (Exception e) {
			Log.error(e.getMessage());
		}
		return jsonString;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HttpSyncClient.HeaderMap getHeaders() {
		return this.response;
	}

	/**
	 * JSON is built on every call but used only while dataRequest is null, so the first call fixes
	 * the URL and body. true sends in the background with onSuccess; false blocks in fetch.
	 */
	public void send(boolean doXmlReq) {
		var json = this.toJson();
		if (this.dataRequest == null) {
			this.dataRequest = this.genDataRequest();
			this.dataRequest.url = this.url;
			this.dataRequest.requestData = json;
		}
		if (doXmlReq) {
			this.send(this.dataRequest, this.onSuccess);
			return;
		}
		this.fetch(this.dataRequest);
	}

	public void setSyncHandler(SyncHandler handler) {
		this.syncHandler = handler;
	}

	private void notifySuccess(SyncResponse syncResponse) {
		if (this.onSuccess != null) {
			this.onSuccess.accept(syncResponse);
		}
	}

	public void setDataRequest(HttpSyncData dataRequest) {
		this.dataRequest = dataRequest;
	}
}
