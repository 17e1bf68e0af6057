// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TokenSet {
    private final Set<IElementType> types;

    private TokenSet(Set<IElementType> types) {
        this.types = types;
    }

    public static TokenSet create(IElementType... types) {
        return new TokenSet(new LinkedHashSet<>(Arrays.asList(types)));
    }

    public boolean contains(IElementType type) {
        return types.contains(type);
    }

    public IElementType[] getTypes() {
        return types.toArray(new IElementType[0]);
    }
}
