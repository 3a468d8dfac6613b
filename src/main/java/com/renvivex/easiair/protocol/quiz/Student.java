package com.renvivex.easiair.protocol.quiz;

/**
 * A student of a quiz result; id is the student's phone address.
 */
public class Student {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
