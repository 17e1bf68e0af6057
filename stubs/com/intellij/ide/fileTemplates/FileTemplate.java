// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.fileTemplates;

import java.io.IOException;
import java.util.Map;

public interface FileTemplate {
    String getName();

    String getText();

    String getText(Map attributes) throws IOException;
}
