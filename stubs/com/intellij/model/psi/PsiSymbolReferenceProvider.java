// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.model.psi;

import com.intellij.model.Symbol;
import com.intellij.model.search.SearchRequest;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public interface PsiSymbolReferenceProvider {
    Collection<? extends PsiSymbolReference> getReferences(PsiExternalReferenceHost element, PsiSymbolReferenceHints hints);

    Collection<? extends SearchRequest> getSearchRequests(Project project, Symbol target);
}
