// Host example: the service container that the stand-in application and project share.
package host;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Services registered from plugin.xml, and light services (@Service), created on first request as the IDE does. */
public abstract class ServiceContainer extends UserDataHolderBase implements ComponentManager {
    private final Map<String, String> registered = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
    private final HostMessageBus messageBus = new HostMessageBus();
    private boolean disposed;

    public void registerService(String serviceInterface, String implementation) {
        registered.put(serviceInterface, implementation);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        Object existing = instances.get(serviceClass);
        if (existing != null) return (T) existing;
        String implementation = registered.get(serviceClass.getName());
        if (implementation == null && !serviceClass.isAnnotationPresent(Service.class)) return null;
        synchronized (this) {
            existing = instances.get(serviceClass);
            if (existing != null) return (T) existing;
            try {
                ClassLoader loader = serviceClass.getClassLoader();
                Object created = instantiate(implementation == null ? serviceClass : Class.forName(implementation, true, loader), project());
                instances.put(serviceClass, created);
                return (T) created;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
        }
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    /** The project that project-level classes get in their constructor; null for the application. */
    protected abstract Project project();

    @Override
    public abstract ExtensionsArea getExtensionArea();

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        // Only sets the flag: unlike IntelliJ, services created here that implement Disposable are
        // not disposed with the container.
        disposed = true;
    }

    /** Creates a class as the IDE does: a Kotlin object's INSTANCE, else a constructor whose parameters it can fill. */
    public static Object instantiate(Class<?> aClass, Project project) throws ReflectiveOperationException {
        try {
            return aClass.getField("INSTANCE").get(null);
        } catch (NoSuchFieldException ignored) {
        }
        ReflectiveOperationException failure = new NoSuchMethodException(aClass.getName() + ": no constructor the host can call");
        for (Constructor<?> constructor : aClass.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fillable = true;
            for (int i = 0; i < types.length && fillable; i++) {
                // A CoroutineScope parameter gets GlobalScope, which is never cancelled, unlike
                // IntelliJ, which gives each service its own scope and cancels it on disposal.
                if (types[i] == Project.class && project != null) args[i] = project;
                else if (types[i].getName().equals("kotlinx.coroutines.CoroutineScope")) args[i] = kotlinx.coroutines.GlobalScope.INSTANCE;
                else fillable = false;
            }
            if (!fillable) continue;
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
