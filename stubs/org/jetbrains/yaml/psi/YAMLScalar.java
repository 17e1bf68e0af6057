// Stand-in for the host (YAML plug-in): only what the plug-in uses.
package org.jetbrains.yaml.psi;

public interface YAMLScalar extends YAMLValue {
    String getTextValue();
}
