// Host example: the stand-in application that the host example or a test sets up.
package host;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.project.Project;

public class HostApplication extends ServiceContainer implements Application {
    private final HostExtensionsArea extensionArea = new HostExtensionsArea();

    /** Creates the application and makes it the one ApplicationManager hands out. */
    public static HostApplication setUp() {
        HostApplication application = new HostApplication();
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
