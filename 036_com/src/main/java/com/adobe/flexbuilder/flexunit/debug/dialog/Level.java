package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexbuilder.codemodel.definitions.IClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A named group of test classes within one package, shown as a node under that package.
 */
class Level
{
	private String levelName;
	private ArrayList<IClass> classes=new ArrayList<IClass>();
	private String packageName;
	public Level(String levelName, String packageName) 
	{
		this.levelName=levelName;
		this.packageName=packageName;

	}
	public void addClass(IClass class1) 
	{
		classes.add(class1);
	}
	
	/**
	 * Sorts the live list in place on every call, case-insensitively by name. Callers get the list
	 * itself, so changes to it affect this level.
	 */
	public ArrayList<IClass> getAllClasses()
	{
		if(classes!=null)
			Collections.sort(classes, new Comparator<IClass>(){
				public int compare(IClass o1, IClass o2) {
					return (o1.getName().compareToIgnoreCase(o2.getName()));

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
