/*
 * Single accessor through which callers obtain a flex2 compiler Configuration.
 */
package com.adobe.flexide.editorcore.lowlevelcompiler;

import flex2.compiler.common.Configuration;

public interface ICompilerState {
	Configuration getConfiguration();
}
