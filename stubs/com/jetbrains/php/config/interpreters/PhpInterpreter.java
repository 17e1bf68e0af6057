// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config.interpreters;

import org.jetbrains.annotations.Nullable;

public class PhpInterpreter {
    private boolean remote;
    private PhpSdkAdditionalData phpSdkAdditionalData;

    public boolean isRemote() {
        return remote;
    }

    public @Nullable PhpSdkAdditionalData getPhpSdkAdditionalData() {
        return phpSdkAdditionalData;
    }
}
