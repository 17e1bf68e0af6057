// Host example: the message bus of the stand-in application and project; a publisher calls every subscribed handler,
// and on the application's bus, those of the projects' buses too, as the platform hands messages on to its children.
package host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A topic's publisher is a proxy that calls, on the calling thread, each handler subscribed on
 * this bus and then those of its child buses, recursively. A connection's handlers stay subscribed
 * until that connection is disposed, which removes them from the handler lists.
 */
public class HostMessageBus implements MessageBus {
    private final Map<Topic<?>, List<Object>> handlers = new ConcurrentHashMap<>();
    private final List<HostMessageBus> children = new CopyOnWriteArrayList<>();

    public void addChild(HostMessageBus child) {
        children.add(child);
    }

    @Override
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> type = topic.getListenerClass();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(topic, args);
            for (Object handler : handlersOf(topic)) {
                try {
                    method.invoke(handler, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        }));
    }

    private List<Object> handlersOf(Topic<?> topic) {
        List<Object> all = new ArrayList<>(handlers.getOrDefault(topic, List.of()));
        for (HostMessageBus child : children) all.addAll(child.handlersOf(topic));
        return all;
    }

    @Override
    public MessageBusConnection connect() {
        return new MessageBusConnection() {
            private final List<Map.Entry<Topic<?>, Object>> subscribed = new CopyOnWriteArrayList<>();

            @Override
            public <L> void subscribe(Topic<L> topic, L handler) {
                subscribed.add(Map.entry(topic, handler));
                handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
            }

            @Override
            public void dispose() {
                subscribed.forEach(entry -> handlers.get(entry.getKey()).remove(entry.getValue()));
            }
        };
    }

    @Override
    public MessageBusConnection connect(Disposable parentDisposable) {
        MessageBusConnection connection = connect();
        Disposer.register(parentDisposable, connection);
        return connection;
    }
}
