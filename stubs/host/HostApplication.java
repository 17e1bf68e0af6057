// Host example: the stand-in application that the host example or a test sets up.
package host;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ui.content.ContentFactory;

public class HostApplication extends ServiceContainer implements Application {
    private final HostExtensionsArea extensionArea = new HostExtensionsArea();

    /** Creates the application with the platform services the IDE always has, and makes it the one ApplicationManager hands out. */
    public static HostApplication setUp() {
        HostApplication application = new HostApplication();
        application.registerService(ContentFactory.class.getName(), HostToolWindow.Factory.class.getName());
        application.registerService(ActionManager.class.getName(), HostActionManager.class.getName());
        application.registerService(LocalFileSystem.class.getName(), HostLocalFileSystem.class.getName());
        ApplicationManager.setApplication(application);
        return application;
    }

    @Override
    protected Project project() {
        return null;
    }

    @Override
    public ExtensionsArea getExtensionArea() {
        return extensionArea;
    }
}
