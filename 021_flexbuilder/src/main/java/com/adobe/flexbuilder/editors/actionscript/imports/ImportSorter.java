/*
 * Orders import nodes by target package string, and as a side effect of every comparison widens a
 * span to the smallest start and largest end offset seen, skipping offsets of -1, so after a sort
 * getStart and getEnd cover all compared imports.
 */
package com.adobe.flexbuilder.editors.actionscript.imports;

import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;

import java.util.Comparator;

/**
 * Comparator for import nodes
 * 
 */
public class ImportSorter implements Comparator
{
	// Instance variables.
	
	private int fStart = -1;
	private int fEnd = -1;
	
	////////////
	// compare //
	////////////
	public int compare(Object o1, Object o2)
	{
		ImportNode node1 = (ImportNode)o1;
		ImportNode node2 = (ImportNode)o2;

		// While no start has been recorded, node1's start seeds fStart.
		if (fStart == -1)
		{
			fStart = node1.getStart();
		}

		if (node1.getStart() != -1 && node1.getStart() < fStart)
		{
			fStart = node1.getStart();
		}

		if (node2.getStart() != -1 && (fStart == -1 || node2.getStart() < fStart))
		{
			fStart = node2.getStart();
		}

		if (node1.getEnd() != -1 && node1.getEnd() > fEnd)
		{
			fEnd = node1.getEnd();
		}

		if (node2.getEnd() != -1 && node2.getEnd() > fEnd)
		{
			fEnd = node2.getEnd();
		}
		
		// Only the package strings decide the order; the span fields are never reset, so reusing
		// one sorter widens the span across sorts.
		return node1.getTargetPackage().compareTo(node2.getTargetPackage());
	}
	
	////////////////
	// getStart //
	////////////////
	public int getStart()
	{
		return fStart;
	}
	
	//////////////
	// getEnd //
	//////////////
	public int getEnd()
	{
		return fEnd;
	}

}
