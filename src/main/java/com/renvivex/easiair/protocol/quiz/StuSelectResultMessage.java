/*
 * Pairs the quiz mode with an array of Student entries, each holding an id and a name; the setter
 * stores the array as given rather than copying it.
 */
package com.renvivex.easiair.protocol.quiz;

import com.renvivex.easiair.protocol.Message;

/**
 * The students who won a race or were selected (13/107).
 */
public class StuSelectResultMessage extends Message {

    private int mode;
    private Student[] students;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public Student[] getStudents() {
        return students;
    }

    public void setStudents(Student[] students) {
        this.students = students;
    }
}
