/*
 * Holds two strings, named first and second, with no other behaviour.
 */
package com.pellerel.blender;

public class StringPair {
    String first;
    String second;
    public StringPair(String first, String second){
        this.first = first;
        this.second = second;
    }
}
