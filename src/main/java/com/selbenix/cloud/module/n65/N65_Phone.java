/*
 * Plain data holder for an index, a phone string and an integer call flag.
 */
package com.selbenix.cloud.module.n65;

public class N65_Phone {
    public int idx;
    public String phone;
    public int isCall;
}
