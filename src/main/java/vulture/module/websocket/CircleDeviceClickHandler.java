package vulture.module.websocket;

import com.valvirex.shared.Msg;

import vulture.module.base.ModuleTag;

/**
 * Routes a push message by its category to the module that handles it and the message code it
 * goes under: 1 call signalling (to the call module), 2 business notification, 3 notification
 * events (both to the business module). The client sends under the same categories.
 */
final class CircleDeviceClickHandler {

    private CircleDeviceClickHandler() {
    }

    /**
     * @return null for a category no module handles
     */
    static ModuleTag moduleTagOf(int category) {
        switch (category) {
            case 1:
                return ModuleTag.CALL_MODULE;
            case 2:
            case 3:
                return ModuleTag.BUSINESS_MODULE;
            default:
                return null;
        }
    }

    static int messageCodeOf(int category) {
        switch (category) {
            case 1:
                return Msg.Push.WS_SIGNALING; // signalling
            case 2:
                return Msg.Push.WS_BUSINESS; // business notification
            case 3:
                return Msg.Push.WS_REAL_NOTIFICATION; // notification events
            default:
                return 0;
        }
    }
}
