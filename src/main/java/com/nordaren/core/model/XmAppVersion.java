/*
 * Serializable pair of strings from the server: a version and a url. Both are null until set and
 * are returned unchanged. Nothing here compares versions or checks the form of the url.
 */
package com.nordaren.core.model;

/**
 * The newest app version the server offers.
 */
public class XmAppVersion implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String version;
    private String url;

    public XmAppVersion() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "XmAppVersion{" + "version=" + version + ", " + "url=" + url + "}";
    }
}
