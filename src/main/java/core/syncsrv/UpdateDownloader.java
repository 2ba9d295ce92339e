package core.syncsrv;

import core.helpers.CommonHelper;
import core.helpers.Log;
import core.helpers.ReflectiveReader;
import core.syncsrv.sync2.HttpSyncClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.LocalDateTime;

public class UpdateDownloader implements Observer
{
	private static final String[] strings;
	private boolean updating = false;

	private boolean downloadUpdate(String url)
	{
		boolean active = EventDispatcher.isSuspended();
		File targetFile;
		deleteOldFiles();
		String fileName = new File(url).getName();
		targetFile = new File(strings[12] + fileName);

		// изменяем таймауты
		OkHttpClient downloadClient = HttpSyncClient.getInstance().getClient().newBuilder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.writeTimeout(5, TimeUnit.SECONDS)
				.readTimeout(5, TimeUnit.SECONDS)
				.retryOnConnectionFailure(false)
				.protocols(Arrays.asList(Protocol.HTTP_1_1))
				.build();

		try
		{
			Request request = new Request.Builder().url(url).get().build();
			Response response = null;

			try
			{
				Log.info(strings[6]);
				response = downloadClient.newCall(request).execute();
				if (response.isSuccessful())
				{
					ResponseBody body = response.body();
					long fileLen = body == null ? 0 : body.contentLength();
					if (fileLen != 0)
					{
						BufferedInputStream in = new BufferedInputStream(body.byteStream());
						FileOutputStream fos = new FileOutputStream(targetFile);
						BufferedOutputStream bout = new BufferedOutputStream(fos);
						int data;
						int percentCompleted;
						int prevPercentCompleted = 10;

						while ((data = in.read()) != -1)
						{
							bout.write(data);
							double percent = fos.getChannel().size() * 100.0 / fileLen;
							percentCompleted = (int) percent;
							if ((percentCompleted % 10 == 0) && (percent >= prevPercentCompleted))
							{
								Log.debug(String.format(Locale.getDefault(),
										strings[13], percentCompleted));
								prevPercentCompleted += 10;
							}

							if (!active)
								break;
						}
						Log.debug(strings[2]);
						in.close();
						bout.close();
					}
					else
						return false;
				}
				else
					return false;
			}
			finally
			{
				if (response != null)
				{
					if (response.body() != null)
					{
						try { response.body().close(); } catch (Exception ignored) {}
					}
					try { response.close(); } catch (Exception ignored) {}
				}
			}

			return launchInstaller(fileName);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			downloadClient.dispatcher().executorService().shutdown();
			downloadClient.connectionPool().evictAll();
			try
			{
				if (downloadClient.cache() != null)
				{ downloadClient.cache().close(); }
			}
			catch (IOException ignored) {}
		}
	}

	private void deleteOldFiles()
	{
		boolean manual = EventDispatcher.isActive();
		File targetDir = new File(strings[9]);
		if (!targetDir.isDirectory() || !targetDir.exists())
			return;

		File[] filesList = targetDir.listFiles(new FilenameFilter()
		{
			private static final String prefix;

			static
			{
				char[] chars = "".toCharArray();
				for (int i = 0; i < chars.length; i++)
				{
					int k = i % 7;
					chars[i] = (char) (chars[i] ^ ((k != 0
							? k != 1 ? k != 2 ? k != 3 ? k != 4 ? k != 5 ? 46 : 53 : 103 : 108 : 63 : 113 : 23)
							^ 0x49));
				}
				prefix = new String(chars).intern();
			}

			@Override
			public boolean accept(File dir, String name)
			{
				return name.toLowerCase().startsWith(prefix);
			}
		});
		long lastMonth = CommonHelper.toMillis(LocalDateTime.now().minusMonths(1));

		for (File file : filesList)
		{
			try
			{
				if (file.lastModified() < lastMonth)
				{
					if (file.delete())
					{
						Log.info(strings[1] + file.getName() + strings[3]);
						if (!manual)
							continue;
					}
					Log.warn(strings[15] + file.getName() + strings[16]);
				}
			}
			catch (Exception e)
			{
				Log.error(e.getMessage());
			}

			if (manual)
				break;
		}
	}

	@Override
	public void update(Observable observable, Object runnable)
	{
		boolean manual = EventDispatcher.isSuspended();
		if (updating) // другой обработчик в работе
			return;
		if (!CommonHelper.isUpdateAllowed())
		{
			Log.error(strings[8]);
			return;
		}

		try
		{
			SyncErrorEvent e = (SyncErrorEvent)runnable;
			if (SyncErrorEvent.isValid(e))
			{
				if (e.error != null)
				{
					Log.error(String.format(strings[11], e.error.getCode().toString(), e.error.detail));
					if (manual)
						return;
				}
				if (e.holder == null)
					return;
				updating = true;
				startDownloadThread(e.holder.getStringValue(strings[4]));
			}
		}
		catch (Exception ex)
		{
			// флаг снимается здесь только при исключении
			updating = false;
			throw ex;
		}
	}

	private boolean launchInstaller(String fileName)
	{
		boolean res;
		int pid = ReflectiveReader.readValue();

		try
		{
			new ProcessBuilder(strings[5],
					strings[0],
					strings[14],
					fileName,
					String.valueOf(pid)).start();
			res = true;
		}
		catch (Exception e)
		{
			Log.error(e.getMessage());
			res = false;
		}
		return res;
	}

	private void startDownloadThread(final String url)
	{
		new Thread(()->
		{
			boolean manual = EventDispatcher.isSuspended();
			if (!downloadUpdate(url))
			{
				Log.error(strings[10]);
				if (!manual)
					Log.info(strings[7]);
			}
			else
				Log.info(strings[7]);
			updating = false;
		}).start();
	}

	private static String decode(String encoded, int base)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int k = i % 7;
			int key = k != 0 ? k != 1 ? k != 2 ? k != 3 ? k != 4 ? 67 : 49 : 55 : 101 : 93 : 102;
			chars[i] = (char) (chars[i] ^ (base ^ key));
		}
		return new String(chars).intern();
	}

	static
	{
		// строки упакованы в два блока, каждая с префиксом длины
		String[] decoded = new String[17];
		int index = 0;

		String packed = "";
		int pos = 0;
		int len = '\u0004';
		while (true)
		{
			int end = pos + len;
			decoded[index++] = decode(packed.substring(pos, end), 93);
			if (end >= 274)
				break;
			len = packed.charAt(end);
			pos = end + 1;
		}

		packed = "";
		pos = 0;
		len = '\u0006';
		while (true)
		{
			int end = pos + len;
			decoded[index++] = decode(packed.substring(pos, end), 100);
			if (end >= 26)
				break;
			len = packed.charAt(end);
			pos = end + 1;
		}

		strings = decoded;
	}
}
