package vulture.module.base;

import android.os.Message;

/**
 * A part of the service that the container holds under its tag and hands messages to.
 */
public interface Module {

    ModuleTag getModuleTag();

    /**
     * Called once when the module is added; the module keeps the container to reach the others.
     */
    void setContainer(ModuleContainer container);

    void onMessage(ModuleTag sender, Message message);

    void destroy();
}
