/*
 * Exposes whiteboard sharing as a container module by delegating every call to a
 * WhiteBoardHandler. That handler is created in setContainer, so setContainer has to run before
 * messages, whiteboard calls or destroy reach this module.
 */
package com.valvirex.android.sharing;

import android.content.Context;
import android.os.Message;

import java.util.logging.Logger;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class SharingModule implements Module {

    private static final Logger LOG = Logger.getLogger("SharingModule");

    private ModuleContainer container;

    private Context context;

    private WhiteBoardHandler whiteBoard;

    public SharingModule(Context context) {
        this.context = context;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.SHARING_MODULE;
    }

    @Override
    public void onMessage(ModuleTag sender, Message msg) {
        // Container messages are posted to the whiteboard worker thread rather than handled on the
        // caller's thread.
        whiteBoard.postMessage(msg);
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
        // Each container attachment builds a new handler with its own worker and socket client.
        whiteBoard = new WhiteBoardHandler(context, container);
    }

    @Override
    public void destroy() {
        whiteBoard.destroy();
    }

    public void sendWhiteBoardData(String data) {
        whiteBoard.sendWhiteBoardMessage(data);
    }

    public void enableWhiteBoard(boolean enabled) {
        whiteBoard.enableWhiteBoard(enabled);
    }

    public void stopWhiteBoard() {
        whiteBoard.stopWhiteBoard();
    }
}
