// Host example: the project's cached values manager; like the stand-in's static form, it computes each value anew.
// Its PSI modification tracker counts each look as a change, as the host keeps no PSI between looks.
package host;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.concurrent.atomic.AtomicLong;

public class HostCachedValuesManager extends CachedValuesManager {
    @Override
    public <T> T getCachedValue(UserDataHolder dataHolder, Key<CachedValue<T>> key, CachedValueProvider<T> provider, boolean trackValue) {
        CachedValueProvider.Result<T> result = provider.compute();
        return result == null ? null : result.getValue();
    }

    /** PsiModificationTracker: the host reads the PSI anew from disk each time, so each look may see it changed. */
    public static class Tracker implements PsiModificationTracker {
        private final AtomicLong count = new AtomicLong();

        @Override
        public long getModificationCount() {
            return count.incrementAndGet();
        }
    }
}
