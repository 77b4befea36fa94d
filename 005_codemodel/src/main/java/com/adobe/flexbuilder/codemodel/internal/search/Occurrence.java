/*
 * Value object for a text match: a file path, start and end offsets, and a match potential kept in
 * the range 0 to 1. Equality and hashing both derive from the toString form, which holds the path
 * and offsets but not the potential.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;

public class Occurrence implements IOccurrence
{
	protected String fPath;
	protected int fEnd;
	protected int fStart; 
	protected double fPotential; // between 0 and 1
								 // 1 = confirmed match
	
	public Occurrence(String path, int start, int end)
	{
		// The potential stays at 0.0 here and in the specification constructor; only the copy
		// constructor carries one over.
		fPath = path;
		fEnd = end;
		fStart = start;
	}

	public Occurrence(IFileSpecification spec, int start, int end)
	{
		fPath = spec.getPath();
		fEnd = end;
		fStart = start;
	}
	
	public Occurrence(IOccurrence other)
	{
		fPath = other.getPath();
		fStart = other.getStart();
		fEnd = other.getEnd();
		fPotential = other.getMatchPotential();
	}
	
	@Override
	public int getEnd()
	{
		return fEnd;
	}

	@Override
	public int getLength()
	{
		// Length is end minus start, e.g. start 10 and end 15 give 5.
		return fEnd - fStart;
	}

	@Override
	public String getPath()
	{
		return fPath;
	}

	@Override
	public int getStart()
	{
		return fStart;
	}
	
	@Override
	public String toString ()
	{
		return new StringBuilder ("Path:") //$NON-NLS-1$
			.append(fPath)
			.append("(start: ") //$NON-NLS-1$
			.append (fStart)
			.append(", end: ") //$NON-NLS-1$
			.append(fEnd)
			.append(")") //$NON-NLS-1$
			.toString();
	}
	
	@Override
	public int hashCode() {
		// Hash of the "Path:...(start: s, end: e)" string, so occurrences with the same path and
		// offsets share a hash whatever their potential.
		return toString().hashCode();
	}
	
	@Override
    public boolean equals(Object obj) 
    {
        // Occurrences compare by that hash; any other object falls back to identity through
        // Object.equals.
        if (obj instanceof Occurrence)
        {
        	if (((Occurrence)obj).hashCode() == this.hashCode())
        		return true;
        	else
        		return false;
        }
        
		return super.equals(obj);
	}
	
	public void setMatchPotential ( double potential )
	{
		// Clamped into 0 to 1, e.g. -0.5 becomes 0 and 1.7 becomes 1.
		if (potential < 0)
			fPotential = 0;
		else if (potential > 1)
			fPotential = 1;
			
			else
				fPotential = potential;
	}
	
	@Override
	public double getMatchPotential ()
	{
		return fPotential;
	}
	
	@Override
	public boolean isConfirmedMatch ()
	{
		// Exact comparison, so only a potential of exactly 1.0 counts as confirmed.
		if (fPotential == 1)
			return true;
		else
			return false;
	}

	public Object getAdapter(Class adapter)
	{
		return CMFactoryInternal.getWorkspace().getAdapter(this, adapter);
	}

	@Override
	public IFileSpecification getFileSpecification()
	{
		// A new specification is built from the path on every call.
		return new FileSpecification(fPath);
	}
}
