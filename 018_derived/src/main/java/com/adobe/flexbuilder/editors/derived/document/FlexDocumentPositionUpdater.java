package com.adobe.flexbuilder.editors.derived.document;

import org.eclipse.jface.text.DefaultPositionUpdater;

/**
 * Keeps the positions of one category of a document up to date when the document changes:
 * positions after the change move, positions around it grow or shrink, and positions inside
 * a removed range are deleted. Positions that are {@link IPositionAdapter}s are moved
 * through it.
 */
public class FlexDocumentPositionUpdater extends DefaultPositionUpdater
{
	public FlexDocumentPositionUpdater(String category)
	{
		super(category);
	}

	@Override
	protected void adaptToInsert()
	{
		if (!(fPosition instanceof IPositionAdapter))
		{
			super.adaptToInsert();
			return;
		}
		IPositionAdapter adapter = (IPositionAdapter)fPosition;
		int myStart = fPosition.offset;
		// An inclusive end. A zero-length position at 5 gets end 4, raised to 5.
		int myEnd = fPosition.offset + fPosition.length - 1;
		myEnd = Math.max(myStart, myEnd);
		int yoursStart = fOffset;
		// Positions ending before the change stay untouched.
		if (myEnd < yoursStart)
			return;
		// A pure insert grows a position it falls inside, and moves one it is at or before.
		if (fLength <= 0)
		{
			if (myStart < yoursStart)
				adapter.adjustLength(fReplaceLength);
			else
				adapter.adjustOffset(fReplaceLength);
		}
		else
		{
			// A replace grows the position only if the position started at or before the change
			// both before and after the edit.
			if (myStart <= yoursStart && fOriginalPosition.offset <= yoursStart)
				adapter.adjustLength(fReplaceLength);
			else
				adapter.adjustOffset(fReplaceLength);
		}
	}

	@Override
	protected void adaptToRemove()
	{
		if (!(fPosition instanceof IPositionAdapter))
		{
			super.adaptToRemove();
			return;
		}
		IPositionAdapter adapter = (IPositionAdapter)fPosition;
		int myStart = fPosition.offset;
		int myEnd = fPosition.offset + fPosition.length - 1;
		myEnd = Math.max(myStart, myEnd);
		int yoursStart = fOffset;
		int yoursEnd = fOffset + fLength - 1;
		yoursEnd = Math.max(yoursStart, yoursEnd);
		if (myEnd < yoursStart)
			return;
		// For a position at 10..19, removing 15..24 shortens it by 19 - 15 + 1 = 5.
		if (myStart <= yoursStart)
		{
			if (yoursEnd <= myEnd)
				adapter.adjustLength(-fLength);
			else
				adapter.adjustLength(-(myEnd - yoursStart + 1));
		}
		else if (yoursStart < myStart)
		{
			if (yoursEnd < myStart)
			{
				adapter.adjustOffset(-fLength);
			}
			else
			{
				// A removal overlapping the start moves the position to the removal's start and
				// drops the overlapped part.
				adapter.adjustOffset(-(myStart - yoursStart));
				adapter.adjustLength(-(yoursEnd - myStart + 1));
			}
		}
		// Clamps offset and length to zero so they never go negative.
		if (fPosition.offset < 0)
			adapter.adjustOffset(-fPosition.offset);
		if (fPosition.length < 0)
			adapter.adjustLength(-fPosition.length);
	}
}
