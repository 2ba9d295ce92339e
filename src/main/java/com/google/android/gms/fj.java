/*
 * Receives incoming binder transactions for the cv interface and maps each transaction code to a
 * call on one of the methods this abstract class leaves to subclasses. dispatchTransaction reads
 * each call's arguments from the parcel in a fixed order. It turns strong binders into local
 * objects or wrapper objects using descriptors from the e table, then writes a no-exception header
 * into the reply. The static initializer fills e before any of this runs, and the constructor and
 * the static a method also read descriptors from it. a goes the other way, turning a binder into a
 * cv for the caller.
 */
package com.google.android.gms;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Abstract because it defines none of the methods dispatchTransaction calls, so a concrete
 * subclass must supply them; its constructor hands e[6] to the RemoteStub constructor.
 */
public abstract class fj extends RemoteStub implements cv {
  /**
   * Seven decoded strings, filled once by the static initializer. Indices 0, 1, 2, 3 and 5 are
   * passed to queryLocalInterface in dispatchTransaction, 4 is used by a, and 6 goes to the
   * superclass constructor.
   */
  private static final String[] e;

  // Decodes the binder interface descriptors used below.
  static {
    // One slot per decoded string, written in order through index; the array is published to e
    // only after the last chunk of the second source.
    String[] decoded = new String[7];
    String source = "";
    // End of the first encoded source; once a chunk's following length position reaches it,
    // decoding switches to the second source, whose limit is 142.
    int limit = 340;
    // Each chunk is preceded by one char holding its length. For the first chunk the length is
    // taken from the char 'B' (66), and the chunk starts at offset + 1 = 0.
    char size = 'B';
    int offset = -1;
    int index = 0;
    outer:
    while (true) {
      // The key is 69 for every chunk of the first source and 41 for every chunk of the second.
      int key = 69;
      int start = offset + 1;
      String chunk = source.substring(start, start + size);
      // pass is -1 while reading the first source and 0 while reading the second; it selects which
      // branch below stores the value and locates the next chunk.
      int pass = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int count = chars.length;
        int pos = 0;
        while (true) {
          if (count <= pos) {
            // Interning makes equal descriptor strings share one String instance.
            String value = new String(chars).intern();
            int nextIndex = index + 1;
            int end;
            if (pass != 0) {
              decoded[index] = value;
              // The next length char sits right after this chunk. For the first chunk it is at 0 +
              // 66 = 66, so the following chunk begins at 67.
              offset = start + size;
              if (offset < limit) {
                size = source.charAt(offset);
                index = nextIndex;
                continue outer;
              }
              // First source exhausted: switch to the second source and set end to -1, so the
              // shared code below starts its first chunk at index 0 with length '?' (63).
              limit = 142;
              source = "";
              index = nextIndex;
              size = '?';
              end = -1;
            } else {
              decoded[index] = value;
              // In the second source, the length char after the chunk decides whether another
              // string follows; reaching limit ends decoding and assigns e.
              end = start + size;
              if (end >= limit) {
                e = decoded;
                break outer;
              }
              size = source.charAt(end);
              index = nextIndex;
            }
            // Shared by both branches: prepares the next second-source chunk and breaks out so the
            // middle loop re-reads its characters under key 41.
            key = 41;
            start = end + 1;
            chunk = source.substring(start, start + size);
            pass = 0;
            break;
          }
          int mask;
          // The mask cycles through seven values by position; position 8, for example, uses 8 % 7
          // = 1, giving mask 21.
          switch (pos % 7) {
            case 0:
              mask = 58;
              break;
            case 1:
              mask = 21;
              break;
            case 2:
              mask = 63;
              break;
            case 3:
              mask = 18;
              break;
            case 4:
              mask = 84;
              break;
            case 5:
              mask = 59;
              break;
            default:
              mask = 82;
              break;
          }
          // Each char is XORed with both key and mask. With key 69 and mask 21 the combined value
          // is 69 ^ 21 = 80, and because XOR undoes itself, the same step reverses the encoding.
          chars[pos] = (char) (key ^ mask ^ chars[pos]);
          pos++;
        }
      }
    }
  }

  /**
   * Codes with no case, such as 0, 41, negatives and anything above 44, return false without
   * touching the reply. A handled code normally calls its method, then writes the no-exception
   * header and returns true.
   */
  @Override
  protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags)
      throws RemoteException {
    // A non-null guard makes each handled case fall through into the next one.
    int[] guard = K.d_4();
    // Every case reads its arguments in exactly the order the caller wrote them. Java evaluates
    // call arguments left to right, so in case 1 the binder is read first, then the bi object, and
    // the long last. Reordering arguments or reads would misalign the parcel.
    switch (code) {
      case 1:
        // Raw binders for av arguments go through av.a.a rather than the queryLocalInterface
        // pattern used for callbacks.
        initialize(
            av.a.a(parcel.readStrongBinder()),
            cM.a(parcel, bi.CREATOR),
            parcel.readLong());
        if (guard == null) {
          break;
        }
      case 2:
        // cM.b is called twice, so two values of that form are read between the Bundle and the
        // trailing long.
        logEvent(
            parcel.readString(),
            parcel.readString(),
            cM.a(parcel, Bundle.CREATOR),
            cM.b(parcel),
            cM.b(parcel),
            parcel.readLong());
        if (guard == null) {
          break;
        }
      case 3:
        {
          String first = parcel.readString();
          String second = parcel.readString();
          Bundle bundle = cM.a(parcel, Bundle.CREATOR);
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          // A null binder gives the called method a null callback rather than a wrapper.
          if (binder == null) {
            callback = null;
          } else {
            // queryLocalInterface returns the local object when the binder lives in this process.
            // If that object is an a0 it is used directly; otherwise the binder is wrapped in a
            // new bf. This case queries e[5], while the later a0 callbacks query e[3].
            IInterface iInterface = binder.queryLocalInterface(e[5]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          // The trailing long is read only after the binder, matching the write order.
          logEventAndBundle(first, second, bundle, callback, parcel.readLong());
        }
        if (guard == null) {
          break;
        }
      case 4:
        setUserProperty(
            parcel.readString(),
            parcel.readString(),
            av.a.a(parcel.readStrongBinder()),
            cM.b(parcel),
            parcel.readLong());
        if (guard == null) {
          break;
        }
      case 5:
        {
          String first = parcel.readString();
          String second = parcel.readString();
          boolean flag = cM.b(parcel);
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            // Same null, local or bf choice as case 3, looked up under e[3]; the cM.b value is
            // read before the binder.
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          getUserProperties(first, second, flag, callback);
        }
        if (guard == null) {
          break;
        }
      case 6:
        {
          String value = parcel.readString();
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          getMaxUserProperties(value, callback);
        }
        if (guard == null) {
          break;
        }
      case 7:
        setUserId(parcel.readString(), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 8:
        // The Bundle precedes the long, so the caller must write them in that order.
        setConditionalUserProperty(cM.a(parcel, Bundle.CREATOR), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 9:
        clearConditionalUserProperty(
            parcel.readString(),
            parcel.readString(),
            cM.a(parcel, Bundle.CREATOR));
        if (guard == null) {
          break;
        }
      case 10:
        {
          String first = parcel.readString();
          String second = parcel.readString();
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          getConditionalUserProperties(first, second, callback);
        }
        if (guard == null) {
          break;
        }
      case 11:
        setMeasurementEnabled(cM.b(parcel), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 12:
        resetAnalyticsData(parcel.readLong());
        if (guard == null) {
          break;
        }
      case 13:
        setMinimumSessionDuration(parcel.readLong());
        if (guard == null) {
          break;
        }
      case 14:
        setSessionTimeoutDuration(parcel.readLong());
        if (guard == null) {
          break;
        }
      case 15:
        setCurrentScreen(
            av.a.a(parcel.readStrongBinder()),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong());
        if (guard == null) {
          break;
        }
      case 16:
        {
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          getCurrentScreenName(callback);
        }
        if (guard == null) {
          break;
        }
      case 17:
        {
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          getCurrentScreenClass(callback);
        }
        if (guard == null) {
          break;
        }
      case 18:
        {
          IBinder binder = parcel.readStrongBinder();
          fU provider;
          if (binder == null) {
            provider = null;
          } else {
            // fU providers are looked up under e[1] and fall back to a new bB wrapping the binder.
            IInterface iInterface = binder.queryLocalInterface(e[1]);
            provider = iInterface instanceof fU ? (fU) iInterface : new bB(binder);
          }
          setInstanceIdProvider(provider);
        }
        if (guard == null) {
          break;
        }
      case 19:
        {
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          getCachedAppInstanceId(callback);
        }
        if (guard == null) {
          break;
        }
      case 20:
        {
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          getAppInstanceId(callback);
        }
        if (guard == null) {
          break;
        }
      case 21:
        {
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          getGmpAppId(callback);
        }
        if (guard == null) {
          break;
        }
      case 22:
        {
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          generateEventId(callback);
        }
        if (guard == null) {
          break;
        }
      case 23:
        beginAdUnitExposure(parcel.readString(), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 24:
        endAdUnitExposure(parcel.readString(), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 25:
        onActivityStarted(av.a.a(parcel.readStrongBinder()), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 26:
        onActivityStopped(av.a.a(parcel.readStrongBinder()), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 27:
        onActivityCreated(
            av.a.a(parcel.readStrongBinder()),
            cM.a(parcel, Bundle.CREATOR),
            parcel.readLong());
        if (guard == null) {
          break;
        }
      case 28:
        onActivityDestroyed(av.a.a(parcel.readStrongBinder()), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 29:
        onActivityPaused(av.a.a(parcel.readStrongBinder()), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 30:
        onActivityResumed(av.a.a(parcel.readStrongBinder()), parcel.readLong());
        if (guard == null) {
          break;
        }
      case 31:
        {
          // The av value is read before the callback binder, and the long comes after both.
          av wrapper = av.a.a(parcel.readStrongBinder());
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          onActivitySaveInstanceState(wrapper, callback, parcel.readLong());
        }
        if (guard == null) {
          break;
        }
      case 32:
        {
          Bundle bundle = cM.a(parcel, Bundle.CREATOR);
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          performAction(bundle, callback, parcel.readLong());
        }
        if (guard == null) {
          break;
        }
      case 33:
        // Reads an int and a string, then three binders in sequence, each converted through
        // av.a.a.
        logHealthData(
            parcel.readInt(),
            parcel.readString(),
            av.a.a(parcel.readStrongBinder()),
            av.a.a(parcel.readStrongBinder()),
            av.a.a(parcel.readStrongBinder()));
        if (guard == null) {
          break;
        }
      case 34:
        {
          IBinder binder = parcel.readStrongBinder();
          aL listener;
          if (binder == null) {
            listener = null;
          } else {
            // Case 34 looks up its listener under e[0], while cases 35 and 36 use e[2]; all three
            // fall back to wrapping the binder in a new bN.
            IInterface iInterface = binder.queryLocalInterface(e[0]);
            listener = iInterface instanceof aL ? (aL) iInterface : new bN(binder);
          }
          setEventInterceptor(listener);
        }
        if (guard == null) {
          break;
        }
      case 35:
        {
          IBinder binder = parcel.readStrongBinder();
          aL listener;
          if (binder == null) {
            listener = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[2]);
            listener = iInterface instanceof aL ? (aL) iInterface : new bN(binder);
          }
          registerOnMeasurementEventListener(listener);
        }
        if (guard == null) {
          break;
        }
      case 36:
        {
          IBinder binder = parcel.readStrongBinder();
          aL listener;
          if (binder == null) {
            listener = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[2]);
            listener = iInterface instanceof aL ? (aL) iInterface : new bN(binder);
          }
          unregisterOnMeasurementEventListener(listener);
        }
        if (guard == null) {
          break;
        }
      case 37:
        // cM.a is called here with only the parcel, unlike the two-argument form used for Bundle
        // and bi values.
        initForTests(cM.a(parcel));
        if (guard == null) {
          break;
        }
      case 38:
        {
          IBinder binder = parcel.readStrongBinder();
          a0 callback;
          if (binder == null) {
            callback = null;
          } else {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          // The int is read after the binder, so in the parcel it follows the callback.
          getTestFlag(callback, parcel.readInt());
        }
        if (guard == null) {
          break;
        }
      case 39:
        setDataCollectionEnabled(cM.b(parcel));
        if (guard == null) {
          break;
        }
      case 40:
        {
          IBinder binder = parcel.readStrongBinder();
          // Starts as null and is replaced only for a non-null binder, which gives the same result
          // as the if/else form in the other cases.
          a0 callback = null;
          if (binder != null) {
            IInterface iInterface = binder.queryLocalInterface(e[3]);
            callback = iInterface instanceof a0 ? (a0) iInterface : new bf(binder);
          }
          isDataCollectionEnabled(callback);
        }
        if (guard == null) {
          break;
        }
      // There is no case 41, so that code reaches default and returns false.
      case 42:
        setDefaultEventParameters(cM.a(parcel, Bundle.CREATOR));
        if (guard == null) {
          break;
        }
      case 43:
        clearMeasurementEnabled(parcel.readLong());
        if (guard == null) {
          break;
        }
      case 44:
        setConsent(cM.a(parcel, Bundle.CREATOR), parcel.readLong());
        // The last case. With a non-null guard, a run that entered at any earlier case ends here
        // by returning false, so the reply gets no header. With a null guard it breaks out
        // normally.
        if (guard != null) {
          return false;
        }
        break;
      default:
        return false;
    }
    // Reached only through a break: writes the no-exception header before any result data, then
    // reports the code as handled.
    reply.writeNoException();
    return true;
  }

  /**
   * Converts a binder into a cv. A null binder gives null, a same-process cv found under e[4] is
   * returned as is, and any other binder is wrapped in a new bn.
   */
  public static cv a(IBinder binder) {
    if (binder == null) return null;
    IInterface iInterface = binder.queryLocalInterface(e[4]);
    if (iInterface instanceof cv) return (cv) iInterface;
    return new bn(binder);
  }

  public fj() {
    // e is already filled here because the static initializer runs before any constructor.
    super(e[6]);
  }
}
