/*
 * Holds the size of the most recently received frame as one integer with a getter and setter; each
 * update replaces the previous value, so only the latest is kept.
 */
package com.nordaren.core.model;

/**
 * Length of the last received frame.
 */
public class XmVideoDateLegth implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int dateLegth;

    public XmVideoDateLegth() {
    }

    public int getDateLegth() {
        return dateLegth;
    }

    public void setDateLegth(int dateLegth) {
        this.dateLegth = dateLegth;
    }

    @Override
    public String toString() {
        return "XmVideoDateLegth{" + "dateLegth=" + dateLegth + "}";
    }
}
