package com.adobe.flexbuilder.project.decorator;

import java.util.Map;

import org.eclipse.core.resources.IResource;

import com.adobe.flexbuilder.project.compiler.Problem;

/**
 * Contributed through the markerDecorator extension point: adds or overrides attributes of the
 * problem marker the builder writes for a compiler problem.
 */
public interface IMarkerDecorator
{
	/**
	 * Works on markerAttributes in place; there is no return value, so changes must be made to
	 * that map.
	 */
	public void decorateMarkerAttributes(IResource resource, Problem problem, Map<String, Object> markerAttributes);
}
