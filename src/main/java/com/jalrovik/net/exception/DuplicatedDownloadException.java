package com.jalrovik.net.exception;

/**
 * A download whose target file already exists.
 */
public class DuplicatedDownloadException extends Exception {

    public DuplicatedDownloadException() {
        super("download target already exists");
    }
}
