// Host example: the text console that the IDE gives a process, showing what is printed and what the process writes.
package host;

import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class HostConsole implements ConsoleView {
    private final JTextArea text = new JTextArea();
    private final JScrollPane component = new JScrollPane(text);

    public HostConsole() {
        text.setEditable(false);
    }

    @Override
    public void print(String printed, ConsoleViewContentType contentType) {
        // The content type is ignored, so all text looks alike, unlike IntelliJ's console, which
        // styles each type differently.
        SwingUtilities.invokeLater(() -> text.append(printed));
    }

    @Override
    public void clear() {
        SwingUtilities.invokeLater(() -> text.setText(""));
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessListener() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                // Output of every type, error output included, is printed as normal output.
                print(event.getText(), ConsoleViewContentType.NORMAL_OUTPUT);
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public void dispose() {
    }

    /** TextConsoleBuilderFactory.getInstance(): each builder makes a new console. */
    public static class BuilderFactory extends TextConsoleBuilderFactory {
        @Override
        public TextConsoleBuilder createBuilder(Project project) {
            return new TextConsoleBuilder() {
                @Override
                public ConsoleView getConsole() {
                    return new HostConsole();
                }
            };
        }
    }
}
