// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.composer.addDependency.ComposerPackage;
import org.jetbrains.annotations.Nullable;
import java.util.ArrayList;
import java.util.List;

public final class ComposerUtils {
    /** The composer arguments that create a project from the package in the given directory. */
    public static List<String> getCreateProjectCommand(ComposerPackage composerPackage, @Nullable String version, @Nullable String path) {
        List<String> command = new ArrayList<>();
        command.add("create-project");
        command.add(composerPackage.getName());
        if (path != null) command.add(path);
        if (version != null) command.add(version);
        return command;
    }

    public static void refreshVendorDir(VirtualFile composerJson) {
    }
}
