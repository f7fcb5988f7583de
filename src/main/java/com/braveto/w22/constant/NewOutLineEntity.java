/*
 * Holds one offline measurement as numbers: the user's id, sex and age, a nickname, the
 * measurement timestamp, and readings for blood pressure, heart rate, breathing rate, energy,
 * mood, steps, sleep and deep sleep. The constructor sets these fields in one call, and each also
 * has a getter and a setter. Nothing is validated, so any int, including zero or a negative value,
 * is stored as given.
 */
package com.braveto.w22.constant;

/**
 * 重新封装离线数据实体类，封装离线测量数据实体
 */
public class NewOutLineEntity {
    /**
     * 用户id
     */
    private long userId;
    /**
     * 离线测量数据测量时间戳
     */
    private long measureTimestamp;
    /**
     * 用户性别
     */
    private int sex;
    /**
     * 用户年龄
     */
    private int age;
    /**
     * 用户昵称
     */
    private String nickName;
    /**
     * 收缩压
     */
    private int sysValue;
    /**
     * 舒张压
     */
    private int diaValue;
    /**
     * 心率
     */
    private int hrValue;
    /**
     * 呼吸率
     */
    private int brValue;
    /**
     * Set from the constructor's mEnergyValue argument and read through getEnergyValue.
     */
    private int energyValue;
    /**
     * 离线情绪
     */
    private int moodValue;
    /**
     * 离线计步
     */
    private int stepValue;
    /**
     * 离线睡眠
     */
    private int sleepValue;
    /**
     * 离线深睡
     */
    private int deepSleepValue;

    /**
     * The argument order differs from the field order. Mood comes before energy here, while the
     * fields declare energy first, so callers must pass mood as the tenth argument and energy as
     * the eleventh.
     */
    public NewOutLineEntity(long mUserId,long mMeasureTimestamp,int mSex,
                            int mAge,String mNickName,int mSysValue,int mDiaValue,int mHrValue,int mBrValue,int mMoodValue,
                            int mEnergyValue,int mStepValue,int mSleepValue,int mDeepSleepValue,int mBloodSugarValue) {

        // Each field is copied straight from its argument with no range checks. nickName keeps the
        // caller's string reference, null included.
        userId = mUserId;
        measureTimestamp = mMeasureTimestamp;
        sex = mSex;
        age = mAge;
        nickName = mNickName;
        sysValue = mSysValue;
        diaValue = mDiaValue;
        hrValue = mHrValue;
        brValue = mBrValue;
        moodValue = mMoodValue;
        energyValue = mEnergyValue;
        stepValue = mStepValue;
        sleepValue = mSleepValue;
        deepSleepValue = mDeepSleepValue;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getMeasureTimestamp() {
        return measureTimestamp;
    }

    public void setMeasureTimestamp(long measureTimestamp) {
        this.measureTimestamp = measureTimestamp;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSysValue() {
        return sysValue;
    }

    public void setSysValue(int sysValue) {
        this.sysValue = sysValue;
    }

    public int getDiaValue() {
        return diaValue;
    }

    public void setDiaValue(int diaValue) {
        this.diaValue = diaValue;
    }

    public int getHrValue() {
        return hrValue;
    }

    public void setHrValue(int hrValue) {
        this.hrValue = hrValue;
    }

    public int getBrValue() {
        return brValue;
    }

    public void setBrValue(int brValue) {
        this.brValue = brValue;
    }

    public int getMoodValue() {
        return moodValue;
    }

    public void setMoodValue(int moodValue) {
        this.moodValue = moodValue;
    }

    public int getEnergyValue() {
        return energyValue;
    }

    public void setEnergyValue(int energyValue) {
        this.energyValue = energyValue;
    }

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public int getSleepValue() {
        return sleepValue;
    }

    public void setSleepValue(int sleepValue) {
        this.sleepValue = sleepValue;
    }

    public int getDeepSleepValue() {
        return deepSleepValue;
    }

    public void setDeepSleepValue(int deepSleepValue) {
        this.deepSleepValue = deepSleepValue;
    }
}
