package vulture.module.base;

import android.os.Message;

/**
 * Holds the modules and carries messages between them by tag.
 */
public interface ModuleContainer {

    Module getModule(ModuleTag moduleTag);

    void sendMessage(ModuleTag sender, ModuleTag recv, Message message);

    /**
     * Delivers the message to every module, the sender included.
     */
    void broadcastMessage(ModuleTag sender, Message message);
}
