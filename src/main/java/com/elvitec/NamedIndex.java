/*
 * Pairs a name with an integer index in two public mutable fields.
 */
package com.elvitec;

public class NamedIndex {

    public NamedIndex(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String name;
    public int index;

}
