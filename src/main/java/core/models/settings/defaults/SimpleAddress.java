/*
 * Plain holder of host, port, user and password, plus a class-wide initialized flag that the
 * static block sets to true when the class is loaded.
 */
package core.models.settings.defaults;

public class SimpleAddress
{
    public String host;
    public int port;
    public String user;
    public String password;

    private static boolean initialized = false;

    static public boolean needsInit()
    {
        return !isInitialized();
    }

    static public void setInitialized(boolean initialized)
    {
        SimpleAddress.initialized = initialized;
    }

    static public boolean isInitialized()
    {
        return initialized;
    }

    static
    {
        if (needsInit())
            setInitialized(true);
    }
}
