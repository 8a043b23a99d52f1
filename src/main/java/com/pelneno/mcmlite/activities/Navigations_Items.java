/*
 * Immutable holder for one navigation entry's title, set once by the constructor.
 */
package com.pelneno.mcmlite.activities;

public class Navigations_Items {
    private String title;

    public Navigations_Items(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
