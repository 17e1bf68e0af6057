// Stand-in for the host (Git plug-in): only what the plug-in uses.
package git4idea.push;

import git4idea.repo.GitRepository;

import java.util.EventListener;

public interface GitPushListener extends EventListener {
    default void onCompleted(GitRepository repository, GitPushRepoResult pushResult) {
    }
}
