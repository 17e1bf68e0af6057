// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

public class FindUsagesOptions implements Cloneable {
    public SearchScope searchScope;
    public boolean isSearchForTextOccurrences = true;
    public boolean isUsages;

    public FindUsagesOptions(Project project) {
        this(GlobalSearchScope.projectScope(project));
    }

    public FindUsagesOptions(SearchScope searchScope) {
        this.searchScope = searchScope;
    }

    @Override
    public FindUsagesOptions clone() {
        try {
            return (FindUsagesOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
