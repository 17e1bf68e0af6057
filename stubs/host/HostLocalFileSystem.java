// Host example: the local file system, the files on disk read and written through java.io.
package host;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VFileProperty;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class HostLocalFileSystem extends LocalFileSystem {
    @Override
    public VirtualFile findFileByPath(String path) {
        File file = new File(path);
        return file.exists() ? new DiskFile(file) : null;
    }

    @Override
    public VirtualFile refreshAndFindFileByPath(String path) {
        return findFileByPath(path);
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
            file.delete();
        }

        @Override
        public VirtualFile createChildData(Object requestor, String name) throws IOException {
            File child = new File(file, name);
            child.createNewFile();
            return new DiskFile(child);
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
