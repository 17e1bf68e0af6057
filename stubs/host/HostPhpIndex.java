// Host example: the PHP index of the stand-in project; the stand-ins parse no PHP, so it holds nothing.
package host;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Each lookup returns an empty list, and both process methods return true without calling the
 * processor, whereas PhpStorm answers from its PHP index; completeType returns the type
 * unresolved.
 */
public class HostPhpIndex extends PhpIndex {
    @Override
    public Collection<PhpClass> getClassesByFQN(String fqn) {
        return List.of();
    }

    @Override
    public Collection<PhpClass> getAnyByFQN(String fqn) {
        return List.of();
    }

    @Override
    public Collection<PhpClass> getClassesByName(String name) {
        return List.of();
    }

    @Override
    public Collection<PhpClass> getInterfacesByName(String name) {
        return List.of();
    }

    @Override
    public Collection<PhpClass> getTraitsByName(String name) {
        return List.of();
    }

    @Override
    public Collection<PhpClass> getTraitUsages(PhpClass trait) {
        return List.of();
    }

    @Override
    public Collection<String> getTraitUsagesByFQN(String traitFqn) {
        return List.of();
    }

    @Override
    public Collection<Function> getFunctionsByFQN(String fqn) {
        return List.of();
    }

    @Override
    public Collection<PhpNamespace> getNamespacesByName(String name) {
        return List.of();
    }

    @Override
    public Collection<String> getAllChildNamespacesFqns(String parentNamespaceFqn) {
        return List.of();
    }

    @Override
    public Collection<String> getAllClassFqns(PrefixMatcher prefixMatcher) {
        return List.of();
    }

    @Override
    public boolean processAllSubclasses(String fqn, Processor<? super PhpClass> processor) {
        return true;
    }

    @Override
    public boolean processNestedTraitUsages(PhpClass trait, Set<String> visited, Processor<? super PhpClass> processor) {
        return true;
    }

    @Override
    public PhpType completeType(Project project, PhpType type, Set<String> visited) {
        return type;
    }
}
