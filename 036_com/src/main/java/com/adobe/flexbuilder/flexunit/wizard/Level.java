package com.adobe.flexbuilder.flexunit.wizard;

import com.adobe.flexbuilder.codemodel.definitions.IClass;

import java.util.ArrayList;

/**
 * Groups the test classes of one package under a label, such as "Test Suites" or "Test Cases";
 * classes keep insertion order.
 */
class Level {
	private ArrayList<IClass> classes = new ArrayList<IClass>();
	
	private String levelName;
	
	private String packageName;
	
	public Level(String name, String pack) {
		
		levelName = name;
		packageName = pack;
		
	}
	
	public void addClass(IClass aClass) {
		
		classes.add(aClass);
		
	}
	
	/**
	 * Returns the live list, not a copy, so callers can change it.
	 */
	public ArrayList<IClass> getAllClasses() {
		
		return classes;
		
	}
	
	public String getLevelName() {
		
		return levelName;
	}
	
	public String getPackageName() {
		
		return packageName;
		
	}
}
