package com.adobe.flexbuilder.project.lowlevelcompiler;

/**
 * opaque handle to the compiler state
 */
public interface ICompilerState
{
}
