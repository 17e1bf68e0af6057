// Stand-in for the host (YAML plug-in): only what the plug-in uses.
package org.jetbrains.yaml.psi;

import java.util.List;

public interface YAMLSequence extends YAMLValue {
    List<YAMLSequenceItem> getItems();
}
