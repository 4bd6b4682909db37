/*
 * Holds share counters for five services as public int fields, all starting at zero and changed
 * directly by callers.
 */
package ru.pelraro.games.dto;

import java.io.Serializable;

public class Shares implements Serializable {
    public int facebookCount = 0;
    public int twitterCount = 0;
    public int vkCount = 0;
    public int okCount = 0;
    public int mailCount = 0;

    public Shares() {
    }
}
