package com.braveto.w22.utils;

/**
 * One entry of the "info" array of an ECG detail response (Gson). Two models are equal when their
 * measureTimestamp is equal, so a model holding only the timestamp finds its entry with indexOf.
 */
public class EcgDetailsModel {

    private Long id;
    private long measureTimestamp;

    public Long getId() {
        return id;
    }

    public void setMeasureTimestamp(long measureTimestamp) {
        this.measureTimestamp = measureTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EcgDetailsModel)) {
            return false;
        }
        return measureTimestamp == ((EcgDetailsModel) o).measureTimestamp;
    }

    @Override
    public int hashCode() {
        return (int) (measureTimestamp ^ (measureTimestamp >>> 32));
    }
}
