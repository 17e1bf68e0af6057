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
import java.util.Set;

public abstract class PhpIndex {
    public static PhpIndex getInstance(Project project) {
        return project.getService(PhpIndex.class);
    }

    public abstract Collection<PhpClass> getClassesByFQN(String fqn);

    public abstract Collection<PhpClass> getAnyByFQN(String fqn);

    public abstract Collection<PhpClass> getClassesByName(String name);

    public abstract Collection<PhpClass> getInterfacesByName(String name);

    public abstract Collection<PhpClass> getTraitsByName(String name);

    public abstract Collection<PhpClass> getTraitUsages(PhpClass trait);

    public abstract Collection<String> getTraitUsagesByFQN(String traitFqn);

    public abstract Collection<Function> getFunctionsByFQN(String fqn);

    public abstract Collection<PhpNamespace> getNamespacesByName(String name);

    public abstract Collection<String> getAllChildNamespacesFqns(String parentNamespaceFqn);

    public abstract Collection<String> getAllClassFqns(@Nullable PrefixMatcher prefixMatcher);

    public abstract boolean processAllSubclasses(String fqn, Processor<? super PhpClass> processor);

    public abstract boolean processNestedTraitUsages(PhpClass trait, @Nullable Set<String> visited, Processor<? super PhpClass> processor);

    public abstract PhpType completeType(Project project, PhpType type, @Nullable Set<String> visited);
}
