// Host example: the PSI of the stand-in project: plain files and directories over the local file system (no parser).
package host;

import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class HostPsiManager extends PsiManager {
    private final Project project;

    public HostPsiManager(Project project) {
        this.project = project;
    }

    @Override
    public PsiFile findFile(VirtualFile file) {
        // Each call makes a new object, equal by virtual file to earlier ones. The IDE instead
        // hands back the same cached PsiFile for a file while it stays valid, so code that
        // compares PSI files with == behaves differently here.
        return file == null || file.isDirectory() || !file.isValid() ? null : new DiskFile(file, null);
    }

    @Override
    public PsiDirectory findDirectory(VirtualFile file) {
        return file == null || !file.isDirectory() || !file.isValid() ? null : new DiskDirectory(file);
    }

    @Override
    public Project getProject() {
        return project;
    }

    /** PsiFileFactory: a file made from text, in memory until a directory adds it. */
    public static class Factory extends PsiFileFactory {
        private final HostPsiManager manager;

        public Factory(Project project) {
            manager = (HostPsiManager) PsiManager.getInstance(project);
        }

        @Override
        public PsiFile createFileFromText(String name, Language language, CharSequence text) {
            // The language is ignored and no parsing happens, so the file holds only its text. In
            // the IDE the language picks the parser and the kind of PsiFile made.
            return manager.new DiskFile(name, text.toString());
        }

        @Override
        public PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp, boolean eventSystemEnabled) {
            // The file type, modification stamp and event flag are all ignored here.
            return manager.new DiskFile(name, text.toString());
        }
    }

    /** A file or directory on disk; a file made from text has no disk file yet. */
    private abstract class Item implements PsiFileSystemItem {
        final VirtualFile file;
        private final String name;

        Item(VirtualFile file, String name) {
            this.file = file;
            this.name = name;
        }

        @Override
        public Project getProject() {
            return project;
        }

        @Override
        public String getName() {
            return file == null ? name : file.getName();
        }

        @Override
        public VirtualFile getVirtualFile() {
            return file;
        }

        @Override
        public boolean isWritable() {
            return file == null || file.isWritable();
        }

        @Override
        public boolean isValid() {
            return file == null || file.isValid();
        }

        @Override
        public PsiDirectory getParent() {
            return file == null ? null : findDirectory(file.getParent());
        }

        @Override
        public ItemPresentation getPresentation() {
            return null;
        }

        @Override
        public boolean equals(Object other) {
            return file == null ? this == other : other instanceof Item item && file.equals(item.file);
        }

        @Override
        public int hashCode() {
            return file == null ? System.identityHashCode(this) : file.hashCode();
        }
    }

    private final class DiskFile extends Item implements PsiFile {
        private final String text;

        DiskFile(VirtualFile file, String text) {
            super(file, null);
            this.text = text;
        }

        DiskFile(String name, String text) {
            super(null, name);
            this.text = text;
        }

        @Override
        public String getText() {
            if (text != null) return text;
            try {
                // Contents are always decoded as UTF-8, whereas the IDE decodes a file with its
                // own charset.
                return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public boolean isDirectory() {
            return false;
        }

        @Override
        public PsiDirectory getContainingDirectory() {
            return getParent();
        }

        @Override
        public PsiFile getContainingFile() {
            return this;
        }

        @Override
        public FileViewProvider getViewProvider() {
            return language -> this;
        }

        @Override
        public FileType getFileType() {
            // This is always null here, whereas in the IDE every PsiFile has a non-null file type.
            return null;
        }

        @Override
        public void delete() {
            try {
                file.delete(this);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private final class DiskDirectory extends Item implements PsiDirectory {
        DiskDirectory(VirtualFile file) {
            super(file, null);
        }

        @Override
        public String getText() {
            return null;
        }

        @Override
        public boolean isDirectory() {
            return true;
        }

        @Override
        public PsiFile getContainingFile() {
            return null;
        }

        @Override
        public PsiDirectory[] getSubdirectories() {
            return Arrays.stream(file.getChildren()).filter(VirtualFile::isDirectory).map(DiskDirectory::new).toArray(PsiDirectory[]::new);
        }

        @Override
        public PsiFile[] getFiles() {
            return Arrays.stream(file.getChildren()).filter(child -> !child.isDirectory()).map(child -> new DiskFile(child, null)).toArray(PsiFile[]::new);
        }

        @Override
        public PsiFile findFile(String name) {
            return HostPsiManager.this.findFile(file.findChild(name));
        }

        @Override
        public PsiDirectory findSubdirectory(String name) {
            return findDirectory(file.findChild(name));
        }

        @Override
        public PsiDirectory createSubdirectory(String name) {
            try {
                return findDirectory(file.createChildDirectory(this, name));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** Writes a file made from text into this directory. */
        @Override
        public PsiElement add(PsiElement element) {
            try {
                // Only a PsiFile can be added, and only its text is written, as UTF-8. The IDE's
                // directory copies the element itself, and it reports a clash or a failure as
                // IncorrectOperationException rather than as UncheckedIOException.
                VirtualFile created = file.createChildData(this, ((PsiFile) element).getName());
                created.setBinaryContent(element.getText().getBytes(StandardCharsets.UTF_8));
                return HostPsiManager.this.findFile(created);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
