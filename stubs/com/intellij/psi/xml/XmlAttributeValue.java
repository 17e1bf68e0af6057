// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;

public interface XmlAttributeValue extends XmlElement {
    String getValue();

    TextRange getValueTextRange();
}
