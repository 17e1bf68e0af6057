// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class VirtualFile extends UserDataHolderBase {
    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

    public abstract String getName();

    public abstract String getPath();

    /** The path with symbolic links resolved; a plain file's own path. */
    public String getCanonicalPath() {
        return getPath();
    }

    public abstract boolean isDirectory();

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract boolean is(VFileProperty property);

    public abstract byte[] contentsToByteArray() throws IOException;

    public abstract void setBinaryContent(byte[] content) throws IOException;

    public abstract VirtualFileSystem getFileSystem();

    public abstract boolean isValid();

    public abstract boolean isWritable();

    public abstract long getLength();

    public abstract long getTimeStamp();

    public abstract InputStream getInputStream() throws IOException;

    public abstract void refresh(boolean asynchronous, boolean recursive);

    /**
     * The callback runs at once on the calling thread after the two-argument refresh; in IntelliJ
     * an asynchronous refresh runs it later, once the refresh has finished.
     */
    public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
        refresh(asynchronous, recursive);
        if (postRunnable != null) postRunnable.run();
    }

    public abstract void delete(Object requestor) throws IOException;

    public abstract VirtualFile createChildData(Object requestor, String name) throws IOException;

    public abstract VirtualFile createChildDirectory(Object requestor, String name) throws IOException;

    public String getUrl() {
        return getFileSystem().getProtocol() + "://" + getPath();
    }

    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public String getNameWithoutExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public Charset getCharset() {
        // Always UTF-8 here, whatever the file holds, while IntelliJ reports the charset detected
        // or configured for the file.
        return StandardCharsets.UTF_8;
    }

    /** The stand-in keeps no file type registry. */
    public FileType getFileType() {
        return null;
    }

    public boolean exists() {
        return isValid();
    }

    public VirtualFile findChild(String name) {
        VirtualFile[] children = getChildren();
        if (children == null) return null;
        for (VirtualFile child : children) {
            if (child.getName().equals(name)) return child;
        }
        return null;
    }

    public VirtualFile findFileByRelativePath(String relativePath) {
        VirtualFile file = this;
        for (String part : relativePath.split("/")) {
            if (file == null) return null;
            if (part.isEmpty() || part.equals(".")) continue;
            file = part.equals("..") ? file.getParent() : file.findChild(part);
        }
        return file;
    }

    @Override
    public String toString() {
        return "VirtualFile: " + getPath();
    }
}
