// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.jetbrains.annotations.Nullable;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/** Knows no PHP code: every lookup finds nothing. */
public class PhpIndexImpl extends PhpIndex {
    /**
     * The project is ignored.
     */
    public PhpIndexImpl(Project project) {
    }

    @Override
    public Collection<PhpClass> getClassesByFQN(String fqn) {
        return Collections.emptyList();
    }

    @Override
    public Collection<PhpClass> getAnyByFQN(String fqn) {
        return Collections.emptyList();
    }

    @Override
    public Collection<PhpClass> getClassesByName(String name) {
        return Collections.emptyList();
    }

    @Override
    public Collection<PhpClass> getInterfacesByName(String name) {
        return Collections.emptyList();
    }

    @Override
    public Collection<PhpClass> getTraitsByName(String name) {
        return Collections.emptyList();
    }

    @Override
    public Collection<PhpClass> getTraitUsages(PhpClass trait) {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getTraitUsagesByFQN(String traitFqn) {
        return Collections.emptyList();
    }

    @Override
    public Collection<Function> getFunctionsByFQN(String fqn) {
        return Collections.emptyList();
    }

    @Override
    public Collection<PhpNamespace> getNamespacesByName(String name) {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getAllChildNamespacesFqns(String parentNamespaceFqn) {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getAllClassFqns(@Nullable PrefixMatcher prefixMatcher) {
        return Collections.emptyList();
    }

    public Collection<String> getAllInterfacesFqns(@Nullable PrefixMatcher prefixMatcher) {
        return Collections.emptyList();
    }

    public Collection<String> getAllTraitsFqns(@Nullable PrefixMatcher prefixMatcher) {
        return Collections.emptyList();
    }

    @Override
    public boolean processAllSubclasses(String fqn, Processor<? super PhpClass> processor) {
        // Calls the processor for no class and returns true, so a caller sees a search that ran to
        // its end.
        return true;
    }

    @Override
    public boolean processNestedTraitUsages(PhpClass trait, @Nullable Set<String> visited, Processor<? super PhpClass> processor) {
        return true;
    }

    @Override
    public PhpType completeType(Project project, PhpType type, @Nullable Set<String> visited) {
        // Returns the type as given, leaving its incomplete parts unresolved, unlike PhpStorm's
        // index, which completes them.
        return type;
    }
}
