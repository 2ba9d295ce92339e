/*
 * Runs license checks against a license server over HTTP headers and records the outcome in
 * LicenseSyncState. For each check, fillRequestParams or fillRequestParamsFor first builds
 * requestParams. requestLicense then sends them through syncSender, and processResponse parses the
 * reply headers into a SyncState, verifies its signature and turns it into a License. sync chooses
 * between a single check that updates the global license status and a loop over the stored license
 * names via syncAllServers. The shared requestParams must be filled before each request, because
 * processResponse reads the timestamp back from it.
 */
package core.syncsrv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.common.collect.ImmutableSet;

import core.enums.AppErrorCodes;
import core.helpers.CommonHelper;
import core.helpers.CryptHelper;
import core.helpers.EAppException;
import core.helpers.Log;
import core.interfaces.SyncDocConsumer;
import core.models.dbsql.base.SQLQuery;
import core.syncsrv.sync2.HttpSyncClient;
import core.syncsrv.sync2.HttpSyncData;
import core.syncsrv.sync2.SyncManager;
import core.syncsrv.sync2.SyncSender2;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;

public class LicenseSyncClient {
	/**
	 * Checks each stored license name in turn, storing each result in getLicStatuses, then saves
	 * that collection once and calls resultHandler with null.
	 */
	public void syncAllServers(SyncDocConsumer<SyncErrorEvent> resultHandler) {

		boolean lp = EventDispatcher.isActive();
		String[] strings = LicenseSyncState.getLicStatuses().getNames();
		for (final String string : strings) {

			fillRequestParamsFor(string);

			final License p = requestLicense(false, null);

			p.payload = string;

			// A result whose error is the HTTPS connect failure is not stored, so the entry
			// already held for that name is not overwritten by it.
			if (p.lastError == null || !p.lastError.equals(AppErrorCodes.ERR_RK7_HTTPS_CONNECT))
				LicenseSyncState.getLicStatuses().add(p);
			// While EventDispatcher is active, only the first name is checked.
			if (lp)
				break;

		}

		LicenseSyncState.getLicStatuses().save();

		if (resultHandler != null)
			resultHandler.accept(null);

	}

	private static LicenseSyncClient instance;

	/**
	 * Контекст для запросов.
	 */
	public HashMap<String, String> requestParams;
	private int appSettingsValue;
	/**
	 * All text values come from stringTable, which the static initializer fills before any
	 * instance exists.
	 */
	private final String fixedText = stringTable[17];
	private String editableText = stringTable[28];
	private final String serverUrl = stringTable[8];

	private final String reserveText = stringTable[11];

	private final int keyVersion = 265;

	private final int productCode = 271;

	/**
	 * Смещение в днях для расшифровки даты от сервера лицензий
	 */
	private final int epochOffset = 39448;
	/**
	 * Если "true", то следует уведомить сервис об обновлении параметров
	 */
	private boolean notifyOnComplete = false;

	private LocalDate baseDate = LocalDate.now();
	private final SyncSender2 syncSender = new SyncSender2();

	/**
	 * Runs after a sync only when notifyOnComplete is set. It asks SyncManager for fresh settings
	 * and styles, then clears the flag so the next sync does not repeat this.
	 */
	private SyncDocConsumer completionCallback = p -> {

		Log.debug(stringTable[34]);

		SyncManager.getInstance().requestSettings();
		SyncManager.getInstance().requestStyles();
		notifyOnComplete = false;

	};
	
