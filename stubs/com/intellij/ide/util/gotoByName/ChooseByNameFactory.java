// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;

public abstract class ChooseByNameFactory {
    public static ChooseByNameFactory getInstance(Project project) {
        return project.getService(ChooseByNameFactory.class);
    }

    public abstract ChooseByNamePopupComponent createChooseByNamePopupComponent(ChooseByNameModel model);
}
