// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.xml;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.xml.XmlTag;

import java.util.List;

public interface XmlTagNameProvider {
    void addTagNameVariants(List<LookupElement> elements, XmlTag tag, String prefix);
}
