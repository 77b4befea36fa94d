/*
 * Moves the code editor's visualized view state forward, backward, or back to the base state, for
 * MXML documents whose version is equivalent to MXML 2009. Before run, the direction is set with
 * setDirection and the editor with connect; isEnabled checks the same document conditions. States
 * are read from the document's class bridge while the code model lock is held. The editor's
 * visualized state is then changed by base name, with null standing for the base state.
 */
package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;

/* action to go to next, previous, etc state */
public class ShowStateAction extends Action {
    public enum StateNavDirection {
        FORWARD, BACK, TOGGLE
    }
    
    private MXMLCodeEditor fEditor;
    /**
     * With a null direction, no branch below matches, so run changes nothing.
     */
    private StateNavDirection fDirection;
    
    public void setDirection(StateNavDirection direction) {
        this.fDirection = direction;
    }
    
    public void connect(MXMLCodeEditor editor) {
        this.fEditor = editor;
    }
    
    public void disconnect() {
        this.fEditor = null;
    }
    
    @Override
    public boolean isEnabled() {
        // Without a connected editor, or when the document is not an MXML 2009 data provider, the
        // action is disabled.
        IFlexDocument document = fEditor != null ? fEditor.getCurrentActiveDocument() : null;
        
        if (document != null && document instanceof IMXMLDataProvider && ((IMXMLDataProvider)document).getMXMLVersion().isEquivalent(MXMLVersion.MXML_2009)) {
            return true;
        }
        
        return false;
    }

    @Override
    public void run() {
    	
    	try {
	    	
	        IFlexDocument document = fEditor != null ? fEditor.getCurrentActiveDocument() : null;
	        
	        // hold the code model lock while reading the states
	        synchronized(CMFactory.getLockObject())
	        {
		        if (document instanceof IMXMLDataProvider) {
		            MXMLClassBridge classBridge = ((IMXMLDataProvider)document).getClassBridge();
		            
		            // Only an MXML4ClassBridge supplies states here; for any other bridge, run
		            // does nothing.
		            if ((Object)classBridge instanceof MXML4ClassBridge) {
		                IStateDefinitionBase[] states = ((MXML4ClassBridge)(Object)classBridge).getStates(true);
		                if (states.length == 0) {
		                    return; // no states in this app
		                }
		                
		                String activeState = fEditor.getVisualizedState();
		                // With no visualized state, the editor is showing the base state. FORWARD
		                // and TOGGLE then move to the first state and BACK to the last, so states
		                // A, B, C give A for FORWARD and C for BACK.
		                if (activeState == null) {
		                    if ((fDirection == StateNavDirection.FORWARD) || (fDirection == StateNavDirection.TOGGLE)) {
		                        fEditor.setVisualizedState(states[0].getBaseName());
		                    }
		                    else if (fDirection == StateNavDirection.BACK) {
		                        fEditor.setVisualizedState(states[states.length-1].getBaseName());
		                    }
		                    return;                    
		                }
		                
		                if (fDirection == StateNavDirection.TOGGLE) {
		                	//just toggle to start state
	                        fEditor.setVisualizedState(null);
		                    return;
		                }
		                
		                // States are matched by base name. With A, B, C and B active, FORWARD
		                // gives C and BACK gives A, while FORWARD from C or BACK from A returns to
		                // the base state.
		                for(int i = 0; i < states.length; i++) {
		                	if(states[i].getBaseName().compareTo(activeState) == 0) {
		                        if (fDirection == StateNavDirection.FORWARD) {
		                            if (i+1 < states.length) {
		                                fEditor.setVisualizedState(states[i+1].getBaseName());
		                                return;
		                            }
		                            else {
		                                // wrap on to start
		                                fEditor.setVisualizedState(null);
		                                fEditor.updateStateOverlays();
		                            }
		                        }
		                        else if (fDirection == StateNavDirection.BACK) {
		                            if (i-1 >= 0) {
		                                fEditor.setVisualizedState(states[i-1].getBaseName());
		                            }
		                            else {
		                                // wrap on to start state
		                                fEditor.setVisualizedState(null);
		                            }
		                        }
		                	}
		                }
		                
		            }    
		        }
	        }
    	} catch (Exception e) {
    		// ignore failures while navigating states
    	}
    }
    
    /**
     * The event is ignored, and the same navigation as run is performed.
     */
    public void runWithEvent(Event event) {
        this.run();
    }
}
