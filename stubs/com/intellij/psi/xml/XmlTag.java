// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTag extends XmlElement {
    String getName();

    PsiElement setName(String name);

    String getNamespace();

    XmlAttribute[] getAttributes();

    XmlAttribute getAttribute(String qname);

    XmlTag getParentTag();
}
