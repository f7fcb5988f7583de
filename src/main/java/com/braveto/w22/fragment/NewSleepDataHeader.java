/*
 * Holds one week's sleep summary: a display date, an average both as text and as a long, the week
 * number, and the sleep start and end times. Identity and ordering rest on weekNum alone, so sets
 * and sorts treat two headers for the same week as one.
 */
package com.braveto.w22.fragment;

import android.support.annotation.NonNull;

public class NewSleepDataHeader implements Comparable
{
	private String weekSelectionDate;
	private String weekAvgTime;
	private long avgTime;
	private int weekNum;
	private long beginSleepTime;
	private long endSleepTime;
	
	
	public long getBeginSleepTime() {
		return beginSleepTime;
	}
	public void setBeginSleepTime(long beginSleepTime) {
		this.beginSleepTime = beginSleepTime;
	}
	public long getAvgTime() {
		return avgTime;
	}
	public void setAvgTime(long avgTime) {
		this.avgTime = avgTime;
	}
	public String getWeekSelectionDate() {
		return weekSelectionDate;
	}
	public void setWeekSelectionDate(String weekSelectionDate) {
		this.weekSelectionDate = weekSelectionDate;
	}
	public String getWeekAvgTime() {
		return weekAvgTime;
	}
	public void setWeekAvgTime(String weekAvgTime) {
		this.weekAvgTime = weekAvgTime;
	}
	public int getWeekNum() {
		return weekNum;
	}
	
	public long getEndSleepTime() {
		return endSleepTime;
	}
	public void setEndSleepTime(long endSleepTime) {
		this.endSleepTime = endSleepTime;
	}
	public void setWeekNum(int weekNum) {
		this.weekNum = weekNum;
	}
	
	/**
	 * Headers with the same weekNum are equal whatever their dates or times.
	 */
	@Override
	public boolean equals(Object o) {
		NewSleepDataHeader header = (NewSleepDataHeader)o;
		return weekNum == header.getWeekNum();
	}
	
	@Override
	public int hashCode() {
		// Based on weekNum only, matching equals.
		return weekNum;
	}
	/**
	 * Orders by descending weekNum: a header for week 5 compared with one for week 3 returns -1,
	 * so sorting places week 5 first.
	 */
	@Override
	public int compareTo(@NonNull Object another)
	{
		NewSleepDataHeader header = (NewSleepDataHeader)another;
		if(header.getWeekNum() == getWeekNum())
		{
			return 0;
		}
		else if(getWeekNum() < header.getWeekNum())
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}
}
