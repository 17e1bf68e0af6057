// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer.actions.log;

import org.jetbrains.annotations.Nullable;

public class ComposerConsoleView {
    public void show(@Nullable Runnable onShown) {
    }
}
