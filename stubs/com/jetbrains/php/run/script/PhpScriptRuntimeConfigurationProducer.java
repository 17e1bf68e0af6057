// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.run.script;

import com.intellij.execution.configurations.ConfigurationFactory;

public class PhpScriptRuntimeConfigurationProducer {
    public ConfigurationFactory getConfigurationFactory() {
        // Always null in this stub, unlike the real producer, which returns its PHP script
        // configuration factory.
        return null;
    }
}
