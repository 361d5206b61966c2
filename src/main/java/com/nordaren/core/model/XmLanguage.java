/*
 * Holds one integer language code for a camera, read and written through a getter and setter. The
 * no-argument constructor leaves the code at 0 until it is set, and the class comment maps 0 to
 * English.
 */
package com.nordaren.core.model;

/**
 * A camera's prompt language: 0 English, 1 Chinese, 5 Japanese, 9 Portuguese.
 */
public class XmLanguage implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int languageType;

    public XmLanguage() {
    }

    public XmLanguage(int languageType) {
        this.languageType = languageType;
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    @Override
    public String toString() {
        return "XmLanguage{" + "languageType=" + languageType + "}";
    }
}
