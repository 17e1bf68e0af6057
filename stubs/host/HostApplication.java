// Host example: the stand-in application that the host example or a test sets up.
package host;

import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.ide.DataManager;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ui.content.ContentFactory;
import com.intellij.util.indexing.FileBasedIndex;

public class HostApplication extends ServiceContainer implements Application {
    private final HostExtensionsArea extensionArea = new HostExtensionsArea();

    /** Creates the application with the platform services the IDE always has, and makes it the one ApplicationManager hands out. */
    public static HostApplication setUp() {
        // The IDE reads its service implementations from plugin descriptors, but here they are the
        // host's own classes, named one by one.
        HostApplication application = new HostApplication();
        application.registerService(ContentFactory.class.getName(), HostToolWindow.Factory.class.getName());
        application.registerService(ActionManager.class.getName(), HostActionManager.class.getName());
        application.registerService(LocalFileSystem.class.getName(), HostLocalFileSystem.class.getName());
        application.registerService(ProjectLocator.class.getName(), HostLocalFileSystem.Locator.class.getName());
        application.registerService(CommandProcessor.class.getName(), HostPlatform.Commands.class.getName());
        application.registerService(FileBasedIndex.class.getName(), HostPlatform.EmptyIndex.class.getName());
        application.registerService(NotificationGroupManager.class.getName(), HostPlatform.Notifications.class.getName());
        application.registerService(PasswordSafe.class.getName(), HostPlatform.Passwords.class.getName());
        application.registerService(ProjectManager.class.getName(), HostPlatform.Projects.class.getName());
        application.registerService(EditorColorsManager.class.getName(), HostPlatform.Colors.class.getName());
        application.registerService(TextConsoleBuilderFactory.class.getName(), HostConsole.BuilderFactory.class.getName());
        application.registerService(ShowSettingsUtil.class.getName(), HostSettings.class.getName());
        application.registerService(ProgressManager.class.getName(), HostProgress.class.getName());
        application.registerService(FileDocumentManager.class.getName(), HostEditors.Documents.class.getName());
        application.registerService(CopyPasteManager.class.getName(), HostPlatform.Clipboard.class.getName());
        application.registerService(DataManager.class.getName(), HostPlatform.Data.class.getName());
        application.registerService(ApplicationInfo.class.getName(), HostPlatform.Info.class.getName());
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
