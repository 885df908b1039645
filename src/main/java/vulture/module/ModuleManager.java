/*
 * Registers modules by tag and routes Message objects between them. addModule makes this manager
 * each module's container, sendMessage delivers to one tag, and broadcastMessage hands every
 * registered module its own copy. The map is a ConcurrentHashMap, so iterating it while another
 * thread registers a module does not throw.
 */
package vulture.module;

import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * ModuleManager:模块管理及消息分发类
 */
public class ModuleManager implements ModuleContainer {
    private static final Logger LOGGER = Logger.getLogger(ModuleManager.class.getName());

    private Map<ModuleTag, Module> modules;

    public ModuleManager() {
        this.modules = new ConcurrentHashMap<>();
    }

    // init the modules
    public void addModule(Module module) {
        // Null modules and modules without a tag are ignored; a second module with the same tag
        // replaces the first one without destroying it.
        if (module != null && module.getModuleTag() != null) {
            module.setContainer(this);
            this.modules.put(module.getModuleTag(), module);
        }
    }

    public void destroyModules() {
        LOGGER.info("Going to destroyModules");
        // Destroys each module but leaves it in the map, so getModule still returns it afterwards.
        for (Module module : modules.values()) {
            module.destroy();
        }
    }

    @Override
    public Module getModule(ModuleTag moduleTag) {
        return modules.get(moduleTag);
    }

    @Override
    public void sendMessage(ModuleTag sender, ModuleTag recv, Message message) {
        Module module = this.modules.get(recv);
        // A message for an unregistered tag is dropped with no log entry.
        if (module != null) {
            LOGGER.info(String.format("send message from %s to %s, message what = %d", sender,
                    recv, message.what));
            module.onMessage(sender, message);
        }
    }

    @Override
    public void broadcastMessage(ModuleTag sender, Message message) {
        LOGGER.info(String.format("send message from %s , message what = %d", sender,
                message.what));
        for (Module module : this.modules.values()) {
            // Every module, including the sender, gets a pooled copy, so one handler changing or
            // recycling its copy does not affect the others; the original message is left
            // untouched.
            module.onMessage(sender, Message.obtain(message));
        }
    }

}
