/*
 * Holds three mutable database settings: a version starting at 1, plus a custom path and a domain
 * package name that both start as empty strings. All are read and written through plain getters
 * and setters.
 */
package com.orm;

public class Config {

    /**
     * Version of the database.
     */
    private int databaseVersion = 1;

    /**
     * Custom path to the database.
     */
    private String customDatabasePath = "";

    /**
     * Name of the domain base package
     */
    private String domainPackageName = "";

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    /**
     * Any int is stored as given. No range check rejects zero or negative versions.
     */
    public void setDatabaseVersion(int databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public String getCustomDatabasePath() {
        return customDatabasePath;
    }

    public void setCustomDatabasePath(String customDatabasePath) {
        this.customDatabasePath = customDatabasePath;
    }

    public String getDomainPackageName() {
        return domainPackageName;
    }

    public void setDomainPackageName(String domainPackageName) {
        this.domainPackageName = domainPackageName;
    }
}
