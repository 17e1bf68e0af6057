// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Key/value store kept in memory, one per project and one for the application. */
public class PropertiesComponent {
    private static final PropertiesComponent APPLICATION = new PropertiesComponent();
    private static final Map<Project, PropertiesComponent> PROJECTS = new ConcurrentHashMap<>();

    /**
     * Values live only in memory for the run; the platform persists them to its settings files, so
     * nothing set here survives a restart.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static PropertiesComponent getInstance() {
        return APPLICATION;
    }

    public static PropertiesComponent getInstance(Project project) {
        return PROJECTS.computeIfAbsent(project, p -> new PropertiesComponent());
    }

    public String getValue(String name) {
        return values.get(name);
    }

    public String getValue(String name, String defaultValue) {
        return values.getOrDefault(name, defaultValue);
    }

    public boolean isValueSet(String name) {
        return values.containsKey(name);
    }

    public void setValue(String name, String value) {
        if (value == null) values.remove(name); else values.put(name, value);
    }

    public void setValue(String name, boolean value) {
        setValue(name, String.valueOf(value));
    }

    public void setValue(String name, String value, String defaultValue) {
        setValue(name, value == null || value.equals(defaultValue) ? null : value);
    }

    public void setValue(String name, int value, int defaultValue) {
        setValue(name, String.valueOf(value), String.valueOf(defaultValue));
    }

    public void setValue(String name, boolean value, boolean defaultValue) {
        setValue(name, String.valueOf(value), String.valueOf(defaultValue));
    }

    public int getInt(String name, int defaultValue) {
        String value = values.get(name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
