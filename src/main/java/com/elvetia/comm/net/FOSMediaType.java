/*
 * Two media kinds, each with the lowercase name that getName returns.
 */
package com.elvetia.comm.net;

/**
 * MediaType
 */

public enum FOSMediaType {
    AUDIO("audio"), IMAGE("image");
    private String name;

    FOSMediaType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
