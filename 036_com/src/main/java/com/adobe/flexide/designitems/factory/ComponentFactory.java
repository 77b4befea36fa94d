/*
 * Injects a component's model into the player as a named block, then points attributes of host
 * items (FactoryUser entries) at that block, or resets those attributes when the block can't be
 * used. The constructor registers a model listener and injects at once, and dispose must be called
 * to remove the listener. Model changes only notify the manager, which drives
 * refreshComponentBlock, updateUsers and refreshUsers. Each user whose outer factory is set is
 * also recorded as an inner user of that outer factory. These links feed a depth-first check that
 * flags circular dependencies, and a flagged factory counts as invalid.
 */
package com.adobe.flexide.designitems.factory;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.NullMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.surface.DesignCommander;
import com.adobe.flexide.designitems.surface.DesignSurface;
import com.adobe.flexide.designitems.surface.ISurfaceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

class ComponentFactory
{
	//
	// Internal Members

	private ComponentFactoryManager myManager;
	
	/**
	 * Combined with myStateName by getBlockName to form the block name.
	 */
	private IStatefulMXMLModel myComponentModel;
	private String myComponentName;
	private String myStateName;
	
	/**
	 * Null until the first injection gets past the validity check. It is empty when the player
	 * rejects the block or after refreshComponentBlock deletes it, and applyReference treats empty
	 * as no block.
	 */
	private String myInjectedBlockID;
	
	private ComponentModelListener myModelListener;
	
	private DesignCommander myCommander;
	private ModelWalker myModelWalker;
	
	/**
	 * Set by checkForCircularDependency and cleared only through clearCircularDependencyFlag;
	 * while set, isValid is false for every user.
	 */
	private boolean myHasCircularDependency = false;
	
	private ArrayList<FactoryUser> myUsers;
	/**
	 * Non-null only while refreshUsers runs, so removeUser can drop a user from the pending
	 * snapshot as well as from myUsers.
	 */
	private ArrayList<FactoryUser> myRefreshingUsers = null;
	/**
	 * Users hosted inside this factory's block, meaning users whose outerFactory is this one;
	 * created lazily and null when none have been added.
	 */
	private ArrayList<FactoryUser> myInnerUsers;
	
	//
	// Constructor / Initialization
	
	ComponentFactory(IStatefulMXMLModel inComponentModel,
				String inComponentName,
				String inStateName,
				ComponentFactoryManager inManager,
				DesignCommander inCommander,
				ModelWalker inModelWalker)
	{
		myUsers = new ArrayList<FactoryUser>(5);
		
		myComponentModel = inComponentModel;
		myComponentName = inComponentName;
		myStateName = inStateName;
		myManager = inManager;
		
		myCommander = inCommander;
		myModelWalker = inModelWalker;
		
		myModelListener = new ComponentModelListener();
		injectComponentBlock();
	}
	
	public void dispose()
	{
		myModelListener.dispose();
	}
	
	private class ComponentModelListener implements IDesignModelListener
	{
		public ComponentModelListener()
		{
			myComponentModel.addModelListener(this);
		}
		
		public void dispose()
		{
			myComponentModel.removeModelListener(this);
		}
		
		public void modelAboutToBeChanged(DesignModelEvent inEvent)
		{
			// ignore...
		}
		
		public void modelChanged(DesignModelEvent inEvent)
		{
			myManager.factoryDefinitionChanged(ComponentFactory.this);
		}
	}

	/**
	 * When beginComponentBlock returns an empty ID, the method returns before walking the model,
	 * so no endComponentBlock call is made for that block.
	 */
	private void injectComponentBlock()
	{
		if(!isValid(null))
			return;
		
		// we put a Null MXMLItem in, so that the component model builder doesn't get
		// any funny ideas about adding its own ID to any of our tags... 
		IMXMLItem componentBlock = new NullMXMLItem();
		
		myInjectedBlockID = myCommander.beginComponentBlock(componentBlock, getBlockName(), null);
		if(myInjectedBlockID.length() == 0)
			return;
		
		IMXMLItem compRoot = myComponentModel.getRoot();
		
		// The root is walked first and the states array after it, both inside the open block.
		myModelWalker.visitMXMLItem(compRoot, componentBlock);
		
		// make sure the states for this model get injected as well
		IMXMLItem baseRoot = myComponentModel.getBaseItem(compRoot);
		// States are read from the base item of the root, and that item is cast to
		// IComponentInstance.
		IMXMLProperty states = ((IComponentInstance)baseRoot).getProperty("states");
		if(states != null)
		{
			ArrayList<IMXMLProperty> arrayProperties = new ArrayList<IMXMLProperty>(1);
			arrayProperties.add(states);			
			
			myModelWalker.visitArrayProperties(compRoot, arrayProperties);
		}
		
		myCommander.endComponentBlock(componentBlock, getBlockName());
	}
	
