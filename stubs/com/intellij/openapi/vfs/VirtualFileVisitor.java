// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
    public static final Option SKIP_ROOT = new Option(true, Integer.MAX_VALUE);
    /**
     * This option changes nothing in this stub, whereas in IntelliJ it keeps the visit from
     * following symbolic links.
     */
    public static final Option NO_FOLLOW_SYMLINKS = new Option(false, Integer.MAX_VALUE);

    private boolean skipRoot;
    private int depthLimit = Integer.MAX_VALUE;

    protected VirtualFileVisitor(Option... options) {
        for (Option option : options) {
            if (option.skipRoot) skipRoot = true;
            depthLimit = Math.min(depthLimit, option.depthLimit);
        }
    }

    public static Option limit(int maxDepth) {
        return new Option(false, maxDepth);
    }

    /** Returns whether to go into the children of a directory. */
    public boolean visitFile(VirtualFile file) {
        return true;
    }

    final boolean isSkipRoot() {
        return skipRoot;
    }

    final int getDepthLimit() {
        return depthLimit;
    }

    public static final class Option {
        private final boolean skipRoot;
        private final int depthLimit;

        private Option(boolean skipRoot, int depthLimit) {
            this.skipRoot = skipRoot;
            this.depthLimit = depthLimit;
        }
    }
}
