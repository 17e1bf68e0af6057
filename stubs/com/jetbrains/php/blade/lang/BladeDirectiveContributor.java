// Stand-in for the host (PhpStorm's Blade plug-in): only what the plug-in uses.
package com.jetbrains.php.blade.lang;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;
import java.util.Collection;

public interface BladeDirectiveContributor {
    Collection<BladeCustomDirective> getDirectives(@Nullable Project project);
}
