package com.valvirex.shared.call;

/**
 * Call failures the engine reports; the reason string is the constant's name.
 */
public enum CallException {
    exception_HostUnknown,
    exception_ConfigError,
    EXCEPTION_ALLOCATE_PORT,
    exception_NetworkDisconnect,
    exception_ExceedMaxCalls,
    exception_CallExist,
    exception_CallNotExist,
    EXCEPTION_SIGNAL_TIMEOUT;

    public String getName() {
        return name();
    }
}
