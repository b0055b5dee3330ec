package app.valvano.api;

/**
 * Server settings shared by every ApiRequester call. mode 2 selects the v2 endpoints, any other
 * value the v1 ones. baseUrl has no default server: initSDK's domain or the host app sets it.
 */
public class ApiConfig {
    public static int mode = 2;
    public static boolean encrypted = false;
    public static String baseUrl = "";
    public static int timeoutMs = 30000;
    public static int maxRetries = 0;
    public static String extraSalt = "";
}
