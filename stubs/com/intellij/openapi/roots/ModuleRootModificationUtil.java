// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.roots;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.util.Consumer;

public final class ModuleRootModificationUtil {
    /** Changes the module's roots through a modifiable model, committed in a write action. */
    public static void updateModel(Module module, Consumer<? super ModifiableRootModel> task) {
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        // If the task throws, the model is never disposed here, whereas the platform disposes it.
        task.consume(model);
        ApplicationManager.getApplication().runWriteAction(model::commit);
    }
}
