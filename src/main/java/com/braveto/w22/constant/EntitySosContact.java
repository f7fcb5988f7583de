/*
 * Bean for one SOS contact. Every field is a String, so default Java serialization writes the
 * whole object without custom code.
 */
package com.braveto.w22.constant;

import java.io.Serializable;

/**
 * An SOS contact. Stored whole with PrefUtils2SaveObj, so it is Serializable.
 * The full phone number is getPrefix() + getNumber().
 */
public class EntitySosContact implements Serializable {

    /**
     * Fixed at 1 so saved contacts still read back after compatible changes. Changing it makes
     * every stored contact fail with InvalidClassException on load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text like the other fields; nothing in this class parses it.
     */
    private String contactId;

    private String name;

    private String number;

    private String prefix;

    /**
     * Optional alongside the phone fields; this class does no checks, so any field may be null
     * after deserialization.
     */
    private String email;

    private String country;

    /**
     * "1" when the contact is a registered user, "0" otherwise.
     */
    private String isHelo;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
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

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIsHelo() {
        return isHelo;
    }

    public void setIsHelo(String isHelo) {
        this.isHelo = isHelo;
    }
}
