/*
 * Holds one named group of class definitions for a single package, filled through addClass and
 * read back as the stored list.
 */
package com.adobe.flexbuilder.flexunit.wizard;

import org.apache.flex.compiler.definitions.IClassDefinition;

import java.util.ArrayList;

class Level {
	private ArrayList<IClassDefinition> classes = new ArrayList<IClassDefinition>();
	
	private String levelName;
	
	private String packageName;
	
	public Level(String name, String pack) {
		
		levelName = name;
		packageName = pack;
		
	}
	
	public void addClass(IClassDefinition aClass) {
		
		classes.add(aClass);
		
	}
	
	/**
	 * Returns the stored list itself, not a copy, so callers that change it change this level.
	 */
	public ArrayList<IClassDefinition> getAllClasses() {
		
		return classes;
		
	}
	
	public String getLevelName() {
		
		return levelName;
	}
	
	public String getPackageName() {
		
		return packageName;
		
	}
}
