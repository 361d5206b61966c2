/*
 * Holds one outlet row: its label, 1-based number and on state.
 */
package com.selbenix.cloud.module.n65;

public class N65_Socket {
    public String name;
    public int num;
    public boolean isOn;
}
