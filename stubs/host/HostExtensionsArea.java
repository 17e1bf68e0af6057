// Host example: the extension points that plugin.xml declares or uses, with their extensions.
package host;

import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.extensions.ExtensionsArea;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Any name gets an empty extension point on first request, which hasExtensionPoint then reports;
 * the platform's area throws for unregistered names instead.
 */
public class HostExtensionsArea implements ExtensionsArea {
    private final Map<String, ExtensionPoint<?>> points = new ConcurrentHashMap<>();

    @Override
    public boolean hasExtensionPoint(String name) {
        return points.containsKey(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> ExtensionPoint<T> getExtensionPoint(String name) {
        return (ExtensionPoint<T>) points.computeIfAbsent(name, n -> new ExtensionPoint<Object>() {
            private final List<Object> extensions = new CopyOnWriteArrayList<>();

            @Override
            public List<Object> getExtensionList() {
                return extensions;
            }

            @Override
            public void registerExtension(Object extension) {
                extensions.add(extension);
            }
        });
    }
}
