// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.lightEdit.project;

import com.intellij.openapi.project.DumbService;

public abstract class LightEditDumbService extends DumbService {
}
