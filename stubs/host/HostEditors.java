// Host example: the project's editor tabs: each file opened shows its text (read only: the stand-ins have no editor).
package host;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class HostEditors extends FileEditorManager {
    private final JTabbedPane component = new JTabbedPane();

    public JComponent getComponent() {
        return component;
    }

    /** Opens the file in a tab; there is no text editor to hand back. */
    @Override
    public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        openFile(descriptor.getFile(), focusEditor);
        return null;
    }

    @Override
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        System.out.println("opened " + file.getPath());
        try {
            JTextArea text = new JTextArea(new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
            text.setEditable(false);
            SwingUtilities.invokeLater(() -> {
                component.addTab(file.getName(), new JScrollPane(text));
                component.setSelectedIndex(component.getTabCount() - 1);
            });
        } catch (IOException e) {
            System.out.println("cannot read " + file.getPath() + ": " + e);
        }
        return new FileEditor[0];
    }

    @Override
    public Editor getSelectedTextEditor() {
        return null;
    }
}
