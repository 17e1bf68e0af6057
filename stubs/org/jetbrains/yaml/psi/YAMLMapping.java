// Stand-in for the host (YAML plug-in): only what the plug-in uses.
package org.jetbrains.yaml.psi;

import java.util.Collection;

public interface YAMLMapping extends YAMLValue {
    Collection<YAMLKeyValue> getKeyValues();

    YAMLKeyValue getKeyValueByKey(String keyText);
}
