// Host example: the project's cached values manager; like the stand-in's static form, it computes each value anew.
package host;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

public class HostCachedValuesManager extends CachedValuesManager {
    @Override
    public <T> T getCachedValue(UserDataHolder dataHolder, Key<CachedValue<T>> key, CachedValueProvider<T> provider, boolean trackValue) {
        CachedValueProvider.Result<T> result = provider.compute();
        return result == null ? null : result.getValue();
    }
}
