// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.xml;

public interface XmlAttribute extends XmlElement {
    String getName();

    String getNamespace();

    String getValue();

    XmlAttributeValue getValueElement();

    @Override
    XmlTag getParent();
}
