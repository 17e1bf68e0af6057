// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.xml;

import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlDocument;

public class HtmlXmlExtension {
    public boolean isAvailable(PsiFile file) {
        return false;
    }

    public String[][] getNamespacesFromDocument(XmlDocument parent, boolean declarationsExist) {
        return null;
    }
}
