// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileUtil {
    public static String toSystemIndependentName(String path) {
        return path.replace('\\', '/');
    }

    /**
     * This stub compares case-sensitively after only swapping backslashes, while IntelliJ's
     * FileUtil ignores case where the file system does.
     */
    public static boolean pathsEqual(String path1, String path2) {
        if (path1 == null || path2 == null) return path1 == path2;
        return toSystemIndependentName(path1).equals(toSystemIndependentName(path2));
    }

    public static boolean isAncestor(String ancestor, String file, boolean strict) {
        String a = toSystemIndependentName(ancestor);
        String f = toSystemIndependentName(file);
        if (a.endsWith("/")) a = a.substring(0, a.length() - 1);
        if (f.equals(a)) return !strict;
        return f.startsWith(a + "/");
    }

    public static String getRelativePath(File base, File file) {
        Path relative = base.toPath().toAbsolutePath().normalize().relativize(file.toPath().toAbsolutePath().normalize());
        return relative.toString();
    }

    public static File findSequentNonexistentFile(File parentFolder, String filePrefix, String extension) {
        String ext = extension.isEmpty() ? "" : "." + extension;
        File candidate = new File(parentFolder, filePrefix + ext);
        for (int i = 1; candidate.exists(); i++) candidate = new File(parentFolder, filePrefix + i + ext);
        return candidate;
    }

    public static void copyDir(File fromDir, File toDir) throws IOException {
        Path from = fromDir.toPath();
        Path to = toDir.toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) Files.createDirectories(target);
                else Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static boolean delete(File file) {
        if (!file.exists()) return true;
        try (Stream<Path> paths = Files.walk(file.toPath())) {
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) Files.delete(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
