// Host example: the project's DumbService once indexing is over (the stand-ins keep no index to build).
package host;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbService;

public class HostDumbService extends DumbService {
    @Override
    public boolean isDumb() {
        return false;
    }

    @Override
    public void runWhenSmart(Runnable runnable) {
        runnable.run();
    }

    @Override
    public void smartInvokeLater(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable);
    }

    @Override
    public void showDumbModeNotification(String message) {
    }
}
