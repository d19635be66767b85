package com.mitevan.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.NetworkOnMainThreadException;

import com.mitevan.view.BlaBlaApplication;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Network state checks. They read ConnectivityManager through BlaBlaApplication's context and
 * answer false when the Application does not exist yet.
 */
public class ConnectionDetector {

    private static final int PING_TIMEOUT_MS = 5000;

    private ConnectionDetector() {
    }

    private static ConnectivityManager getConnectivityManager() {
        BlaBlaApplication application = BlaBlaApplication.getInstance();
        if (application == null) {
            return null;
        }
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True when the active (default) network is connected. This reads the same NetworkInfo state
     * that ConnectionChangingListener reports as connected or disconnected.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetworkAvailability() {
        ConnectivityManager manager = getConnectivityManager();
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when any network, the default one or another, is connected or connecting.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnectingToInternet() {
        ConnectivityManager manager = getConnectivityManager();
        if (manager == null) {
            return false;
        }
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo info = manager.getNetworkInfo(network);
            if (info != null && info.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a TCP connection to the app's API server (ServerConfig.API_SERVER), waiting at most
     * five seconds, and closes it again. True when the connection was made. It blocks; where the
     * platform forbids network use on the main thread, a call from there answers false.
     */
    public static boolean doPing() {
        try {
            URI uri = URI.create(ServerConfig.API_SERVER);
            String host = uri.getHost();
            if (host == null) {
                return false;
            }
            int port = uri.getPort();
            if (port == -1) {
                port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), PING_TIMEOUT_MS);
                return true;
            }
        } catch (IOException | IllegalArgumentException | NetworkOnMainThreadException e) {
            Log.normal("ConnectionDetector", "ping failed: " + e);
            return false;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null when there is
     * none.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.exception(e);
        }
        return null;
    }
}
