package com.braveto.w22.model;

/**
 * A phone-book contact who is a registered user (Gson, "contacts" of the contact sync reply).
 * Sorted by name, ignoring case.
 */
public class WecareContact implements Comparable<WecareContact> {

    private String name;

    private String number;

    private String prefix;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public int compareTo(WecareContact other) {
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        return a.compareToIgnoreCase(b);
    }
}
