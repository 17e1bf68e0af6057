// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlToken extends XmlElement {
    IElementType getTokenType();
}
