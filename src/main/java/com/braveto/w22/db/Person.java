/*
 * Holds one row of the person table as public fields. DBManager fills them from cursors and reads
 * them when inserting. The five-argument constructor leaves quality null, and toString prints
 * every field except quality.
 */
package com.braveto.w22.db;

public class Person {
	/**
	 * Assigned by the database on insert; objects built with the constructors keep 0 until read
	 * back from a cursor.
	 */
	public int _id;
	public int userid;
	public String measuredate;
	public String measuretype;// varchar
	public String measureData;
	public String macaddr;
	public String quality;
	public Person(){
		
	}
	public Person(int userid ,String measuredadte,String measuretype ,String measureData,String macaddr){
		this.userid = userid;
		this.measuredate = measuredadte;
		this.measuretype = measuretype;
		this.measureData = measureData;
		this.macaddr = macaddr;
	}
	public Person(int userid ,String measuredadte,String measuretype ,String measureData,String macaddr,String quality){
		this.userid = userid;
		this.measuredate = measuredadte;
		this.measuretype = measuretype;
		this.measureData = measureData;
		this.macaddr = macaddr;
		this.quality = quality;
	}
	@Override
	public String toString() {
		return "Person [_id=" + _id + ", userid=" + userid + ", measuredate="
				+ measuredate + ", measuretype=" + measuretype
				+ ", measureData=" + measureData + ", macaddr=" + macaddr
				+ "]";
	}
	
}
