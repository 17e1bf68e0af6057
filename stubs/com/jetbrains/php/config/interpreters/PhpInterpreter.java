// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.config.interpreters;

import org.jetbrains.annotations.Nullable;

/** A local CLI interpreter: the php executable at homePath. */
public class PhpInterpreter {
    private final String homePath;
    private boolean remote;
    private PhpSdkAdditionalData phpSdkAdditionalData;

    public PhpInterpreter(String homePath) {
        this.homePath = homePath;
    }

    public String getHomePath() {
        return homePath;
    }

    /**
     * Always false here; real interpreters can be remote.
     */
    public boolean isRemote() {
        return remote;
    }

    public @Nullable PhpSdkAdditionalData getPhpSdkAdditionalData() {
        return phpSdkAdditionalData;
    }
}
