package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Map;

/**
 * Model operations internal to the editor, covering paste, moves, undo and notification batching.
 */
public interface IBaseMXMLModelPrivate extends IBaseMXMLModel 
{

	/**
	 * Hooks run around moveSelection; before may abort the move by throwing.
	 */
	public interface IMoveCallback
	{
		void before(Collection<IDesignItem> items) throws ModelEditException;
		void after();
	}

	/**
	 * insertPastedItem
	 * Inster a copied item into a model (reckoning with states to copy into)
	 * 
	 * @param newItem
	 * @param myModelPosition
	 * @param myModelTransform
	 * @param inBatch - true if insertion happens within a batched undo system
	 */
	void insertPastedItem(IMXMLItem newItem,
			IDesignModel.IModelPosition myModelPosition, String myModelTransform, boolean inBatch);

	/**
	 * If this is about to get copied into another document,
	 * it's ID may have to be fixed up. 
	 * 
	 * 
	 * @param newItem
	 * @return
	 */
	Map<String, String> fixupId(IMXMLItem newItem);

	/*
	 * sanity check on internal model structs
	 */
	boolean sanityCheck();

	/*
	 * get the model which contains all the data 
	 * from all includes with override states applied
	 */
	IMXMLModel getFlattenedModel( String optState );
	
	/*
	 * check if all siblings of the passed in selection 
	 * are of compatible types 
	 */
	boolean okToCopy(DesignModelSelection sel);

	/**
	 * Design context used for metadata lookups.
	 */
	IDesignModelContext getContext();

	/*
	 * start buffering undo edits
	 * @return oldBufferUndo state
	 */
	boolean beginUndoBatch(IMXMLModel docModel);

	/*
	 * reset bufferUndo state
	 * @param oldBufferUndo state
	 */
	boolean endUndoBatch(IMXMLModel docModel);    
	
    /*
     * start buffering model notifications
     */
	void beginNotificationBatch();

    /*
     * stop buffering model notifications
     */
	void endNotificationBatch();

	/**
	 * Changes the id of item to newId, which may fail with ModelEditException.
	 */
	void changeID(IMXMLItem item, String newId) throws ModelEditException;

	/**
	 * Callback used to ask the user or report to them during edits.
	 */
	UserFeedbackCallback getUserFeedbackCallback();

	/**
	 * Moves the selection to the target position and returns whether anything moved.
	 */
	boolean moveSelection(DesignModelSelection designModelSelection,
			IMXMLItem targetModelItem, IDesignModel.IModelPosition targetModelPosition,
			IMoveCallback mcb ) throws ModelEditException;

	/**
	 * calls following function to reset the UI cache
	 * IDesignModel.Helper.setContentInvalid()
	 */
	void endEdit(IDesignModel designModel);

	/**
	 * calls IDesignModel.Helper.notifyBeginEdit()
	 */
	void beginEdit(IDesignModel designModel) throws ModelEditException;

    /**
     * Tracks another model by reference; removal needs the same reference that was added.
     */
    void addRelatedModel(Reference<IMXMLModel> myRootRef);

    void removeRelatedModel(Reference<IMXMLModel> myRootRef);

    /**
     * Finishes property setup on newly created elements.
     */
    public void postProcessNewElementProperties() throws ModelEditException;

	/**
	 * When set to true, state-specific values are written inline.
	 */
	void setForceInlineStates(boolean autoMakeStatesInline);

}
