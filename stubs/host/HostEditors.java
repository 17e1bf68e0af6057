// Host example: the project's editor tabs: each file opened shows its document's text (read only: the stand-ins have no editor); the documents of the files, saved to disk.
package host;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) {
            System.out.println("cannot read " + file.getPath());
            return new FileEditor[0];
        }
        JTextArea text = new JTextArea(document.getText());
        text.setEditable(false);
        SwingUtilities.invokeLater(() -> {
            component.addTab(file.getName(), new JScrollPane(text));
            component.setSelectedIndex(component.getTabCount() - 1);
        });
        // Always an empty array, unlike IntelliJ, which returns the editors opened for the file.
        return new FileEditor[0];
    }

    @Override
    public Editor getSelectedTextEditor() {
        // Always null, even after a file has been opened here.
        return null;
    }

    /** The documents of the files (UTF-8, as the IDE's default encoding): a document not changed since it was saved is read anew from disk. */
    public static class Documents extends FileDocumentManager {
        private final Map<VirtualFile, TextDocument> documents = new ConcurrentHashMap<>();

        @Override
        public Document getDocument(VirtualFile file) {
            if (file.isDirectory()) return null;
            TextDocument document = documents.computeIfAbsent(file, TextDocument::new);
            try {
                if (!document.isModified()) document.load();
                return document;
            } catch (IOException e) {
                documents.remove(file);
                return null;
            }
        }

        @Override
        public Document[] getUnsavedDocuments() {
            return documents.values().stream().filter(TextDocument::isModified).toArray(Document[]::new);
        }

        @Override
        public void saveDocument(Document document) {
            TextDocument text = (TextDocument) document;
            if (!text.isModified()) return;
            try {
                text.file.setBinaryContent(text.getText().getBytes(StandardCharsets.UTF_8));
                text.saved = text.getText();
            } catch (IOException e) {
                System.out.println("cannot save " + text.file.getPath() + ": " + e);
            }
        }

        @Override
        public void saveAllDocuments() {
            for (Document document : getUnsavedDocuments()) saveDocument(document);
        }
    }

    /** The text of a file, and the text last read from or saved to disk. */
    private static class TextDocument implements Document {
        private final VirtualFile file;
        private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
        private volatile String text = "";
        private volatile String saved = "";

        TextDocument(VirtualFile file) {
            this.file = file;
        }

        void load() throws IOException {
            text = saved = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        }

        boolean isModified() {
            return !text.equals(saved);
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public int getLineNumber(int offset) {
            return (int) text.substring(0, offset).chars().filter(c -> c == '\n').count();
        }

        @Override
        public int getLineStartOffset(int line) {
            int offset = 0;
            // Lines are not range-checked here, unlike IntelliJ, which throws for a line outside
            // the document.
            for (int i = 0; i < line; i++) offset = text.indexOf('\n', offset) + 1;
            return offset;
        }

        @Override
        public int getLineEndOffset(int line) {
            int end = text.indexOf('\n', getLineStartOffset(line));
            return end < 0 ? text.length() : end;
        }

        @Override
        public void replaceString(int startOffset, int endOffset, CharSequence s) {
            text = text.substring(0, startOffset) + s + text.substring(endOffset);
            // No write action is required, and listeners get only documentChanged, never
            // beforeDocumentChange, unlike IntelliJ.
            for (DocumentListener listener : listeners) listener.documentChanged(new DocumentEvent(this));
        }

        @Override
        public void addDocumentListener(DocumentListener listener) {
            listeners.add(listener);
        }
    }
}
