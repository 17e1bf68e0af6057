// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** The templates that plug-ins bundle as resources: fileTemplates/<name>.<ext>.ft, code templates under fileTemplates/code/. */
public class FileTemplateManager {
    /**
     * Templates come only from *.ft resources bundled on the class path, so templates that a user
     * adds or edits in the settings are never seen here, unlike with the platform's manager.
     */
    private static final VelocityEngine VELOCITY = new VelocityEngine();
    private final Project project;

    public FileTemplateManager(Project project) {
        this.project = project;
    }

    public static FileTemplateManager getInstance(Project project) {
        return project.getService(FileTemplateManager.class);
    }

    public FileTemplate getCodeTemplate(String templateName) {
        FileTemplate template = find("fileTemplates/code", templateName);
        if (template == null) throw new IllegalStateException("Template not found: " + templateName);
        return template;
    }

    public FileTemplate getTemplate(String templateName) {
        return find("fileTemplates", templateName);
    }

    public Properties getDefaultProperties() {
        LocalDateTime now = LocalDateTime.now();
        Properties properties = new Properties();
        properties.setProperty("DATE", now.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        properties.setProperty("TIME", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        properties.setProperty("YEAR", String.valueOf(now.getYear()));
        properties.setProperty("MONTH", String.format("%02d", now.getMonthValue()));
        properties.setProperty("DAY", String.format("%02d", now.getDayOfMonth()));
        properties.setProperty("USER", System.getProperty("user.name"));
        properties.setProperty("PROJECT_NAME", project.getName());
        properties.setProperty("DS", "$");
        return properties;
    }

    public FileTemplate[] getAllTemplates() {
        return list("fileTemplates").toArray(new FileTemplate[0]);
    }

    public FileTemplate[] getAllCodeTemplates() {
        return list("fileTemplates/code").toArray(new FileTemplate[0]);
    }

    private static FileTemplate find(String folder, String name) {
        for (FileTemplate template : list(folder)) {
            if (template.getName().equals(name)) return template;
        }
        return null;
    }

    /** The *.ft resources directly in the folder, in directories and jars of the class path; "A.b.ext.ft" is named "A.b". */
    private static List<FileTemplate> list(String folder) {
        List<FileTemplate> templates = new ArrayList<>();
        ClassLoader loader = FileTemplateManager.class.getClassLoader();
        try {
            for (URL root : Collections.list(loader.getResources(folder))) {
                List<String> names = new ArrayList<>();
                if (root.openConnection() instanceof JarURLConnection jar) {
                    jar.getJarFile().stream().map(e -> e.getName()).filter(n -> n.startsWith(folder + "/"))
                            .map(n -> n.substring(folder.length() + 1)).filter(n -> !n.contains("/")).forEach(names::add);
                } else {
                    String[] files = new File(root.toURI()).list();
                    if (files != null) names.addAll(List.of(files));
                }
                for (String file : names) {
                    if (!file.endsWith(".ft") || file.lastIndexOf('.', file.length() - 4) < 0) continue;
                    String base = file.substring(0, file.length() - 3);
                    templates.add(new Bundled(base.substring(0, base.lastIndexOf('.')), folder + "/" + file, loader));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the templates in " + folder, e);
        }
        return templates;
    }

    /** A bundled template: its text as the resource holds it, rendered by Apache Velocity. */
    private record Bundled(String name, String path, ClassLoader loader) implements FileTemplate {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getText() {
            try (InputStream in = loader.getResourceAsStream(path)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }

        @Override
        public String getText(Map attributes) throws IOException {
            StringWriter out = new StringWriter();
            // Here #parse and #include go through Velocity's default resource loading, not to the
            // other templates by name as the platform resolves them.
            VELOCITY.evaluate(new VelocityContext(attributes), out, name, getText());
            return out.toString();
        }
    }
}
