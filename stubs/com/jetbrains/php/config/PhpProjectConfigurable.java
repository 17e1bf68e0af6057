// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config;

import com.intellij.openapi.options.Configurable;

public abstract class PhpProjectConfigurable implements Configurable {
}
