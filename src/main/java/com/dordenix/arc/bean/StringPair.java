/*
 * Holds two strings set at construction; it has no setters, so a pair cannot change after it is
 * built.
 */
package com.dordenix.arc.bean;

public final class StringPair {

    private String first,second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public final String getFirst() {
        return first;
    }

    public final String getSecond() {
        return second;
    }
}
