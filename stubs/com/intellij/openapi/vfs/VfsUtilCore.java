// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

import com.intellij.openapi.roots.ContentIterator;

public class VfsUtilCore {
    public static String pathToUrl(String path) {
        return "file://" + path;
    }

    public static String urlToPath(String url) {
        if (url == null) return "";
        int separator = url.indexOf("://");
        return separator < 0 ? url : url.substring(separator + 3);
    }

    public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
        return getRelativePath(file, ancestor, '/');
    }

    /** The path of [file] under [ancestor], or null when it is not under it. */
    public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
        StringBuilder builder = new StringBuilder();
        for (VirtualFile current = file; current != null; current = current.getParent()) {
            if (current.equals(ancestor)) return builder.toString();
            if (builder.length() > 0) builder.insert(0, separator);
            builder.insert(0, current.getName());
        }
        return null;
    }

    /**
     * Unlike the platform, whose traversal calls the visitor's afterChildrenVisited once a
     * directory's children are done, this stub never calls it, so code relying on that callback
     * gets nothing here.
     */
    public static void visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
        visit(file, visitor, 0);
    }

    private static void visit(VirtualFile file, VirtualFileVisitor<?> visitor, int depth) {
        boolean root = depth == 0;
        if ((!root || !visitor.isSkipRoot()) && !visitor.visitFile(file)) return;
        if (file.isDirectory() && depth < visitor.getDepthLimit()) {
            VirtualFile[] children = file.getChildren();
            if (children != null) {
                for (VirtualFile child : children) visit(child, visitor, depth + 1);
            }
        }
    }

    public static boolean iterateChildrenRecursively(VirtualFile root, VirtualFileFilter filter, ContentIterator iterator) {
        if (filter != null && !filter.accept(root)) return true;
        if (!iterator.processFile(root)) return false;
        if (root.isDirectory()) {
            VirtualFile[] children = root.getChildren();
            if (children != null) {
                for (VirtualFile child : children) {
                    if (!iterateChildrenRecursively(child, filter, iterator)) return false;
                }
            }
        }
        return true;
    }
}
