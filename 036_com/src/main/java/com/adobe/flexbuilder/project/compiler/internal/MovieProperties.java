/*
 * Plain holder of public, mutable fields with no checks or behavior; callers set and read them
 * directly.
 */
package com.adobe.flexbuilder.project.compiler.internal;

public class MovieProperties
{
	public int backgroundColor;

	public String pageTitle;

	public int width;

	public int height;

	public double widthPercent;

	public double heightPercent;

	public String[] definitions;	
}
