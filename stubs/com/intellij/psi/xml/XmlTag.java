// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.xml;

public interface XmlTag extends XmlElement {
    String getName();

    String getNamespace();

    XmlAttribute[] getAttributes();

    XmlAttribute getAttribute(String qname);

    XmlTag getParentTag();
}
