// Host example: does what the IDE does when it loads the plug-in, and no more.
package host;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads META-INF/plugin.xml from the classpath, creates every class registered in it the way the host would
 * (services with their project or none, extensions, actions, listeners; a tool window factory also fills its tool
 * window), and does the same for the config files of optional dependencies; prints one line per class created,
 * and exits non-zero naming any it can't create.
 */
public final class HostExample {
    private static final String[] CLASS_ATTRIBUTES = {
        "implementation", "implementationClass", "instance", "factoryClass", "builderClass", "serviceImplementation", "provider", "className", "class"
    };

    private final HostApplication application = HostApplication.setUp();
    private final HostProject project;
    private final List<String> failures = new ArrayList<>();
    private int created;

    private HostExample(String basePath) {
        project = new HostProject("example", basePath);
    }

    public static void main(String[] args) throws Exception {
        HostExample host = new HostExample(args.length > 0 ? args[0] : System.getProperty("user.dir"));
        int failed = host.load();
        System.exit(failed == 0 ? 0 : 1);
    }

    private int load() throws Exception {
        Element root = descriptor("plugin.xml");
        String pluginId = childText(root, "id");
        System.out.println("Loading plug-in " + pluginId + " (" + childText(root, "name") + ")");
        loadDescriptor(root, pluginId);
        // The host plug-ins named by optional dependencies are here as stand-ins, so their config files load too.
        for (Element depends : children(root, "depends")) {
            if (depends.hasAttribute("config-file")) loadDescriptor(descriptor(depends.getAttribute("config-file")), pluginId);
        }
        System.out.println(created + " classes created, " + failures.size() + " failed");
        failures.forEach(failure -> System.out.println("FAILED " + failure));
        return failures.size();
    }

    private static Element descriptor(String file) throws Exception {
        try (InputStream in = HostExample.class.getResourceAsStream("/META-INF/" + file)) {
            if (in == null) throw new IllegalStateException("META-INF/" + file + " is not on the classpath");
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    private void loadDescriptor(Element root, String pluginId) {
        for (Element points : children(root, "extensionPoints")) {
            for (Element point : children(points, "extensionPoint")) {
                String name = point.hasAttribute("qualifiedName") ? point.getAttribute("qualifiedName") : pluginId + "." + point.getAttribute("name");
                application.getExtensionArea().getExtensionPoint(name);
                System.out.println("extension point " + name);
            }
        }
        for (Element extensions : children(root, "extensions")) {
            String namespace = extensions.getAttribute("defaultExtensionNs");
            for (Element extension : children(extensions, null)) loadExtension(namespace + "." + extension.getTagName(), extension);
        }
        for (Element actions : children(root, "actions")) loadActions(actions);
        for (String listeners : new String[] {"applicationListeners", "projectListeners"}) {
            for (Element list : children(root, listeners)) {
                for (Element listener : children(list, "listener")) create(listeners, listener.getAttribute("class"));
            }
        }
    }

    private void loadExtension(String point, Element extension) {
        String tag = extension.getTagName();
        if (tag.equals("applicationService") || tag.equals("projectService")) {
            ServiceContainer container = tag.equals("applicationService") ? application : project;
            String implementation = extension.getAttribute("serviceImplementation");
            String key = extension.hasAttribute("serviceInterface") ? extension.getAttribute("serviceInterface") : implementation;
            container.registerService(key, implementation);
            try {
                container.getService(Class.forName(key));
                report(point, implementation);
            } catch (Throwable e) {
                fail(point, implementation, e);
            }
            return;
        }
        String className = null;
        for (String attribute : CLASS_ATTRIBUTES) {
            if (extension.hasAttribute(attribute)) {
                className = extension.getAttribute(attribute);
                break;
            }
        }
        if (className == null) className = childText(extension, "className");
        if (className == null) return;
        Object instance = create(point, className);
        if (instance != null) application.getExtensionArea().getExtensionPoint(point).registerExtension(instance);
        if (instance instanceof ToolWindowFactory) fillToolWindow(point, extension.getAttribute("id"), (ToolWindowFactory) instance);
    }

    /** As the IDE does when the tool window is first shown: the factory fills a new tool window with its tabs. */
    private void fillToolWindow(String point, String id, ToolWindowFactory factory) {
        HostToolWindow toolWindow = new HostToolWindow();
        try {
            factory.createToolWindowContent(project, toolWindow);
            for (Content tab : toolWindow.getContents()) System.out.println("  tab \"" + tab.getDisplayName() + "\" of tool window " + id + ": " + tab.getComponent().getClass().getName());
        } catch (Throwable e) {
            fail(point + " " + id, factory.getClass().getName() + ".createToolWindowContent", e);
        }
    }

    private void loadActions(Element parent) {
        for (Element element : children(parent, null)) {
            Object action = element.hasAttribute("class") ? create(element.getTagName() + " " + element.getAttribute("id"), element.getAttribute("class")) : null;
            if (action != null) ActionManager.getInstance().registerAction(element.getAttribute("id"), (AnAction) action, null);
            if (element.getTagName().equals("group")) loadActions(element);
        }
    }

    private Object create(String point, String className) {
        try {
            Object instance = ServiceContainer.instantiate(Class.forName(className.trim()), project);
            report(point, className);
            return instance;
        } catch (Throwable e) {
            fail(point, className, e);
            return null;
        }
    }

    private void report(String point, String className) {
        created++;
        System.out.println("created " + point + ": " + className);
    }

    private void fail(String point, String className, Throwable e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        failures.add(point + ": " + className + ": " + cause);
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) result.add((Element) node);
        }
        return result;
    }

    private static String childText(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }
}
