/*
 * Subscribes to one CSS model and one style sample when constructed, and forwards their
 * notifications to a single CSSDesignEditor. Each model event is split into per-item ADD, DELETE,
 * MODIFY, VALID or INVALID calls on the editor, followed by one commit. A sample change becomes a
 * setSampleComponent call. dispose detaches both subscriptions and drops the editor, after which
 * events are ignored.
 */
package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.css.editor.ui.sample.ISampleListener;
import com.adobe.flexbuilder.css.editor.ui.sample.StyleSample;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;

/**
 * Routes CSS model change events and sample changes to the design editor.
 * 
 */
public class CSSModelListener implements IDesignModelListener, ISampleListener {
	
	private ICSSModel myModel;
	private StyleSample mySample;
	
	private CSSDesignEditor myEditor;
	
	public CSSModelListener(ICSSModel inModel, StyleSample inSample, CSSDesignEditor inEditor)
	{
		myModel = inModel;
		mySample = inSample;
		myEditor = inEditor;
		
		// The model and the sample must both be non-null, because the listeners are registered at
		// once.
		myModel.addModelListener(this);
		mySample.addListener(this);
	}
	
	public void dispose() {
		// The editor is cleared first, so any event that arrives during the detach stops at the
		// null checks.
		myEditor = null;
		
		if( mySample != null ) {
			mySample.removeListener(this);
			mySample = null;
		}
		
		if( myModel != null ) {
			myModel.removeModelListener(this);
			myModel = null;
		}
	}

	@Override
	public void modelAboutToBeChanged(DesignModelEvent event) {
		// Ignored
	}
	
	@Override
	public void modelChanged(DesignModelEvent event) {
		// A null editor means dispose has run, so the per-item calls and the final commit are both
		// skipped.
		if (myEditor == null) return; // disposed
		
		DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
		int eventCount = itemEvents.length;
		for (int i = 0; i < eventCount; i++)
		{
			DesignModelEvent.Type eventType = itemEvents[i].type;
			IDesignItem eventItem = itemEvents[i].item;
			switch (eventType)
			{
			case ADD : 
				myEditor.styleAdded(eventItem);
				break;
			case DELETE :
				myEditor.styleDeleted(eventItem);
				break;
			case MODIFY :
				// The count passed is the number of items in the whole event, not only the MODIFY
				// items.
				myEditor.styleModified(eventItem, eventCount);
				break;
			case VALID :
				myEditor.modelBecameValid();
				break;
			case INVALID :
				myEditor.modelBecameInvalid();
				break;
			default:
				break;
			}
		}
		
		// Commit model changes to the app.
		myEditor.commitStyleChanges();
	}

	@Override
	public void sampleChanged(IStyleRule inRule, String inComponentFullName,
			String inStyleName) {
		if( myEditor != null ) {
			myEditor.setSampleComponent(inRule, inComponentFullName, inStyleName);
		}
	}


}
