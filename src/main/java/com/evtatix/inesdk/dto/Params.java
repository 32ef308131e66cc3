/*
 * Holds userId parsed from the decrypted authKey JSON; an absent key leaves 0.
 */
package com.evtatix.inesdk.dto;

/** The decrypted authKey: JSON such as {"userId":123}. */
public class Params {
    private long userId;

    public long getUserId() {
        return userId;
    }
}
