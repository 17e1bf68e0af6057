// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer.addDependency;

public class ComposerPackage {
    private final String name;

    public ComposerPackage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
