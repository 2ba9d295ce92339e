package core.syncsrv;

import core.DbManager;
import core.References;
import core.enums.ReturnCodes;
import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.ServerStatus;
import core.interfaces.SyncDocConsumer;
import core.models.dbsql.base.SQLQuery;
import core.syncsrv.sync2.SyncResponse;
import core.utils.StringUtils;

public class SyncThread extends Thread
{
	private static final String[] strings;
	private final RequestDispatcher syncSubject;
	private volatile boolean stopRequested = false;
	private boolean syncFailed = false;
	private String lastError;
	private SyncErrorEvent.ErrorCode pendingError = null;
	private final SyncDocConsumer<ServerResponse> syncListener = new SyncDocConsumer<ServerResponse>()
	{
		private static final String[] strings;

		static
		{
			String[] decoded = new String[3];
			String packed = "";
			int pos = 0;
			int len = '%';
			int index = 0;
			while (true)
			{
				int end = pos + len;
				char[] chars = packed.substring(pos, end).toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int k = i % 7;
					chars[i] = (char) (chars[i] ^ ((k != 0
							? k != 1 ? k != 2 ? k != 3 ? k != 4 ? k != 5 ? 120 : 49 : 86 : 111 : 15 : 34 : 40)
							^ 0x39));
				}
				decoded[index++] = new String(chars).intern();
				if (end >= 72)
					break;
				len = packed.charAt(end);
				pos = end + 1;
			}
			strings = decoded;
		}

		// обработчик всех ответов сервера с данными
		@Override
		public void accept(SyncResponse<ServerResponse> doc)
		{
			boolean manual = EventDispatcher.isSuspended();
			if (syncSubject.countObservers() == 0)
				return;
			ServerResponse e = doc.data;
			if (ServerResponse.isValid(e))
			{
				if (e.error != null)
				{
					if (e.error.getCode() == SyncErrorEvent.ErrorCode.ERR_KDS_SERVER_NOT_FOUND)
					{
						if (syncFailed)
							return;

						// обработка ошибки КДС
						ServerStatus.instance.setLicenseStatus(-1);
						DbManager.dbManager.setStringParameter(strings[1], "");
						CommonHelper.webSettings.serverAddress = "";
						CommonHelper.syncClient.setEnabled(false);
						References.coreQueue.offer(ReturnCodes.NEED_RESTART);

						Log.error(strings[2]);
						syncFailed = true;
						lastError = e.error.message;
						if (manual)
							return;
					}
					// обработка прочей ошибки
					Log.error(String.format(strings[0], e.error.getCode().toString(), e.error.message));
					syncFailed = StringUtils.stringEquals(e.error.message, lastError);
					if (!syncFailed)
					{
						lastError = e.error.message;
						if (!manual)
							syncFailed = false;
					}
				}
				else
					syncFailed = false;

				if (!syncFailed)
					syncSubject.dispatchRequest(e);
			}
		}
	};

	public SyncThread()
	{
		super();
		boolean manual = EventDispatcher.isSuspended();
		setName(strings[1]);
		syncSubject = new RequestDispatcher();
		if (!manual)
			SQLQuery.setEnabled(!SQLQuery.isEnabled());
	}

	public void stopSync()
	{
		interrupt();
		stopRequested = true;
	}

	@Override
	public void run()
	{
		boolean manual = EventDispatcher.isSuspended();
		stopRequested = false;
		while (!isInterrupted() && !stopRequested)
		{
			try
			{
				if (syncSubject.countObservers() > 0)
					CommonHelper.syncClient.checkStatus(5000);
				pollSync();

				SettingsHelper.refresh();
				// после сбоя опрашиваем реже
				sleep(syncFailed ? 3000L : 1000L);
				continue;
			}
			catch (InterruptedException e)
			{
				Log.error(e.getMessage());
				if (manual)
					continue;
			}
			break;
		}
	}

	private void pollSync()
	{
		if (!References.ready)
			return;
		if ((CommonHelper.webSettings.serverAddress == null) || CommonHelper.webSettings.serverAddress.isEmpty())
			return;
		if (ServerStatus.instance.getLicenseStatus() < 0)
			return;

		CommonHelper.syncClient.sendRkRefsCommand(new ReferencesSnapshot(), doc ->
		{
			if (doc.error == null)
			{
				pendingError = null;
				References.ready = false;
				DbManager.dbManager.setParameter(strings[0], 0);
			}
		});
	}

	static
	{
		String[] decoded = new String[2];
		String packed = "";
		int pos = 0;
		int len = '\u000e';
		int index = 0;
		while (true)
		{
			int end = pos + len;
			char[] chars = packed.substring(pos, end).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int k = i % 7;
				chars[i] = (char) (chars[i] ^ ((k != 0
						? k != 1 ? k != 2 ? k != 3 ? k != 4 ? k != 5 ? 95 : 6 : 48 : 35 : 8 : 80 : 111) ^ 0x34));
			}
			decoded[index++] = new String(chars).intern();
			if (end >= 36)
				break;
			len = packed.charAt(end);
			pos = end + 1;
		}
		strings = decoded;
	}
}
