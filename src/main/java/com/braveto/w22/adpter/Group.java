/*
 * Holds a group name and the vector of Child items under it, set and read through plain getters
 * and setters.
 */
package com.braveto.w22.adpter;

import java.util.Vector;

public class Group 
{
	private String Name;
	private Vector<Child> Items;
	
	public String getName() 
	{
		return Name;
	}
	public void setName(String name) 
	{
		Name = name;
	}
	public Vector<Child> getItems() 
	{
		return Items;
	}
	public void setItems(Vector<Child> items) 
	{
		this.Items = items;
	}
}
