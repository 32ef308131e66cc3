/*
 * Holds the ad module's integer version constant, which is 1.
 */
package com.evtatix.ad;

public class AdVersion {
    public final static int version = 1;
}