	public void fillRequestParams() {
		
		boolean lp = EventDispatcher.isSuspended();
		
		this.requestParams = new HashMap<>();
		
		DateTimeZone tz = DateTimeZone.getDefault();

		// Get the offset to UTC in seconds
		long offsetSeconds = Seconds.secondsBetween(DateTime.now(DateTimeZone.UTC), DateTime.now(tz)).getSeconds();
		long offsetMinutes = -TimeUnit.SECONDS.toMinutes(offsetSeconds);

		// Converts baseDate to fractional days since the day-count epoch, scales that to
		// milliseconds, then adds the negated zone offset in milliseconds.
		long timestampExcel = Math.round(toExcelDate(baseDate.toDate()) * TimeUnit.DAYS.toMillis(1)) + TimeUnit.MINUTES.toMillis(offsetMinutes);

		if (CommonHelper.getAppSettings() != null)
			appSettingsValue = (int) CommonHelper.getAppSettings().userId;

		requestParams.put(stringTable[37], "");

		requestParams.put(stringTable[31], "");

		requestParams.put(stringTable[15], String.valueOf(appSettingsValue));

		// The signature combines the system status payload, the user id and productCode through
		// the format pattern in stringTable.
		requestParams.put(stringTable[9],
				formatAppSignature(appSettingsValue, LicenseSyncState.getSysStatus().payload));

		requestParams.put(stringTable[26], String.valueOf(timestampExcel));

		requestParams.put(stringTable[22], String.valueOf(LicenseSyncState.getLicStatus().licenseType));
		
		if (!lp)
			SQLQuery.setEnabled(!SQLQuery.isEnabled());

	}

	/**
	 * The result is whole days since excelEpochMillis plus the time of day as a fraction. For
	 * example, a date exactly 10 days after the epoch at 12:00:00 gives 10 + 43200/86400 = 10.5. A
	 * date before the epoch is rejected.
	 */
	private double toExcelDate(Date date) {

		Calendar callendar = Calendar.getInstance();
		callendar.setTime(date);
		long excelBaseMillis = excelEpochMillis();
		long millis = callendar.getTimeInMillis();
		double partTime = (callendar.get(Calendar.SECOND) + TimeUnit.MINUTES.toSeconds(callendar.get(Calendar.MINUTE))
				+ TimeUnit.HOURS.toSeconds(callendar.get(Calendar.HOUR_OF_DAY))) / (double) TimeUnit.DAYS.toSeconds(1);
		// The division is integer division on longs, so the fraction is already dropped before
		// floor.
		double partDays = Math.floor((millis - excelBaseMillis) / TimeUnit.DAYS.toMillis(1));

		double excelDays = partTime + partDays;

		if (excelDays < 0)
			throw new IllegalArgumentException(stringTable[23]);

		return excelDays;

	}

