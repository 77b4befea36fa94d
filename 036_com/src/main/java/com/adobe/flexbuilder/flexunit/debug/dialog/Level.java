/*
 * Groups the test classes of one package under a named heading for the test tree, and keeps the
 * package name so the tree can find a group's parent.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import org.apache.flex.compiler.definitions.IClassDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class Level
{
	private String levelName;
	private ArrayList<IClassDefinition> classes=new ArrayList<IClassDefinition>();
	private String packageName;
	public Level(String levelName, String packageName) 
	{
		this.levelName=levelName;
		this.packageName=packageName;

	}
	public void addClass(IClassDefinition class1) 
	{
		classes.add(class1);
	}
	
	public ArrayList<IClassDefinition> getAllClasses()
	{
		// Sorts the stored list in place by base name, ignoring case, on every call. Callers
		// therefore get the live list itself, now reordered, so adding to it changes the group.
		if(classes!=null)
			Collections.sort(classes, new Comparator<IClassDefinition>(){
				public int compare(IClassDefinition o1, IClassDefinition o2) {
					return (o1.getBaseName().compareToIgnoreCase(o2.getBaseName()));

				}});
		return classes;
	}
	
	public String getLevelName()
	{
		return levelName;
	}
	public String getPackageName()
	{
		return packageName;
	}
	
	
}
