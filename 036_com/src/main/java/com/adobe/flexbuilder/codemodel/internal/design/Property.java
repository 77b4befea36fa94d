/*
 * Mutable record of a project type, a component name and a property name, stored by
 * ExclusionPropertyListHandler, which compares component and property through the getters because
 * the class defines no equals.
 */
package com.adobe.flexbuilder.codemodel.internal.design;

class Property 
{
	private String property;
	private String component;
	private String projectType;
	
	public Property(String projectType, String component, String property) {
		this.projectType = projectType;
		this.component = component;
		this.property = property;
	}

	public String getProjectType() {
		return projectType;
	}

	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}
	
}
