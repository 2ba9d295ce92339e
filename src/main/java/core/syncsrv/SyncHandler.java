package core.syncsrv;

/**
 * Command sent to the sync server (the body of SyncSender2.sendCMD): the client id and its payload.
 */
public class SyncHandler extends SyncTypes {
    private static boolean suspended;

    public String clientId;

    public ServerResponse payload;

    public static void setSuspended(boolean mSuspended) {
        suspended = mSuspended;
    }

    public static boolean isSuspended() {
        return suspended;
    }
}
