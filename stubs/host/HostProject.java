// Host example: the stand-in project, a folder on disk.
package host;

import com.intellij.database.psi.DbPsiFacade;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValuesManager;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.composer.actions.log.ComposerLogService;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import org.jetbrains.plugins.terminal.TerminalToolWindowManager;

public class HostProject extends ServiceContainer implements Project {
    private final String name;
    private final String basePath;

    /** A project on the folder basePath, with the platform services the IDE always has, in their plain form. */
    public HostProject(String name, String basePath) {
        this.name = name;
        this.basePath = basePath;
        // Only this fixed set of project services is registered, by hand and in their plain form;
        // the IDE instead registers the project services declared by the platform and every
        // plugin's descriptor.
        registerService(DumbService.class.getName(), HostDumbService.class.getName());
        registerService(ModuleManager.class.getName(), HostModuleManager.class.getName());
        registerService(ProjectFileIndex.class.getName(), HostModuleManager.FileIndex.class.getName());
        registerService(PhpIndex.class.getName(), HostPhpIndex.class.getName());
        registerService(CachedValuesManager.class.getName(), HostCachedValuesManager.class.getName());
        registerService(FileTemplateManager.class.getName(), FileTemplateManager.class.getName());
        registerService(PsiManager.class.getName(), HostPsiManager.class.getName());
        registerService(PsiFileFactory.class.getName(), HostPsiManager.Factory.class.getName());
        registerService(FileEditorManager.class.getName(), HostEditors.class.getName());
        registerService(ToolWindowManager.class.getName(), HostToolWindow.Manager.class.getName());
        registerService(StatusBarWidgetsManager.class.getName(), HostStatusBar.class.getName());
        registerService(EncodingProjectManager.class.getName(), HostPlatform.Encoding.class.getName());
        registerService(DbPsiFacade.class.getName(), HostPlatform.DataSources.class.getName());
        registerService(PhpProjectConfigurationFacade.class.getName(), PhpProjectConfigurationFacade.class.getName());
        registerService(ComposerLogService.class.getName(), ComposerLogService.class.getName());
        registerService(ComposerDataService.class.getName(), ComposerDataService.class.getName());
        registerService(com.intellij.ide.util.gotoByName.ChooseByNameFactory.class.getName(), HostPopups.ChooseByName.class.getName());
        registerService(RunContentManager.class.getName(), HostRun.Contents.class.getName());
        registerService(TerminalToolWindowManager.class.getName(), HostRun.Terminal.class.getName());
        ((HostMessageBus) ApplicationManager.getApplication().getMessageBus()).addChild((HostMessageBus) getMessageBus());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getBasePath() {
        return basePath;
    }

    @Override
    protected Project project() {
        return this;
    }

    @Override
    public ExtensionsArea getExtensionArea() {
        // Extensions are looked up in the application's area here, whereas in the IDE each project
        // has its own extension area, separate from the application's.
        return ApplicationManager.getApplication().getExtensionArea();
    }

    @Override
    public String toString() {
        return "Project " + name + " (" + basePath + ")";
    }
}
