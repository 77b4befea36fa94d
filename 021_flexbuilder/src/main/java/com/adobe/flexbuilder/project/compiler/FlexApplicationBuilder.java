package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.compiler.internal.ASApplicationBuilder;

/**
 * This class is used to run a compile and return the results to the caller. 
 *
 */
public class FlexApplicationBuilder extends ASApplicationBuilder 
{}
