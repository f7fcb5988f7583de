/*
 * Carries one Alg_ecg result: num says how many leading value entries count, and getValue returns
 * the array itself.
 */
package com.braveto.w22.utils.ecgAlgorithm;

public class ecg_return {
	private static final int WIN_LEN = 500;
	private int num;
	private float[] value = new float[WIN_LEN];
	
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public float[] getValue() {
		return value;
	}
	public void setValue(int index,float value) {
		this.value[index] = value;
	}
	
	
}
