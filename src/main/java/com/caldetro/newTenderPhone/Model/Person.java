package com.caldetro.newTenderPhone.Model;

import java.io.Serializable;

/**
 * A buyer as a token in the filter's buyer field; toString gives the name, which is what the
 * token listener stores.
 */
public class Person implements Serializable {
    private int id;
    private String name;

    public Person(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Keep this returning only the name: the token listener stores this string, so any extra text
     * would be stored too.
     */
    @Override
    public String toString() {
        return name;
    }
}