	void addUser(FactoryUser inUser)
	{
		// The reference is applied before the user is stored, so a new user is either bound to the
		// block or reset right away.
		applyReference(inUser);
		
		myUsers.add(inUser);
		
		if(inUser.outerFactory != null)
			inUser.outerFactory.addInnerUser(inUser);
	}
	
	void removeUser(FactoryUser inUser)
	{
		myUsers.remove(inUser);
		if(myRefreshingUsers != null)
			myRefreshingUsers.remove(inUser);
		
		inUser.factory = null;
		if(inUser.outerFactory != null)
		{
			inUser.outerFactory.removeInnerUser(inUser);
			inUser.outerFactory = null;
		}
	}
	
	private void addInnerUser(FactoryUser inInnerUser)
	{
		if(myInnerUsers == null)
			myInnerUsers = new ArrayList<FactoryUser>(5);
		
		myInnerUsers.add(inInnerUser);
	}
	
	private void removeInnerUser(FactoryUser inInnerUser)
	{
		// the inner user list may already have been cleared by removeAllInnerUsers
		if(myInnerUsers != null)
			myInnerUsers.remove(inInnerUser);
	}
	
	/**
	 * Hands over the current list and clears the field; any later removeInnerUser call finds null
	 * and does nothing.
	 */
	List<FactoryUser> removeAllInnerUsers()
	{
		List<FactoryUser> users = myInnerUsers;
		myInnerUsers = null;
		return users;
	}
	
	//
	// Accessors
	
	String getComponentName()
	{
		return myComponentName;
	}
	
	/**
	 * For example, ("Foo", "edit") gives "Foo@edit", while ("Foo", null) or ("Foo", "") gives
	 * "Foo".
	 */
	static String getBlockName(String inComponentName, String inStateName)
	{
		if((inStateName == null) || inStateName.equals(IMXMLConstants.emptyString))
			return inComponentName;
		
		return (inComponentName + "@" + inStateName);
	}
	
	String getBlockName()
	{
		return getBlockName(myComponentName, myStateName);
	}
	
	String getStateName()
	{
		return myStateName;
	}
	
	String getInjectedBlockID()
	{
		return myInjectedBlockID;
	}
	
	IStatefulMXMLModel getComponentModel()
	{
		return myComponentModel;
	}
	
	boolean isValid(FactoryUser inUser)
	{
		if(myHasCircularDependency || !myComponentModel.isValid())
			return false;
		
		// a skinFactory reference may only use a component rooted on a Skin
		if(inUser != null && inUser.attributeName.equals("skinFactory"))
		{
			// For example, a skinFactory user of a component whose root is not a Skin makes this
			// return false, so applyReference resets that attribute.
			return myComponentModel.getRoot().isInstanceOf("spark.components.supportClasses.Skin");
		}
		else
		{
			return true;
		}
	}
	
	//
	// Update / Refresh support
	
	void updateUsers()
	{
		// if we are not valid, the reference will be reset
		Iterator<FactoryUser> iter = myUsers.iterator();
		while(iter.hasNext())
		{
			applyReference(iter.next());
		}
	}
	
	boolean hasUsers()
	{
		return (!myUsers.isEmpty());
	}
	
	/**
	 * Works through a clone of the user list, so refreshing a surface item may add or remove users
	 * without disturbing the loop. Each user refreshes through its surface when one holds its host
	 * item ID, and otherwise gets the reference applied directly.
	 */
	void refreshUsers(ISurfaceManager inSurfaceManager)
	{
		if(myUsers.isEmpty())
			return;
		
		myRefreshingUsers = (ArrayList<FactoryUser>)myUsers.clone();
		while(!myRefreshingUsers.isEmpty())
		{
			FactoryUser user = myRefreshingUsers.remove(0);
			
			DesignSurface surface = inSurfaceManager.findSurfaceForItemID(user.hostItemID);
			if(surface != null)
			{
				// refresh from the surface; only if there is no surface do we
				// apply the reference directly here.
				surface.refreshItem(surface.getItem(user.hostItemID));
			}
			else
			{
				applyReference(user);
			}
		}
		
		myRefreshingUsers = null;
	}
	
	void applyReference(FactoryUser inUser)
	{
		// use the injected block when valid, otherwise reset the user's attribute
		if(isValid(inUser) && !myInjectedBlockID.equals(IMXMLConstants.emptyString))
		{
			// Styles and properties use separate player commands; both pass the block name, not
			// the block ID.
			String command = (inUser.isStyle ? "useNamedItemAsStyle" : "useNamedItemAsProperty");
			myCommander.callPlayerFunctionNoStrip(command, getBlockName(), inUser.hostItemID, inUser.attributeName);
		}
		else
		{
			String command = (inUser.isStyle ? "resetItemStyle" : "resetItemProperty");
			myCommander.callPlayerFunctionNoStrip(command, inUser.hostItemID, inUser.attributeName);
		}
	}
	
