// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.composer.execution.executable;

import com.jetbrains.php.composer.execution.ComposerExecution;

public class ExecutableComposerExecution extends ComposerExecution {
    private final String executablePath;

    public ExecutableComposerExecution(String executablePath) {
        this.executablePath = executablePath;
    }

    public String getExecutablePath() {
        return executablePath;
    }
}
