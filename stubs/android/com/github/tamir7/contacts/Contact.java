// Stand-in for tamir7 contacts' Contact: one phone-book contact with its numbers.
package com.github.tamir7.contacts;

import java.util.ArrayList;
import java.util.List;

public class Contact {

    private final List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

    Contact() {
    }

    void addPhoneNumber(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
