/*
 * Message codes for the processors' handlers: 1 to 4 drive the receive loop in ContentRxProcessor,
 * and 5 and 6 drive sending in ContentTxProcessor.
 */
package com.valvirex.android.activity.call.view.content;

public class ContentRxValues {
    public static final int MSG_CRX_STATE = 0x00000001;
    public static final int MSG_CRX_START_DOWNLOAD = 0x00000002;
    public static final int MSG_CRX_DOWNLOAD_COMPLETED = 0x00000003;
    public static final int MSG_CRX_DOWNLOAD_FAILURE = 0x00000004;
    public static final int MSG_CRX_START_SENDING = 0x00000005;
    public static final int MSG_CRX_SCALE_PIC = 0x00000006;
}
