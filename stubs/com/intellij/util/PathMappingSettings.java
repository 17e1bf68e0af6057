// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;

public class PathMappingSettings {
    private final List<PathMapping> pathMappings = new ArrayList<>();

    public List<PathMapping> getPathMappings() {
        return pathMappings;
    }

    public void addMapping(String local, String remote) {
        pathMappings.add(new PathMapping(local, remote));
    }

    /** Maps a remote path to the local one of the longest matching remote prefix; unmapped paths stay as they are. */
    public String convertToLocal(String remotePath) {
        PathMapping best = null;
        for (PathMapping mapping : pathMappings) {
            String remote = mapping.getRemoteRoot();
            boolean matches = remotePath.equals(remote) || remotePath.startsWith(remote.endsWith("/") ? remote : remote + "/");
            if (matches && (best == null || remote.length() > best.getRemoteRoot().length())) best = mapping;
        }
        return best == null ? remotePath : best.getLocalRoot() + remotePath.substring(best.getRemoteRoot().length());
    }

    public static class PathMapping {
        private final String localRoot;
        private final String remoteRoot;

        public PathMapping(String localRoot, String remoteRoot) {
            this.localRoot = localRoot;
            this.remoteRoot = remoteRoot;
        }

        public String getLocalRoot() {
            return localRoot;
        }

        public String getRemoteRoot() {
            return remoteRoot;
        }
    }
}
