/*
 * Rename processor for getters and setters that filters the occurrences gathered during a rename
 * search. Occurrences flagged as accessor matches are kept only while fRenameMatch is true. Every
 * other occurrence goes to the base collector unchanged. The flag is set through
 * setRenameCompliment and read by each collector that getCollector creates.
 */
package com.adobe.flexide.refactoring.core;

import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import org.eclipse.core.runtime.IProgressMonitor;

public class AccessorRenameProcessor extends FunctionRenameProcessor
{
	protected class AccessorCollector extends RenameCollector
	{
		
		public AccessorCollector(IProgressMonitor pm) 
		{
			super(pm);
		}

		@Override
		public boolean addOccurrence(IOccurrence result) 
		{
			if ( result instanceof IDefinitionOccurrence)
			{
				IDefinitionOccurrence defOccurrence = (IDefinitionOccurrence) result;
				if ( defOccurrence.isAccessorMatch() )
				{
					if ( fRenameMatch )
					{
						return super.addOccurrence(result);
					}
					else
						return false;
				} 
			} 
			
			return super.addOccurrence(result);
		}
		
	}

	// What custom name processing (if any) should be done for the compliment to accesors.
	// - If true perform the renaming and return true
	// - If false return false
	private boolean 	fRenameMatch = true;

	public void setRenameCompliment( boolean both ) 
	{
		fRenameMatch = both;
	}

	@Override
	protected RenameCollector getCollector( IProgressMonitor pm ) 
	{
		return new AccessorCollector(pm);
	}
	
	@Override
	public String getProcessorName() 
	{
		IDefinition def = getDefinition();
		// Any definition that is not a getter, including a null one, gets the setter title.
		if ((def instanceof IFunctionDefinition) && (((IFunctionDefinition) def) instanceof IGetterDefinition)) 
		{
			return Messages.getString("AccessorRenameProcessor.RenameGetter");
		} 
		else
		{
			return Messages.getString("AccessorRenameProcessor.RenameSetter");
		}
	}

}
