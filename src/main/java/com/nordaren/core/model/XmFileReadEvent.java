/*
 * Serializable event from file playback: an int event type code and two file names.
 */
package com.nordaren.core.model;

/**
 * An event of local or cloud file play: 1 end, 5/6 owner or default password, 7/8 password, 11/13 next cloud file.
 */
public class XmFileReadEvent implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds one of the codes listed in the class doc. The default 0 is none of them, so an unset
     * event matches no listed case.
     */
    private int mEventType;
    private String mNotExitFileName;
    /**
     * Both names start null and are set independently of the type; nothing here ties a name to a
     * given code.
     */
    private String mNextExitFileName;

    public XmFileReadEvent() {
    }

    public int getmEventType() {
        return mEventType;
    }

    public void setmEventType(int mEventType) {
        this.mEventType = mEventType;
    }

    public String getmNotExitFileName() {
        return mNotExitFileName;
    }

    public void setmNotExitFileName(String mNotExitFileName) {
        this.mNotExitFileName = mNotExitFileName;
    }

    public String getmNextExitFileName() {
        return mNextExitFileName;
    }

    public void setmNextExitFileName(String mNextExitFileName) {
        this.mNextExitFileName = mNextExitFileName;
    }

    @Override
    public String toString() {
        return "XmFileReadEvent{" + "mEventType=" + mEventType + ", " + "mNotExitFileName=" + mNotExitFileName + ", " + "mNextExitFileName=" + mNextExitFileName + "}";
    }
}
