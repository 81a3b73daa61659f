/*
 * Stores a contact's name and number as two strings, with an empty constructor and setters so the
 * object can be filled after construction.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

/**
 * A phone contact shared in a chat message.
 */
public class ContactModel {
    private String name;
    private String number;

    public ContactModel() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
