/*
 * Holds the options a new-class builder reads: superclass name, final and dynamic flags, which
 * stubs to generate, an ordered constructor-argument map and a constructor body. The
 * isGenerate...Enabled methods derive availability from the superclass and interface names, and
 * comment generation counts as available when either of the other two is.
 */
package com.adobe.flexide.as.core.generator;

import java.util.LinkedHashMap;

public class ActionScriptClassModel extends ActionScriptElementModel 
{	
	/**
	 * Empty by default; isGenerateConstructorsEnabled treats empty and null alike as no
	 * superclass.
	 */
	private String 	superClassName = ""; 
	private boolean dynamic = false;
	private boolean final_field = false;	
	private boolean generateConstructors = true;
	private boolean generateInterfaces = true;
	private boolean generateComments = false;
	private boolean classNameChangeDisable = false;
	private String  contructorBody;
	private boolean openNewFile = true;
	private boolean autoReferenceInCompilationUnit = false;
	/**
	 * Null means no argument map; the builder then writes no plain constructor when constructor
	 * stubs are off. LinkedHashMap keeps insertion order, which the builder follows when listing
	 * arguments.
	 */
	private LinkedHashMap<String,String> constructorArgs = null;

	public ActionScriptClassModel()
	{
	}
	
	public LinkedHashMap<String,String> getConstructorArgs()
	{
		return constructorArgs;
	}
	
	public void setConstructorArgs(LinkedHashMap<String,String> constructorArgs)
	{
		this.constructorArgs = constructorArgs;
	}
	
	public boolean isAutoReferenceInCompilationUnit()
	{
		return autoReferenceInCompilationUnit;
	}

	public void setAutoReferenceInCompilationUnit(boolean autoReferenceInCompilationUnit)
	{
		this.autoReferenceInCompilationUnit = autoReferenceInCompilationUnit;
	}

	public boolean isOpenNewFile()
	{
		return openNewFile;
	}

	public void setOpenNewFile(boolean openNewFile)
	{
		this.openNewFile = openNewFile;
	}

	public boolean isClassNameChangeDisable() {
		return classNameChangeDisable;
	}

	public void setClassNameChangeDisable(boolean classNameChangeDisable) {
		this.classNameChangeDisable = classNameChangeDisable;
	}

	public void setSuperClassName( String cName )
	{
		superClassName = cName;
	}
	public String getSuperClassName()
	{
		return superClassName;
	}
	
	public void setDynamic( boolean b )
	{
		dynamic = b;
	}
	public boolean isDynamic()
	{
		return dynamic;
	}
	
	public void setFinal( boolean b )
	{
		final_field = b;
	}
	public boolean isFinal()
	{
		return final_field;
	}	
	
	public void setGenerateConstructors( boolean createConstructors)
	{
		generateConstructors = createConstructors;
	}
	
	public boolean isGenerateConstructors()
	{
		return generateConstructors;
	}

	public void setGenerateInterfaces( boolean createAbstract)
	{
		generateInterfaces = createAbstract;
	}
	
	public boolean isGenerateInterfaces()
	{
		return generateInterfaces;
	}		

	public void setGenerateComments( boolean createComments)
	{
		generateComments = createComments;
	}
	
	public boolean isGenerateComments()
	{
		return generateComments;
	}	
	
	/**
	 * True only for a non-null, non-empty superclass name.
	 */
	public boolean isGenerateConstructorsEnabled()
	{
		if((getSuperClassName() != null) && (!getSuperClassName().equals(""))) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isGenerateInterfacesEnabled()
	{
		if(getInterfaceNames() != null && getInterfaceNames().length > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Comments are available whenever constructor or interface stubs are, i.e. when a superclass
	 * or at least one interface is named.
	 */
	public boolean isGenerateCommentsEnabled()
	{
		if(!isGenerateConstructorsEnabled() && !isGenerateInterfacesEnabled()) {
			return false;
		} else {
			return true;
		}
	}
	
	public String getConstructorBody() {
		return contructorBody;
	}

	public void setConstructorBody(String constructorBody) {
		this.contructorBody = constructorBody;
	}	
}
