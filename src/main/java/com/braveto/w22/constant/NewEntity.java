package com.braveto.w22.constant;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One row of the local measurement table (FinalDb, see NewDBHelper). cmd is one of
 * NewDBHelper.CMD_*; time is in ms; value is the reading (minutes for sleep stages, the step
 * count for steps); backup holds a second value (the diastolic pressure for CMD_BLOOD).
 */
@Table(name = "table_user")
public class NewEntity {

    private int id;

    private int userId;

    private int cmd;

    private long time;

    private long value;

    private long backup;

    /**
     * FinalDb builds rows read back through this constructor and the setters.
     */
    public NewEntity() {
    }

    public NewEntity(int userId, long cmd, long time, long value, long backup) {
        this.userId = userId;
        this.cmd = (int) cmd;
        this.time = time;
        this.value = value;
        this.backup = backup;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCmd() {
        return cmd;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getBackup() {
        return backup;
    }
}
