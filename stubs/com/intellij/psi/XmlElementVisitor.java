// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

public class XmlElementVisitor extends PsiElementVisitor {
    public void visitXmlTag(XmlTag tag) {
        visitElement(tag);
    }

    public void visitXmlAttribute(XmlAttribute attribute) {
        visitElement(attribute);
    }
}
