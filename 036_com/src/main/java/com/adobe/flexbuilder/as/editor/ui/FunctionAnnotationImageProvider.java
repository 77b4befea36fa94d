/*
 * Chooses ruler images for editor annotations. Function-override annotations map to one of two
 * image IDs, depending on whether the function overrides, and every other annotation maps to a
 * fallback ID. getManagedImage resolves the chosen ID through the shared Flex image database, and
 * getImageDescriptor does the same for descriptors.
 */
package com.adobe.flexbuilder.as.editor.ui;

import com.adobe.flexide.as.core.decorators.FunctionOverrideAnnotation;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

public class FunctionAnnotationImageProvider implements IAnnotationImageProvider {
    public FunctionAnnotationImageProvider() {
    }

    public ImageDescriptor getImageDescriptor(String imageDescritporId) 
    {
        return FlexImageDatabase.getDescriptor(imageDescritporId);
    }

    public String getImageDescriptorId(Annotation annotation) 
    {
        if (annotation instanceof FunctionOverrideAnnotation)
        {
        	boolean isOverride = ((FunctionOverrideAnnotation)annotation).isOverride();
        	if (isOverride)
        		return "funcOver";
        	else
        		return "funcImpls";
        }            
        // Any annotation that is not a FunctionOverrideAnnotation ends up here, including null,
        // because instanceof is false for null.
        return "other";
    }

    public Image getManagedImage(Annotation annotation) 
    {
        String id = getImageDescriptorId(annotation);
        return FlexImageDatabase.get(id);
    }
}
