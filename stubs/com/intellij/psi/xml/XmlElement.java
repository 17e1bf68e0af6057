// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElement extends PsiElement {
}
