/*
 * Blocks a background thread until an fk task finishes or a timeout passes, then returns the
 * result or throws. await checks the thread and its arguments and returns at once if task.d()
 * reports completion. Otherwise it registers one LatchCallback as all three listener kinds on
 * e1.b, and whichever fires first releases the one-shot latch. getResultOrThrow then maps the
 * outcome to a result, a CancellationException or an ExecutionException. A static caller id is
 * kept separately with a plain getter and setter.
 */
package com.google.android.gms;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TaskAwaiter {
   private static final String[] strings;
   private static String callerId;

   /**
    * The task is assumed finished. task.a() is checked first and task.g() second, and anything
    * else is treated as failure with task.c() as the cause.
    */
   private static <TResult> TResult getResultOrThrow(fk<TResult> task) throws ExecutionException {
      if (task.a()) {
         return (TResult)task.e();
      } else if (task.g()) {
         throw new CancellationException(strings[2]);
      } else {
         throw new ExecutionException(task.c());
      }
   }

   public static <TResult> TResult await(fk<TResult> task, long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
      // Waiting on the main thread is refused before any blocking starts.
      com.google.android.gms.common.internal.Preconditions.checkNotMainThread();
      com.google.android.gms.common.internal.Preconditions.checkNotNull(task, strings[0]);
      com.google.android.gms.common.internal.Preconditions.checkNotNull(unit, strings[1]);
      // A task that has already finished skips the latch and the callbacks entirely.
      if (task.d()) {
         return (TResult)getResultOrThrow(task);
      } else {
         TaskAwaiter.LatchCallback callback = new TaskAwaiter.LatchCallback();
         // Listeners are attached before waiting, and the latch remembers a countdown, so a
         // completion in between still wakes the wait.
         attachCallbacks(task, callback);
         // A false result means the timeout elapsed first; the task is not cancelled.
         if (!callback.awaitLatch(timeout, unit)) {
            throw new TimeoutException(strings[3]);
         } else {
            return (TResult)getResultOrThrow(task);
         }
      }
   }

   private static void attachCallbacks(fk<?> task, TaskAwaiter.TaskCallback callback) {
      // The same callback object is registered once per listener type, all on e1.b.
      task.a(e1.b, (ResultCallback2)callback);
      task.a(e1.b, (ba)callback);
      task.a(e1.b, (dx)callback);
   }

   public static String getCallerId() {
      return callerId;
   }

   public static void setCallerId(String id) {
      callerId = id;
   }

   static {
      // Decodes the string table in two passes with different keys.
      String[] decoded = new String[4];
      setCallerId("");
      String data = "";
      int limit = 47;
      char length = '\u0015';
      int pos = -1;
      int index = 0;
      outer:
      while (true) {
         // The first table is decoded with key 118 until offset 47, then the second with key 33
         // until offset 51. Each chunk's length is the character after the previous chunk.
         int key = 118;
         int start = pos + 1;
         String chunk = data.substring(start, start + length);
         int mode = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int count = chars.length;
            for (int j = 0; count > j; j++) {
               char ch = chars[j];
               int slot = j % 7;
               chars[j] = (char) ((slot != 0
                     ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 85 : 104 : 123 : 52 : 31 : 62 : 127)
                     ^ key ^ ch);
            }
            String value = new String(chars).intern();
            int next = index + 1;
            int end;
            if (mode != 0) {
               decoded[index] = value;
               pos = start + length;
               if (pos < limit) {
                  length = data.charAt(pos);
                  index = next;
                  break;
               }
               limit = 51;
               index = next;
               end = -1;
               length = '\u0018';
               data = "";
            } else {
               decoded[index] = value;
               end = start + length;
               if (end >= limit) {
                  strings = decoded;
                  break outer;
               }
               length = data.charAt(end);
               index = next;
            }
            key = 33;
            start = end + 1;
            chunk = data.substring(start, start + length);
            mode = 0;
         }
      }
   }

   private static final class LatchCallback implements TaskCallback {
      /**
       * The count is one, so the first callback to run releases the waiter, and later countDown
       * calls have no effect.
       */
      private final CountDownLatch latch = new CountDownLatch(1);

      @Override
      public final void onResult(Object result) {
         this.latch.countDown();
      }

      @Override
      public final void a() {
         this.latch.countDown();
      }

      @Override
      public final void a(Exception exception) {
         this.latch.countDown();
      }

      public final boolean awaitLatch(long timeout, TimeUnit unit) throws InterruptedException {
         return this.latch.await(timeout, unit);
      }
   }

   /**
    * Combines the three listener interfaces so one object can be registered for all of them.
    */
   interface TaskCallback extends dx, ba, ResultCallback2<Object> {
   }
}
