package core.helpers;

/**
 * Auto start of the server with the system. On Android the boot receiver starts MainService;
 * this checkout holds nothing else that registers the server for auto start, so start only logs.
 */
public class AutoStartService {

    public static void start() {
        Log.info(AutoStartService.class.getSimpleName());
    }
}
