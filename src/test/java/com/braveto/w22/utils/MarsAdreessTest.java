package com.braveto.w22.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The SOS text links google.cn maps, which use the GCJ-02 grid inside China only. */
public class MarsAdreessTest {

    @Test
    public void onlyPointsInChinaMoveOntoTheGrid() {
        assertArrayEquals(new double[]{41.9028, 12.4964}, MarsAdreess.transFormLatLngChinaOfMars(41.9028, 12.4964), 0);
        double[] beijing = MarsAdreess.transFormLatLngChinaOfMars(39.9087, 116.3975);
        double dLat = beijing[0] - 39.9087;
        double dLng = beijing[1] - 116.3975;
        // a few hundred metres north-east, not the reverse (GCJ-02 to WGS-84) shift
        assertTrue(dLat > 0.0005 && dLat < 0.003);
        assertTrue(dLng > 0.003 && dLng < 0.009);
    }
}
