/*
 * SysBase that also keeps a play id, given at construction, for subclasses.
 */
package com.nordaren.core.sys;

public class IndexedSysBase extends SysBase {

    protected int playId;

    protected IndexedSysBase(int playid) {
        playId = playid;
    }

}
