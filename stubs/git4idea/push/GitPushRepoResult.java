// Stand-in for the host (Git plug-in): only what the plug-in uses.
package git4idea.push;

public final class GitPushRepoResult {
}
