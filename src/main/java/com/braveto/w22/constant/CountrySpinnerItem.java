package com.braveto.w22.constant;

/**
 * A country (or phone prefix) row of a spinner: the name is shown, the code is what the
 * screens send (country code or prefix such as 0039).
 */
public class CountrySpinnerItem {

    private String name;

    private String code;

    public CountrySpinnerItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * ArrayAdapter shows toString(), so the spinner shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
