package core.syncsrv;

/**
 * Observer of the update requests. SyncEventDispatcher finds its observers by class simple name,
 * and UpdateInstaller is the name it looks for; UpdateDownloader does the work.
 */
public class UpdateInstaller extends UpdateDownloader {
}
