// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

public class PhpModifier {
    public enum Access { PUBLIC, PROTECTED, PRIVATE;
        public boolean isPublic() { return this == PUBLIC; }
        public boolean isProtected() { return this == PROTECTED; }
        public boolean isPrivate() { return this == PRIVATE; }
    }

    public enum Abstractness { ABSTRACT, IMPLEMENTED }

    public enum State { STATIC, DYNAMIC }

    public static final PhpModifier PROTECTED_IMPLEMENTED_DYNAMIC = new PhpModifier(Access.PROTECTED, Abstractness.IMPLEMENTED, State.DYNAMIC);

    private final Access access;
    private final Abstractness abstractness;
    private final State state;

    public PhpModifier(Access access, Abstractness abstractness, State state) {
        this.access = access;
        this.abstractness = abstractness;
        this.state = state;
    }

    public Access getAccess() { return access; }

    public boolean isPublic() { return access == Access.PUBLIC; }

    public boolean isProtected() { return access == Access.PROTECTED; }

    public boolean isPrivate() { return access == Access.PRIVATE; }

    public boolean isStatic() { return state == State.STATIC; }

    public boolean isAbstract() { return abstractness == Abstractness.ABSTRACT; }
}
