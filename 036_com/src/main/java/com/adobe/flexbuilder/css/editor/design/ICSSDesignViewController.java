package com.adobe.flexbuilder.css.editor.design;

import org.eclipse.core.runtime.IPath;

/**
 * This interface is used to communicate changes from Eclipse to the preview application. This interface is 
 * implemented by the CSSDesignViewController class.  
 */
public interface ICSSDesignViewController 
{	
     /**
      * Implementations come from CSSDesignViewFactory, chosen by Flex SDK version.
      */
     void setRuntimeStyleDeclarations(IPath runtimeDirPath);
     int getMajorVersion();
}
