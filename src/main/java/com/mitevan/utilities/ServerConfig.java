/*
 * Server settings read from system properties once, when the class initialises. The fields are not
 * final, so a later assignment changes what every caller reads from then on.
 */
package com.mitevan.utilities;

/**
 * Addresses of the app's servers, read from Java system properties; by default they point at the stub backend
 * (stubs/StubServer.java) on this machine. FILE_SERVER is host:port, since callers build "http://" + FILE_SERVER + path.
 */
public class ServerConfig {
    public static String API_SERVER = System.getProperty("mitevan.api.server", "http://127.0.0.1:8480/");
    public static String FILE_SERVER = System.getProperty("mitevan.file.server", "127.0.0.1:8480");
    public static String SIP_SERVER = System.getProperty("mitevan.sip.server", "127.0.0.1");
}
