// Stand-in for tamir7 contacts' PhoneNumber: one number of a contact as the phone book holds it.
package com.github.tamir7.contacts;

public class PhoneNumber {

    private final String number;
    private final String normalizedNumber;

    PhoneNumber(String number, String normalizedNumber) {
        this.number = number;
        this.normalizedNumber = normalizedNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }
}
