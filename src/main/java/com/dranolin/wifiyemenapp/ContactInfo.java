/*
 * Holds one phone contact's display name and its number; the contact loaders store the number with
 * separators and the +967 prefix already removed.
 */
package com.dranolin.wifiyemenapp;

/**
 * A phone contact: display name and normalised number.
 */
public class ContactInfo {
    private String name;
    private String number;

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
