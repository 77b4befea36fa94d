/*
 * Picks, among the component instances in a collection, the one whose x/y position is furthest
 * from the smallest x and smallest y found among them. Missing coordinates count as 0, and items
 * that are not components are ignored.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DesignModelGeometry
{
	/**
	 * Given a list of (potential) components, returns the one furthest from
	 * the smallest x and y found among them.
	 */
	public static IDesignItem getBottomRightMostItem(Iterable<IDesignItem> itemList)
	{
		// Starting values for the minimum search, lowered by the first component.
		double minX = 99999999.0;
		double minY = 99999999.0;

		List<ComponentLoc> components = new ArrayList<ComponentLoc>();

		for (IDesignItem item : itemList)
		{
			if (item instanceof IComponentInstance)
			{
				IComponentInstance itemComponent = (IComponentInstance)item;
				
				String x = itemComponent.getFilteredPropertyStringValue("x");
				String y = itemComponent.getFilteredPropertyStringValue("y");
				if (x == null)
					x = "0";
				if (y == null)
					y = "0";
				
				double dx = 0.0;
				double dy = 0.0;
				try
				{
					// If y fails to parse after x succeeded, dx keeps the parsed x and dy stays 0.
					dx = Double.parseDouble(x);
					dy = Double.parseDouble(y);
				}
				catch (NumberFormatException ex)
				{}
				components.add(new ComponentLoc(itemComponent, dx, dy));
				if (dx< minX)
					minX= dx;
				if (dy< minY)
					minY= dy;
			}
		}
		
		IDesignItem result = null;
		double maxDistance = -1.0;
		
		Iterator iter = components.iterator();
		while (iter.hasNext())
		{
			ComponentLoc loc = (ComponentLoc)iter.next();
			// Squared distance, which ranks the same as true distance. For (10,20), (50,5) and
			// (30,30), the minimum is (10,5), the distances are 225, 1600 and 1025, and (50,5)
			// wins.
			double distance = (loc.x - minX)*(loc.x - minX) + (loc.y - minY)*(loc.y - minY);
			// Strict comparison keeps the earliest of tied items; with no components the result
			// stays null.
			if (distance > maxDistance)
			{
				maxDistance = distance;
				result = loc.component;
			}
		}

		return result;
	}

	private static class ComponentLoc
	{
		IComponentInstance component;
		double x, y;
		
		public ComponentLoc(IComponentInstance component, double x, double y)
		{
			this.component = component;
			this.x = x;
			this.y = y;
		}
	}
}
