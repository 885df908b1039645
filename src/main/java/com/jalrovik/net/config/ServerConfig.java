package com.jalrovik.net.config;

import com.jalrovik.net.util.ServerAddress;

import java.net.URI;

/**
 * Takes a server address typed as "host" or "host:port" and keeps it in ServerAddress.
 */
public class ServerConfig {

    /**
     * The port, when given, is the HTTPS port. Throws IllegalArgumentException when no host can be
     * read from the address.
     */
    public static void setServerAddress(String serverAddress) {
        URI uri = URI.create("//" + serverAddress);
        if (uri.getHost() == null) {
            throw new IllegalArgumentException("invalid server address:" + serverAddress);
        }
        ServerAddress.setHost(uri.getHost());
        if (uri.getPort() != -1) {
            ServerAddress.setHttpsPort(String.valueOf(uri.getPort()));
        }
    }
}