	/**
	 * Builds midnight of 30 December 1899 in the default time zone; toExcelDate and fromExcelDate
	 * both count days from this point.
	 */
	private long excelEpochMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 1899);
		calendar.set(Calendar.MONTH, Calendar.DECEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 30);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Inverts toExcelDate. The value is split into whole days, whole hours, minutes and seconds,
	 * and each is added to the epoch. For example, 2.25 gives 2 days and 6 hours, since 0.25 × 24
	 * = 6 leaves no minute part. decimalMillis holds the fraction of the hour expressed in
	 * minutes.
	 */
	private Date fromExcelDate(double excel) {
		double decimalDays = excel - ((long) excel);
		double decimalMillis = (decimalDays * 24 - ((long) (decimalDays * 24))) * 60;

		long days = (long) excel;
		long milis = (long) decimalMillis;

		long baseMillis = excelEpochMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(baseMillis);
		calendar.add(Calendar.DATE, (int) days);
		calendar.add(Calendar.HOUR, (int) (decimalDays * 24));
		calendar.add(Calendar.MINUTE, (int) milis);
		calendar.add(Calendar.SECOND, (int) ((decimalMillis - milis) * 60));

		return calendar.getTime();
	}

	public LicenseSyncClient() {
	}

	/**
	 * Turns reply headers into a License whose lastError is left null only on the early break
	 * after a successful check. An error header or any parsing failure ends in the catch block,
	 * which records the error on the license.
	 */
	private License processResponse(HttpSyncClient.HeaderMap response) {

		boolean active = EventDispatcher.isSuspended();

		SyncErrorEvent resp = new SyncErrorEvent();

		License license = new License();

		license.lastError = null;

		processing: {
			try {

				String message;
				// A present error header is turned into an EAppException using the reported code
				// (0 when missing or non-numeric), so the catch block handles it.
				if (response.containsKey(stringTable[16])) {

					String messages = stringTable[4];
					message = response.get(messages);
					String errorCode = stringTable[1];

					int code = NumberUtils.toInt(response.get(errorCode), 0);

					AppErrorCodes codes = AppErrorCodes.fromCode(code);

					throw new EAppException(codes, message);
				}

				String sign = response.get(stringTable[6]);
				// A missing or non-numeric numeric header makes parseLicense throw, and the catch
				// block then sets ERR_LIC_OTHER.
				SyncState syncState = parseLicense((HashMap) response);

				if (!syncState.status.toString().equals(stringTable[33]))
					Log.debug(syncState.status.toString());

				// Replaces the server's time with the timestamp this client sent under the key
				// fillRequestParamsFor uses, so the signature is checked against the request's own
				// time.
				syncState.lastSyncTime = Long.valueOf(requestParams.get(stringTable[30]));

				// A bad signature turns the result into a client internal error. Because
				// LIC_CLIENT_INT_ERROR is in serverErrors, the license type is then left unset.
				if (!verifyLicense(syncState, sign)) {

					syncState = SyncState.forStatus(LicenseStatus.LIC_CLIENT_INT_ERROR);
					license.lastError = AppErrorCodes.ERR_LIC_OTHER;

				}

				if (LicenseStatus.CHECK_OK.equals(syncState.status)) {

					if (recoverableErrors.contains(syncState.status)
							&& !isExpired(license)) {
						Log.warn(stringTable[18] + syncState.status);
						license.lastError = AppErrorCodes.ERR_LIC_NOT_FOUND;
						return license;

					}
				}

				license.checkResult = syncState.status;

				if (!serverErrors.contains(syncState.status))
					license.licenseType = syncState.maxRetries;

				if (LicenseStatus.CHECK_OK.equals(syncState.status)) {
					license.licenseKey = syncState.lastError;
					license.checkedAt = LocalDateTime.now();
					license.offlineTimeHours = syncState.retryCount;

					Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

					String decodeKey = stringTable[25];
					// The license key is decrypted with a fixed key from stringTable and parsed as
					// a SyncResponse. primary becomes the failed-check count, and secondary is a
					// day count shifted by epochOffset.
					SyncResponse resp2 = gson.fromJson(CryptHelper.getInstance().decryptWithKey(syncState.lastError, decodeKey.toCharArray()),
							SyncResponse.class);
					Log.info(stringTable[14]);
					license.failedChecks = resp2.primary;

					license.expiresOn = LocalDate.fromDateFields(fromExcelDate(resp2.secondary.intValue() + epochOffset));

					// Leaving the block here skips the default below, so a successful check keeps
					// a null lastError only while dispatch is suspended.
					if (active)
						break processing;

				}

				// Any result that reached this point without an error, including a successful
				// check when dispatch is not suspended, is marked ERR_LIC_NOT_FOUND.
				if (license.lastError == null)
					license.lastError = AppErrorCodes.ERR_LIC_NOT_FOUND;
			}

			catch (Exception e) {

				resp.error = new SyncErrorEvent.ErrorInfo();
				if (e instanceof EAppException) {

					resp.error.message = ((EAppException) e).getMessage();
					license.lastError = ((EAppException) e).getErrorCode();

					// When dispatch is not suspended, the application error code from the
					// exception is replaced by the generic ERR_LIC_OTHER.
					if (!active) {
						resp.error.message = e.getMessage();

						license.lastError = AppErrorCodes.ERR_LIC_OTHER;
					}
				} else {

					resp.error.message = e.getMessage();

					license.lastError = AppErrorCodes.ERR_LIC_OTHER;
				}

			}
		}
		resp.holder = new JsonHolder();
		resp.holder.value = license;
		return license;
	}

	/**
	 * Like fillRequestParams, but under a different set of keys and with the given license name
	 * added. syncAllServers uses it before each request.
	 */
	public void fillRequestParamsFor(String userId) {

		boolean lp = EventDispatcher.isSuspended();

		this.requestParams = new HashMap<>();
		DateTimeZone tz = DateTimeZone.getDefault();

		long offsetSeconds = Seconds.secondsBetween(DateTime.now(DateTimeZone.UTC), DateTime.now(tz)).getSeconds();
		long offsetMinutes = -TimeUnit.SECONDS.toMinutes(offsetSeconds);

		long timestampExcel = Math.round(toExcelDate(baseDate.toDate()) * TimeUnit.DAYS.toMillis(1)) + TimeUnit.MINUTES.toMillis(offsetMinutes);

		if (CommonHelper.getAppSettings() != null)
			appSettingsValue = (int) CommonHelper.getAppSettings().userId;

		requestParams.put(stringTable[2], "");

		requestParams.put(stringTable[36], "");

		requestParams.put(stringTable[3], String.valueOf(appSettingsValue));

		requestParams.put(stringTable[0], userId);

		requestParams.put(stringTable[30], String.valueOf(timestampExcel));

		requestParams.put(stringTable[13], String.valueOf(LicenseSyncState.getLicStatus().licenseType));

		if (!SQLQuery.isReady())
			EventDispatcher.setSuspended(!lp);

	}

	/**
	 * With no stored license names, a single check updates the global license status. It also ends
	 * the sync unless EventDispatcher is active, in which case all stored names are checked as
	 * well.
	 */
	public void sync(SyncDocConsumer<SyncErrorEvent> onComplete) {

		boolean lp = EventDispatcher.isActive();

		if (LicenseSyncState.getLicStatuses().getNames().length == 0) {
			requestLicense(true, p -> {

				if (onComplete != null)
					onComplete.accept(p);

				if (notifyOnComplete)
					completionCallback.accept(p);

			});
			
			if (!lp)
				return;
		}

		syncAllServers(p -> {

			if (onComplete != null)
				onComplete.accept(p);

			if (notifyOnComplete)
				completionCallback.accept(p);

		});

	}

	/**
	 * Concatenates the fields in a fixed order that must match the server's signed text. For
	 * example, time 5, maxRetries 2, retryCount 0, lastError "ab" and status code 3 give "520ab3",
	 * which is 6 characters long and is returned unchanged. Text longer than 127 characters is
	 * replaced by RsaCipher.sha256Hex.
	 */
	private String buildLicenseKey(SyncState response) {
		String licenseKey = "" + response.lastSyncTime
				+ response.maxRetries
				+ response.retryCount
				+ response.lastError
				+ response.status.getCode();

		int length = licenseKey.length();
		int maxStringLength = 127;

		if (length > maxStringLength) {
			if (response.level > 1)
				Log.info(stringTable[21]);
			return RsaCipher.sha256Hex(licenseKey);
		} else
			return licenseKey;

	}

	private SyncState parseLicense(HashMap<String, String> responseData) {
		SyncState state = new SyncState();

		// A missing header becomes an empty string, which Integer.valueOf and Long.valueOf reject
		// with NumberFormatException.
		state.status = LicenseStatus.fromCode(Integer.valueOf(StringUtils.defaultString(responseData.get(stringTable[5]), "")));

		state.lastSyncTime = Long.valueOf(StringUtils.defaultString(responseData.get(stringTable[24]), ""));

		state.maxRetries = Integer.valueOf(StringUtils.defaultString(responseData.get(stringTable[19]), ""));

		state.retryCount = Integer.valueOf(StringUtils.defaultString(responseData.get(stringTable[32]), ""));

		state.lastError = responseData.get(stringTable[35]);

		state.lastMessage = responseData.get(stringTable[12]);
		return state;
	}

	private static final String[] stringTable;

	static final Set<LicenseStatus> serverErrors;

	static final Set<LicenseStatus> recoverableErrors;

	static {
		// Decodes the string table and builds the status sets
		String[] decoded = new String[38];
		String encoded = "";
		int limit = 871;
		char chunkLength = '\t';
		int count = 0;
		int position = -1;
		decoding: while (true) {
			int start = position + 1;
			String chunk = encoded.substring(start, start + chunkLength);
			int pass = -1;
			int key = 112;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				for (int index = 0; length > index; index++) {
					char ch = chars[index];
					int mod = index % 7;
					chars[index] = (char) (ch ^ ((mod != 0
							? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 53 : 110 : 12 : 96 : 93 : 112 : 42) ^ key));
				}
				String value = new String(chars).intern();
				int next;
				if (pass != 0) {
					decoded[count++] = value;
					position = start + chunkLength;
					if (position < limit) {
						chunkLength = encoded.charAt(position);
						break;
					}
					limit = 30;
					next = -1;
					chunkLength = '\n';
					encoded = "";
				} else {
					decoded[count++] = value;
					next = start + chunkLength;
					if (next >= limit) {
						stringTable = decoded;
						serverErrors = ImmutableSet.copyOf(new LicenseStatus[] {
								LicenseStatus.LIC_SERVER_INT_ERROR, LicenseStatus.LIC_NO_SERVER_ANSWER,
								LicenseStatus.LIC_CLIENT_INT_ERROR });
						recoverableErrors = ImmutableSet.copyOf(new LicenseStatus[] {
								LicenseStatus.LIC_NO_SERVER_ANSWER, LicenseStatus.LIC_RPC_SERVER_ERROR,
								LicenseStatus.LIC_CLIENT_INT_ERROR, LicenseStatus.LIC_SERVER_INT_ERROR });
						break decoding;
					}
					chunkLength = encoded.charAt(next);
				}
				start = next + 1;
				chunk = encoded.substring(start, start + chunkLength);
				key = 7;
				pass = 0;
			}
		}
	}

	/**
	 * True once the offline allowance in hours, counted from checkedAt, has run out.
	 */
	private boolean isExpired(License license) {

		LocalDateTime now = LocalDateTime.now();
		return license.checkedAt.plusHours(license.offlineTimeHours).isBefore(now);
	}

	private boolean verifyLicense(SyncState r1, String r2) {
		
		String licenseKey = buildLicenseKey(r1);
		return checkSignature(r2, licenseKey);
	
	}

	/**
	 * When processResult is true, fresh request parameters are built first. The result is then
	 * copied into the global license status and saved. Otherwise the caller must have filled
	 * requestParams beforehand.
	 */
	public License requestLicense(boolean processResult, SyncDocConsumer<SyncErrorEvent> onComplete) {

		Log.debug(stringTable[20]);

		if (processResult)
			fillRequestParams();
	
		syncSender.setUrl(stringTable[7]);

		HttpSyncData request = new HttpSyncData();
		request.url = serverUrl;
		request.headers = requestParams;
		syncSender.setDataRequest(request);

		// The request is sent first, so processResponse reads the headers of this reply.
		syncSender.sendDataRequest();
		License license = processResponse(syncSender.getHeaders());

		if (processResult) {
			LicenseSyncState.getLicStatus().copyFrom(license);
			license.save();
		}

		if (onComplete != null) {
			SyncErrorEvent event = new SyncErrorEvent();

			event.holder = new JsonHolder();
			event.holder.value = license;

			// The callback receives the License inside a SyncErrorEvent's holder, wrapped in a
			// sync2 SyncResponse.
			core.syncsrv.sync2.SyncResponse response = new core.syncsrv.sync2.SyncResponse<>(null, null, event);
			onComplete.accept(response);
		}

		return license;

	}

	private String formatAppSignature(Integer userId, String userName) {
		return String.format(stringTable[29], userName, userId, productCode);

	}

	/**
	 * Decrypts the hex signature with the RSA public exponent and modulus from stringTable. It
	 * reverses the bytes of the result and compares them with the bytes of the expected text. A
	 * hex decoding failure counts as a mismatch.
	 */
	public static boolean checkSignature(String rsaHex, String sha256Hex) {

		String rawModule = stringTable[10];
		String publicExponent = stringTable[27];

		String decryptedHash = "";
		try {
			decryptedHash = RsaCipher.rsaDecrypt(rsaHex, publicExponent, rawModule);
		} catch (org.apache.commons.codec.DecoderException e) {
			return false;
		}
		
		byte[] decryptedRaw = decryptedHash.getBytes();
		ArrayUtils.reverse(decryptedRaw);

		byte[] expectedSha256Bytes = sha256Hex.getBytes();
		return Arrays.equals(expectedSha256Bytes, decryptedRaw);
	}
	
	/**
	 * The instance is created lazily on first call and reused afterwards.
	 */
	public static LicenseSyncClient getInstance() {
		if (instance == null)
			instance = new LicenseSyncClient();
		return instance;
	}
	
	/**
	 * When set, the next sync also runs completionCallback to refresh settings and styles.
	 */
	public void setNotifyOnComplete(boolean value) {
		notifyOnComplete = value;
	}
}
