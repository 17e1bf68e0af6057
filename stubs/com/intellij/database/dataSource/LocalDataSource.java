// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.dataSource;

import com.intellij.database.model.properties.Level;

public class LocalDataSource {
    public enum Storage {
        PERSIST
    }

    private String url;
    private String name = "";
    private String username = "";
    private Level introspectionLevel;
    private Storage passwordStorage = Storage.PERSIST;

    /**
     * Only the URL is kept, and the driver and the auto-sync flag are ignored. The platform
     * applies both to the new source.
     */
    public static LocalDataSource fromDriver(DatabaseDriver driver, String url, boolean autoSynchronize) {
        LocalDataSource dataSource = new LocalDataSource();
        dataSource.url = url;
        return dataSource;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Level getIntrospectionLevel() {
        return introspectionLevel;
    }

    public void setIntrospectionLevel(Level introspectionLevel) {
        this.introspectionLevel = introspectionLevel;
    }

    public Storage getPasswordStorage() {
        return passwordStorage;
    }
}
