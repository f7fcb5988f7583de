// Stand-in for afinal's DbModel: one result row of FinalDb.findDbModelBySQL, values by column label.
package net.tsz.afinal.db.sqlite;

import java.util.HashMap;

public class DbModel {

    private final HashMap<String, Object> dataMap = new HashMap<String, Object>();

    public HashMap<String, Object> getDataMap() {
        return dataMap;
    }
}
