/*
 * Gives start and end offsets, absolute offsets and the path of an ASDoc comment's source.
 */
package com.adobe.flexbuilder.codemodel.asdoc;

import org.eclipse.core.runtime.IPath;

public interface ICommentSourceReference {
    int getStart();
    
    int getEnd();
    
    int getAbsoluteStart();
    
    int getAbsoluteEnd();
    
    IPath getCommentPath();
}
