package com.jalrovik.net.exception;

/**
 * A download whose response body held no bytes.
 */
public class DownloadEmptyFileException extends Exception {

    public DownloadEmptyFileException() {
        super("downloaded file is empty");
    }
}
