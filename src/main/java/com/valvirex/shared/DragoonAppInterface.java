package com.valvirex.shared;

/**
 * What the application tells the call layer about the terminal it runs on.
 */
public interface DragoonAppInterface {

    DeviceType getDeviceType();

    CodecType getCodecType();
}
