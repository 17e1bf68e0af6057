// Host example: the local file system, the files on disk read and written through java.io.
package host;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VFileProperty;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import javax.swing.SwingUtilities;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files on disk. As the IDE does, the files it creates, writes or deletes, and those that other programs changed in a
 * folder when it is looked at again ({@link #synchronize}), are handed to the async listeners (vfs.asyncListener).
 */
public class HostLocalFileSystem extends LocalFileSystem {
    private static final String ASYNC_LISTENERS = "com.intellij.vfs.asyncListener";

    /** What was last seen of each file (path: last modified, length), to tell what changed on disk. */
    private final Map<String, Stamp> seen = new ConcurrentHashMap<>();
    private final Set<String> folders = ConcurrentHashMap.newKeySet();

    @Override
    public VirtualFile findFileByPath(String path) {
        File file = new File(path);
        return file.exists() ? new DiskFile(file) : null;
    }

    @Override
    public VirtualFile refreshAndFindFileByPath(String path) {
        return findFileByPath(path);
    }

    /**
     * Compares the folder's files on disk with what was last seen of them, on a pooled thread, and hands the files
     * created, changed or deleted since to the async listeners on the Swing thread. The first look at a folder only records it.
     */
    public void synchronize(String folder) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            List<VFileEvent> events = scan(new File(folder).getAbsoluteFile());
            if (!events.isEmpty()) SwingUtilities.invokeLater(() -> changed(events));
        });
    }

    private synchronized List<VFileEvent> scan(File folder) {
        Map<String, Stamp> now = new HashMap<>();
        try {
            Files.walkFileTree(folder.toPath(), new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) {
                    if (attributes.isRegularFile()) now.put(path.toString(), new Stamp(attributes.lastModifiedTime().toMillis(), attributes.size()));
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path path, IOException e) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            return List.of();
        }
        boolean first = folders.add(folder.getPath());
        List<VFileEvent> events = new ArrayList<>();
        now.forEach((path, stamp) -> {
            if (!stamp.equals(seen.put(path, stamp)) && !first) events.add(new Change(new DiskFile(new File(path))));
        });
        seen.keySet().removeIf(path -> {
            boolean deleted = path.startsWith(folder.getPath() + File.separator) && !now.containsKey(path);
            if (deleted && !first) events.add(new Change(new DiskFile(new File(path))));
            return deleted;
        });
        return events;
    }

    /** This file system's own write: recorded as seen, and handed to the async listeners at once. */
    private void written(DiskFile file) {
        if (file.file.isFile()) seen.put(file.getPath(), new Stamp(file.file.lastModified(), file.file.length()));
        else seen.remove(file.getPath());
        changed(List.of(new Change(file)));
    }

    /** As the IDE does: each async listener prepares its change for the events, then the changes are applied. */
    private static void changed(List<VFileEvent> events) {
        List<AsyncFileListener.ChangeApplier> appliers = new ArrayList<>();
        for (AsyncFileListener listener : ApplicationManager.getApplication().getExtensionArea().<AsyncFileListener>getExtensionPoint(ASYNC_LISTENERS).getExtensionList()) {
            AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
            if (applier != null) appliers.add(applier);
        }
        appliers.forEach(AsyncFileListener.ChangeApplier::afterVfsChange);
    }

    private record Stamp(long modified, long length) {
    }

    /** A file created, changed or deleted. */
    private static final class Change extends VFileEvent {
        private final VirtualFile file;

        Change(VirtualFile file) {
            this.file = file;
        }

        @Override
        public String getPath() {
            return file.getPath();
        }

        @Override
        public VirtualFile getFile() {
            return file;
        }
    }

    /** ProjectLocator: the project open in the window, if its folder holds the file. */
    public static class Locator extends ProjectLocator {
        @Override
        public Collection<Project> getProjectsForFile(VirtualFile file) {
            Project project = (Project) HostFrame.dataContext().getData(CommonDataKeys.PROJECT.getName());
            boolean holds = project != null && project.getBasePath() != null && FileUtil.isAncestor(project.getBasePath(), file.getPath(), false);
            return holds ? List.of(project) : List.of();
        }
    }

    private final class DiskFile extends VirtualFile {
        private final File file;

        DiskFile(File file) {
            this.file = file.getAbsoluteFile();
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public String getPath() {
            return file.getPath();
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public VirtualFile getParent() {
            return file.getParentFile() == null ? null : new DiskFile(file.getParentFile());
        }

        @Override
        public VirtualFile[] getChildren() {
            File[] files = file.listFiles();
            if (files == null) return EMPTY_ARRAY;
            Arrays.sort(files);
            return Arrays.stream(files).map(DiskFile::new).toArray(VirtualFile[]::new);
        }

        @Override
        public boolean is(VFileProperty property) {
            return false;
        }

        @Override
        public byte[] contentsToByteArray() throws IOException {
            return Files.readAllBytes(file.toPath());
        }

        @Override
        public void setBinaryContent(byte[] content) throws IOException {
            Files.write(file.toPath(), content);
            written(this);
        }

        @Override
        public LocalFileSystem getFileSystem() {
            return HostLocalFileSystem.this;
        }

        @Override
        public boolean isValid() {
            return file.exists();
        }

        @Override
        public boolean isWritable() {
            return file.canWrite();
        }

        @Override
        public long getLength() {
            return file.length();
        }

        @Override
        public long getTimeStamp() {
            return file.lastModified();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }

        @Override
        public void refresh(boolean asynchronous, boolean recursive) {
        }

        @Override
        public void delete(Object requestor) {
            boolean isFile = file.isFile();
            if (file.delete() && isFile) written(this);
        }

        @Override
        public VirtualFile createChildData(Object requestor, String name) throws IOException {
            File child = new File(file, name);
            DiskFile created = new DiskFile(child);
            if (child.createNewFile()) written(created);
            return created;
        }

        @Override
        public VirtualFile createChildDirectory(Object requestor, String name) {
            File child = new File(file, name);
            child.mkdir();
            return new DiskFile(child);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof DiskFile && ((DiskFile) other).file.equals(file);
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }
    }
}
