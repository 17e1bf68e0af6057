// Host example: the module manager of the stand-in project, a plain folder without modules.
package host;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;

public class HostModuleManager extends ModuleManager {
    @Override
    public Module[] getModules() {
        return new Module[0];
    }
}
