/*
 * Chooses and unwraps stateful models. getStatefulModel returns an StMXMLModel when the base model
 * reports that it uses override states, and an SMXMLModel otherwise. The two-argument form sets
 * the force-inline-states flag on the base model before that question is asked. getBaseItem
 * returns the base item behind either kind of stateful item.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModelPrivate;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.inlinestates.internal.SMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.inlinestates.internal.SMXMLModel;

public class StatefulMXMLModelFactory {
	public static IStatefulMXMLModel getStatefulModel(IBaseMXMLModel baseModel) {
		return baseModel.usesOverrideStates() ? 
				new StMXMLModel(baseModel) : new SMXMLModel(baseModel);
	}
	
	public static IBaseMXMLItem getBaseItem(IMXMLItem stOrSItem) {
		if (stOrSItem instanceof StMXMLItem) {
			return ((StMXMLItem) stOrSItem).getBaseItem();
		}
		else if (stOrSItem instanceof SMXMLItem) {
			return ((SMXMLItem) stOrSItem).getBaseItem();
		}
		else { // otherwise this is an IBaseMXMLItem
			// Any other item is cast as it is. A null argument is returned as null, and an item
			// that is not an IBaseMXMLItem throws a ClassCastException.
			return (IBaseMXMLItem)stOrSItem;
		}
	}
	
	public static IStatefulMXMLModel getStatefulModel(IBaseMXMLModel baseModel, boolean forceInlineStatesModel) {
		((IBaseMXMLModelPrivate)baseModel).setForceInlineStates(forceInlineStatesModel);
		return getStatefulModel(baseModel);
	}
}