	/**
	 * The old block is always deleted first. When a state is named and the root is viewing a
	 * different state, the method only switches the viewed state and leaves the block uninjected
	 * until it runs again with that state already viewed.
	 */
	void refreshComponentBlock(ISurfaceManager inSurfaceManager)
	{
		if((myInjectedBlockID != null) && !myInjectedBlockID.equals(IMXMLConstants.emptyString))
			myCommander.callPlayerFunctionNoStrip("deleteItem", myInjectedBlockID);
		myInjectedBlockID = IMXMLConstants.emptyString;
		
		// if the component is not viewing our state yet, switch it to that state
		// and return without injecting.
		if((myStateName != null) && !myStateName.equals(IMXMLConstants.emptyString))
		{
			IStatefulComponentInstance compRoot = (IStatefulComponentInstance)myComponentModel.getRoot();
			if(!myStateName.equals(compRoot.getViewedState()))
			{
				compRoot.setViewedState(myStateName);
				return;
			}
		}
		
		injectComponentBlock();
	}
	
	//
	// Circular Dependency Support
	
	List<FactoryUser> getInnerUsers()
	{
		return myInnerUsers;
	}
	
	/**
	 * One entry per user that has an outer factory, so the same factory can appear more than once.
	 */
	List<ComponentFactory> getOuterFactories()
	{
		ArrayList<ComponentFactory> outerFactories = new ArrayList<ComponentFactory>(myUsers.size());
		
		Iterator<FactoryUser> iter = myUsers.iterator();
		while(iter.hasNext())
		{
			FactoryUser user = iter.next();
			if(user.outerFactory != null)
				outerFactories.add(user.outerFactory);
		}
		
		return outerFactories;
	}
	
	List<FactoryUser> getUsersWithAnOuterFactory()
	{
		ArrayList<FactoryUser> outers = new ArrayList<FactoryUser>();
		
		Iterator<FactoryUser> iter = myUsers.iterator();
		while(iter.hasNext())
		{
			FactoryUser user = iter.next();
			if(user.outerFactory != null)
				outers.add(user);
		}
		
		return outers;
	}
	
	/**
	 * Depth-first walk over the factories of inner users, with ioDependents holding the current
	 * path, whose starting contents the caller sets. For example, with stack [A], A's inner user
	 * belongs to B, so B is pushed. B's inner user belongs to A, which is on the stack, so B is
	 * flagged. B is popped, and A sees B's flag and flags itself.
	 */
	void checkForCircularDependency(Stack<ComponentFactory> ioDependents)
	{
		// deep level check for quick out...
		if(myHasCircularDependency)
			return;
		
		if((myInnerUsers == null) || myInnerUsers.isEmpty())
			return;
		
		Iterator<FactoryUser> iter = myInnerUsers.iterator();
		while(iter.hasNext())
		{
			FactoryUser user = iter.next();
			// Users already removed have a null factory and are skipped.
			if(user.factory == null)
				continue;
			
			if(ioDependents.contains(user.factory))
			{
				myHasCircularDependency = true;
				return;
			}
				
			ioDependents.push(user.factory);
			
			user.factory.checkForCircularDependency(ioDependents);
			
			ioDependents.pop();
		
			// A cycle found deeper in the walk is passed up, so every factory on the path gets
			// flagged.
			if(user.factory.hasCircularDependency())
			{
				myHasCircularDependency = true;
				return;
			}
		}
	}
	
	boolean hasCircularDependency()
	{
		return myHasCircularDependency;
	}
	
	void clearCircularDependencyFlag()
	{
		myHasCircularDependency = false;
	}
	
	//
	// Performance / Debugging
	
	void dumpInfo()
	{
		// Note this is completely unrelated to serialization...
		System.out.println("\u2022 ComponentFactory " + getBlockName() + " Injected Block ID: " + myInjectedBlockID);
		System.out.println("  Users: " + myUsers.size());
		
		Iterator<FactoryUser> iter = myUsers.iterator();
		while(iter.hasNext())
		{
			FactoryUser user = iter.next();
			System.out.println("  - " + user.hostItemID);
		}
		
		if(myInnerUsers != null)
		{
			System.out.println("  Inner Users: " + myInnerUsers.size());
			
			iter = myInnerUsers.iterator();
			while(iter.hasNext())
			{
				FactoryUser user = iter.next();
				System.out.println("  - " + user.hostItemID);
			}
		}
	}
}
