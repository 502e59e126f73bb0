/*
 * Plain holder for six string values about an app, with a getter and setter for each and no
 * checks; createdAt is kept as text and not parsed as a date.
 */
package com.belsanix.client.model;

public final class AppInfo {

    /**
     * All fields start null, and nothing in this class sets or derives them.
     */
    private String hash;
    private String alias;
    private String iconPath;
    private String label;
    private String note;
    private String createdAt;

    public final String getCreatedAt () {
        return this.createdAt;
    }

    public final void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getHash() {
        return this.hash;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }
}
