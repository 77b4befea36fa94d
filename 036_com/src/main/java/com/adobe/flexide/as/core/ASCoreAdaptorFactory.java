/*
 * Adapts code model definitions for the Eclipse adapter framework, to a label provider, a
 * qualified-name string or an image. The name and image lookups run while holding the lock from
 * CMFactory, so they are serialized with any other code that synchronizes on that object. The
 * label provider is returned without locking. Any other object or adapter type yields null.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides label provider, qualified name and image adaptors for code model definitions.
 */
public class ASCoreAdaptorFactory implements IAdapterFactory {

	public ASCoreAdaptorFactory() {
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if(adaptableObject instanceof IDefinition) {
			if (adapterType.equals(ILabelProvider.class))
			{
				return ASDefinitionLabelProvider.getProvider();
			}
			if (adapterType.equals(String.class)) {
				synchronized(CMFactory.getLockObject()) {
					return ASDefinitionLabelProvider.getQualifiedName((IDefinition)adaptableObject);
				}
			}
			if (adapterType.equals(Image.class)) {
				synchronized(CMFactory.getLockObject()) {
					return ASDefinitionLabelProvider.getImageForDefinition((IDefinition)adaptableObject);
				}
			}
		}
		return null;
	}

	/**
	 * Advertises exactly the three adapter types that getAdapter can return for a definition.
	 */
	public Class[] getAdapterList() {
		return new Class[]
		              {
				ILabelProvider.class,
				String.class,
				Image.class
		              };
	}


}
