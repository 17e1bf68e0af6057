// Host example: the Run and Terminal tool windows, a tab for each console of a process that is run.
package host;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.TerminalTitle;
import com.intellij.terminal.ui.TerminalWidget;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalToolWindowManager;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** A tool window at the bottom of the project window: shown when its tab there is the selected one. */
public class HostRun extends HostToolWindow {
    /** The tool windows at the bottom of the project window, a tab each: the Laravel one, Run and Terminal. */
    public static JComponent toolWindows(Project project, HostToolWindow laravel) {
        JTabbedPane tabs = new JTabbedPane();
        if (laravel != null) tabs.addTab("Laravel", laravel.getComponent());
        tabs.addTab("Run", ((Contents) RunContentManager.getInstance(project)).toolWindow.getComponent());
        tabs.addTab("Terminal", ((HostRun) TerminalToolWindowManager.getInstance(project).getToolWindow()).getComponent());
        return tabs;
    }

    @Override
    public boolean isVisible() {
        return getComponent().isShowing();
    }

    @Override
    public void show() {
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, getComponent());
        if (tabs != null) tabs.setSelectedComponent(getComponent());
    }

    @Override
    public void activate(Runnable runnable) {
        show();
        // The callback runs at once on the calling thread, right after the tab is selected, with
        // no focus request of any kind.
        if (runnable != null) runnable.run();
    }

    private static HostRun register(Project project, String id) {
        HostRun toolWindow = new HostRun();
        ((HostToolWindow.Manager) ToolWindowManager.getInstance(project)).register(id, toolWindow);
        return toolWindow;
    }

    private static void onSwingThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run();
        else SwingUtilities.invokeLater(runnable);
    }

    /** RunContentManager.getInstance(project): the Run tool window, with a tab showing each descriptor's component. */
    public static class Contents implements RunContentManager {
        private final HostRun toolWindow;

        public Contents(Project project) {
            toolWindow = register(project, "Run");
        }

        @Override
        public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
            onSwingThread(() -> {
                Content content = ContentFactory.getInstance().createContent(descriptor.getComponent(), descriptor.getDisplayName(), false);
                toolWindow.addContent(content);
                // A new tab is added for every descriptor shown, even one that has already been
                // shown here.
                if (descriptor.isSelectContentWhenAdded()) toolWindow.setSelectedContent(content);
                if (descriptor.isActivateToolWindowWhenAdded()) toolWindow.show();
            });
        }

        @Override
        public void toFrontRunContent(Executor executor, RunContentDescriptor descriptor) {
            onSwingThread(() -> {
                for (Content content : toolWindow.getContents()) {
                    if (content.getComponent() == descriptor.getComponent()) toolWindow.setSelectedContent(content);
                }
                toolWindow.show();
            });
        }
    }

    /** TerminalToolWindowManager.getInstance(project): the Terminal tool window, with a tab for each shell. */
    public static class Terminal extends TerminalToolWindowManager {
        private final HostRun toolWindow;
        private final Set<TerminalWidget> widgets = new CopyOnWriteArraySet<>();

        public Terminal(Project project) {
            toolWindow = register(project, "Terminal");
        }

        @Override
        public Set<TerminalWidget> getTerminalWidgets() {
            return widgets;
        }

        @Override
        public ToolWindow getToolWindow() {
            return toolWindow;
        }

        @Override
        public TerminalWidget createShellWidget(String workingDirectory, String tabName, boolean requestFocus, boolean deferSessionStartUntilUiShown) {
            Shell shell = new Shell(workingDirectory, tabName);
            // Widgets are only ever added to this set and never removed, even when their tab
            // closes.
            widgets.add(shell);
            Content content = ContentFactory.getInstance().createContent(shell, tabName, false);
            toolWindow.addContent(content);
            toolWindow.setSelectedContent(content);
            if (requestFocus) toolWindow.show();
            return shell;
        }
    }

    /** A shell in a folder: each command runs there as a plain process (sh -c, or cmd /c), its output shown in the tab; no terminal emulation. */
    private static class Shell extends ShellTerminalWidget implements TerminalWidget {
        private final String workingDirectory;
        private final TerminalTitle title;
        private final HostConsole console = new HostConsole();
        private volatile ProcessHandler running;

        Shell(String workingDirectory, String tabName) {
            this.workingDirectory = workingDirectory;
            title = new TerminalTitle() {
                @Override
                public String buildTitle() {
                    return tabName;
                }
            };
            setLayout(new BorderLayout());
            add(console.getComponent(), BorderLayout.CENTER);
        }

        @Override
        public TerminalTitle getTerminalTitle() {
            return title;
        }

        @Override
        public boolean hasRunningCommands() {
            ProcessHandler handler = running;
            // Only the command started most recently is checked, whereas the IDE asks whether the
            // shell itself has child processes still running.
            return handler != null && !handler.isProcessTerminated();
        }

        @Override
        public void sendCommandToExecute(String shellCommand) {
            // Unlike a real terminal, the command is not typed into a long-lived shell. Each one
            // runs as a separate process, so state such as a changed directory or a variable is
            // lost between commands.
            executeCommand(shellCommand);
        }

        @Override
        public void executeCommand(String shellCommand) {
            console.print("$ " + shellCommand + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
            boolean windows = File.separatorChar == '\\';
            try {
                ProcessHandler handler = new KillableColoredProcessHandler(new GeneralCommandLine(windows ? "cmd" : "/bin/sh", windows ? "/c" : "-c", shellCommand).withWorkDirectory(workingDirectory));
                console.attachToProcess(handler);
                running = handler;
                handler.startNotify();
            } catch (ExecutionException e) {
                console.print(e.getMessage() + "\n", ConsoleViewContentType.ERROR_OUTPUT);
            }
        }
    }
}
