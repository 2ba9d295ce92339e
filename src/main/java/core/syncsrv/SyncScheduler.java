package core.syncsrv;

import core.helpers.Log;
import core.utils.StringUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;

public class SyncScheduler {

  private static final String[] messages;

  private static LocalDateTime startedAt;
	private static Timer	timer;

	// Decodes the message table.
	static {
		String[] decoded = new String[2];
		char partLength = '\u000e';
		int end = -1;
		int count = 0;
		while (true) {
			int start = end + 1;
			end = partLength + start;
			char[] chars = ""
					.substring(start, end).toCharArray();
			int charCount = chars.length;
			for (int pos = 0; charCount > pos; pos++) {
				char ch = chars[pos];
				int slot = pos % 7;
				int key = 5;
				if (slot != 0) {
					if (slot != 1) {
						if (slot != 2) {
							if (slot != 3) {
								if (slot != 4) {
									if (slot != 5) {
										key = 63;
									}
								} else {
									key = 4;
								}
							} else {
								key = 71;
							}
						} else {
							key = 117;
						}
					} else {
						key = 45;
					}
				} else {
					key = 49;
				}
				chars[pos] = (char) (ch ^ (0x48 ^ key));
			}
			String value = new String(chars).intern();
			int next = count + 1;
			decoded[count] = value;
			if (end >= 30) {
				messages = decoded;
				startedAt = new LocalDateTime();
				break;
			}
			partLength = "".charAt(end);
			count = next;
		}
	}

	/**
	 * Периодическая синхронизация с сервером.
	 */
  static class PeriodicSyncTask extends TimerTask {

    private static final String[] messages;

    // Decodes the message table.
    static {
      String[] decoded = new String[3];
      char partLength = '\u001e';
      int end = -1;
      int count = 0;
      while (true) {
        int start = end + 1;
        end = partLength + start;
        char[] chars = ""
            .substring(start, end).toCharArray();
        int charCount = chars.length;
        for (int pos = 0; charCount > pos; pos++) {
          char ch = chars[pos];
          int slot = pos % 7;
          chars[pos] = (char) (ch ^ ((slot != 0
              ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 76 : 18 : 28 : 121 : 96 : 119 : 116)
              ^ 0x17));
        }
        String value = new String(chars).intern();
        int next = count + 1;
        decoded[count] = value;
        if (end >= 65) {
          messages = decoded;
          break;
        }
        partLength = ""
            .charAt(end);
        count = next;
      }
    }

	  @Override
	  public void run() {
	    Log.info(messages[2] + StringUtils.formatDateTime(new LocalDateTime()) 
	        + messages[1] + StringUtils.formatDateTime(startedAt));
	    try {
	      LicenseSyncClient.getInstance().sync(r -> {
	        if (r != null && r.hasError()) {
	          SyncErrorEvent event = (SyncErrorEvent) r.data;
	          Log.error(event.error.message);
	        }
	      });

	      LicenseSyncState.checkLicense();
	    } catch (Exception ex) {
	      Log.error(ex.getMessage(), ex);
	    }
	    
      if (LicenseSyncState.getLicStatuses().getPending().length > 0)  
        LicenseSyncState.getLicStatuses().processPending();

      int delay_min = 30 + new Random().nextInt(60);
      
			if (timer == null)
				return;

			long delay = TimeUnit.MINUTES.toMillis(delay_min);
			timer.schedule(new PeriodicSyncTask(), (delay));

			Log.info(messages[0] + StringUtils.formatDateTime(new LocalDateTime().plusMillis(((int) delay))));
		}
	}

	public static void reset() {
	  SyncScheduler.stopTimer();
	  SyncScheduler.startTimer();
	}

  public static void stopTimer() {
    if (timer == null)
      return;
    Log.info(messages[0]);
    timer.cancel();
    timer = null;
    try {
      Thread.sleep(1000L);
    } catch (InterruptedException e) {
    }   
  }

  public static void startTimer() {
    Log.info(messages[1]);
    timer = new Timer();
    new PeriodicSyncTask().run();
  }
}
