package com.braveto.w22.constant;

/**
 * Phone prefix row of the We-Care spinner. Two items are equal when their codes are equal, so
 * indexOf(new IsdItem("", prefix)) finds the row of a prefix.
 */
public class IsdItem extends CountrySpinnerItem {

    public IsdItem(String name, String code) {
        super(name, code);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IsdItem)) {
            return false;
        }
        String code = getCode();
        String other = ((IsdItem) o).getCode();
        return code == null ? other == null : code.equals(other);
    }

    @Override
    public int hashCode() {
        return getCode() == null ? 0 : getCode().hashCode();
    }
}
