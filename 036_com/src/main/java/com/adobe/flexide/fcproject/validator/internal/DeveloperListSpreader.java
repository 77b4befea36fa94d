package com.adobe.flexide.fcproject.validator.internal;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelSnapshot;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexbuilder.util.GraphUtil;
import com.adobe.flexide.fcproject.validator.FCCompatibilityProblem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * After scanning all source files for problems, we still lack a piece: some instances of developer list classes may not have errors themselves,
 * but are connected to an incompatible skin or item renderer.  This is a many-to-many case: a single skin class might be applied
 * to many instances, and a single item renderer might be used by many skins.  This class walks these relationships and notifies
 * its callback of every instance, skin and item renderer reached from a problem.
 */
public class DeveloperListSpreader 
{
	/**
	 * Callback interface to notify client of problems
	 */
	public interface IDeveloperListSpreaderErrorHandler 
	{
		/**
		 * The starting instance has a compatibility problem that spreads to the cascading instance.
		 */
		void logSpreadInstanceToInstance(ValidationPass vp, IComponentInstance startingInstance, IComponentInstance cascadingInstance, boolean instanceErrorsListRelated);
		/**
		 * The item renderer has a compatibility problem that spreads to the cascading instance.
		 */
		void logSpreadItemRendererToInstance(ValidationPass vp, IFile itemRenderer, IComponentInstance cascadingInstance, boolean instanceErrorsListRelated);
		/**
		 * The starting instance has a compatibility problem that spreads to the cascading item renderer.
		 */
		void logSpreadInstanceToItemRenderer(ValidationPass vp, IComponentInstance startingInstance, IFile cascadingItem, boolean itemRendererErrorsListRelated);
		/**
		 * The starting item renderer has a compatibility problem that spreads to the cascading item renderer.
		 */
		void logSpreadItemRendererToItemRenderer(ValidationPass vp, IFile startingItem, IFile cascadingItem, boolean itemRendererErrorsListRelated);
		/**
		 * The starting skin has a compatibility problem that spreads to the cascading skin.
		 */
		void logSpreadSkinToSkin(ValidationPass vp, IFile startingSkin, IFile cascadingSkin, boolean skinErrorsListRelated);
		/**
		 * The starting skin has a compatibility problem that spreads to the cascading instance.
		 */
		void logSpreadSkinToInstance(ValidationPass vp, IFile startingSkin, IComponentInstance cascadingInstance, boolean instanceErrorsListRelated);
		/**
		 * The starting instance has a compatibility problem that spreads to the cascading skin.
		 */
		void logSpreadInstanceToSkin(ValidationPass vp, IComponentInstance startingInstance, IFile cascadingSkin, boolean skinErrorsListRelated);
		/**
		 * The skin has a compatibility problem that spreads to the item renderer.
		 */
		void logSpreadSkinToItemRenderer(ValidationPass vp, IFile skin, IFile item, boolean itemRendererErrorsListRelated);
		/**
		 * The starting item renderer has a compatibility problem that spreads to the cascading skin.
		 */
		void logSpreadItemRendererToSkin(ValidationPass vp, IFile startingItem, IFile cascadingSkin, boolean skinErrorsListRelated);
		
		void logItemRendererUsedByMultipleSkins(ValidationPass vp, IFile itemRenderer, List<IFile> skins);
	}

	public DeveloperListSpreader(ValidationPass vp, IDeveloperListSpreaderErrorHandler handler)
	{
		validationPass = vp;
		this.handler = handler;
	}

	public void addInstance(IComponentInstance list, IFile skin, boolean isCompatible)
	{
		ListInstanceLocator locator = new ListInstanceLocator(list);
		instancesToCheck.add(locator);
		if (skin != null) instance2skin.put(locator, skin);
		if (!isCompatible)
		{
			incompatInstances.add(locator);
		}
	}
	
	public void addSkin(IFile skinFile, IFile itemRenderer, boolean isCompatible)
	{
		listSkinsToCheck.add(skinFile);
		if (itemRenderer != null) skin2itemRenderer.put(skinFile, itemRenderer);
		if (!isCompatible)
		{
			incompatSkins.add(skinFile);
		}
	}

	public void addItemRenderer(IFile itemRendererFile, boolean isCompatible)
	{
		itemRenderersToCheck.add(itemRendererFile);
		if (!isCompatible)
		{
			incompatItemRenderers.add(itemRendererFile);
		}
	}

	/**
	 * Runs the spread in three passes: instances first, then skins, then item renderers. Progress
	 * advances by one per registered instance, skin and item renderer, so all add calls must come
	 * before this.
	 */
	public void go(IProgressMonitor monitor)
	{
		monitor.beginTask(null, instancesToCheck.size() + listSkinsToCheck.size() + itemRenderersToCheck.size()); 
		//
		// An item renderer used by more than one skin is treated as incompatible and reported.
		//
		itemRenderer2skin = CollectionsUtil.reverseMap(skin2itemRenderer);
		// The reverse maps are built here, not in the add methods, so go must run before any node
		// asks for neighbors; until then itemRenderer2skin and skin2instance are null.
		skin2instance = CollectionsUtil.reverseMap(instance2skin);
		for (Map.Entry<IFile, List<IFile>> entry : itemRenderer2skin.entrySet())
		{
			List<IFile> skins = entry.getValue();
			if (skins.size() > 1)
			{
				IFile itemRenderer = entry.getKey();
				// This may add a renderer that is already in the list; that is harmless because
				// the list is only queried with contains.
				incompatItemRenderers.add(itemRenderer);
				handler.logItemRendererUsedByMultipleSkins(validationPass, itemRenderer, skins);
			}
		}
		//
		// From each node with problems, walk all connected nodes and mark
		// them (if they haven't already been marked).
		//
		Set<INode> markedNodes = new HashSet<INode>();
		// Node objects are created on demand by getNeighbors, so marking relies on the equals and
		// hashCode of each node type, not on identity.
		GraphUtil.IUndirectedGraph<INode> graph = new MyGraph();
		for (ListInstanceLocator instance : instancesToCheck)
		{
			IFile file = instance.getInstance().getModel().getTextProvider().getFile();
			boolean instanceIsIncompat = incompatInstances.contains(instance);
			// The flag passed on is true only for a list instance registered as incompatible. An
			// instance whose own file has problems still spreads, but with false.
			if (instanceIsIncompat || hasCompatibilityProblems(file))
			{
				InstanceNode searchRoot = new InstanceNode(instance);
				// The root goes into markedNodes first so that it is never reported as spreading
				// to itself. Whichever root reaches a node first is the only one reported for it,
				// so the order of the three passes decides which source a shared node is blamed
				// on.
				markedNodes.add(searchRoot);
				for (INode node : GraphUtil.findConnectedNodes(graph, searchRoot))
				{
					if (markedNodes.add(node))
					{
						node.markDeveloperListBecauseOfAnInstance(instance, instanceIsIncompat);
					}
				}
			}
			monitor.worked(1);
		}
		//
		// Spread from each skin with problems.
		//
		for (IFile skin : listSkinsToCheck)
		{
			boolean skinIsIncompat = incompatSkins.contains(skin);
			// A skin registered as incompatible still spreads, but only when assertions are off;
			// with them on, the add call fails here.
			assert !skinIsIncompat;	// skins are not expected to be added as incompatible
			if (skinIsIncompat || hasCompatibilityProblems(skin))
			{
				SkinNode searchRoot = new SkinNode(skin);
				markedNodes.add(searchRoot);
				for (INode node : GraphUtil.findConnectedNodes(graph, searchRoot))
				{
					if (markedNodes.add(node))
					{
						node.markDeveloperListBecauseOfASkin(skin, skinIsIncompat);
					}
				}
			}
			monitor.worked(1);
		}
		//
		// The item renderers also may or may not have problems -- need to walk any file with problems.
		//
		for (IFile itemRenderer : itemRenderersToCheck)
		{
			boolean itemRendererIsIncompat = incompatItemRenderers.contains(itemRenderer);
			// This also covers renderers that go marked incompatible because more than one skin
			// uses them.
			if (itemRendererIsIncompat || hasCompatibilityProblems(itemRenderer))
			{
				ItemRendererNode searchRoot = new ItemRendererNode(itemRenderer);
				markedNodes.add(searchRoot);
				for (INode node : GraphUtil.findConnectedNodes(graph, searchRoot))
				{
					if (markedNodes.add(node))
					{
						node.markDeveloperListBecauseOfAnItemRenderer(itemRenderer, itemRendererIsIncompat);
					}
				}
			}
			monitor.worked(1);
		}
	}
	
	/**
	 * True only when the pass already holds a project- or file-level incompatibility located in
	 * this file. Scans every problem, so each call is linear in the problem count.
	 */
	private boolean hasCompatibilityProblems(IFile file)
	{
		EnumSet<FCCompatibilityProblem.Severity> severities = EnumSet.of(FCCompatibilityProblem.Severity.PROJECT_INCOMPATIBLE, FCCompatibilityProblem.Severity.FILE_INCOMPATIBLE);
		for (FCCompatibilityProblem problem : validationPass.getProblems())
		{
			if (file.equals(problem.getLocation().file) && severities.contains(problem.getSeverity()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Locates a component instance in an MXML file.  Internally, we just hold a freeze-dried selection of the instance;
	 * on request, the instance is recreated from the file's design model in the validation pass.
	 */
	private class ListInstanceLocator {
		private IFile file;
		private ModelSnapshot.FreezeDriedSelection fds;
		
		/**
		 * The locator holds a file and a frozen selection, not the instance, and recreates the
		 * instance from the pass's current design model on every call. Equality depends only on
		 * the file and the selection.
		 */
		@SuppressWarnings("deprecation")
		public ListInstanceLocator(IComponentInstance list) {
			file = list.getModel().getTextProvider().getFile();
			fds = new ModelSnapshot.FreezeDriedSelection(Collections.singletonList((IInstance)list));
		}

		@SuppressWarnings("deprecation")
		public IComponentInstance getInstance() {
			IMXMLModel model = (IMXMLModel) validationPass.getDesignModel(file);
			assert model != null;
			List<? extends IInstance> result = fds.recreateInstanceList(model);
			// Exactly one instance is expected, since the selection was frozen from a singleton
			// list.
			assert result.size() == 1;
			return (IComponentInstance)result.get(0);
		}
		

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ListInstanceLocator))
				return false;
			ListInstanceLocator objAsType = (ListInstanceLocator)obj;
			if (file.equals(objAsType.file) && fds.equals(objAsType.fds))
				return true;
			return false;
		}

		@Override
		public int hashCode() {
			// Must stay consistent with equals, because locators are keys in instance2skin and
			// elements of the node sets.
			return file.hashCode() + fds.hashCode();
		}

		@Override
		public String toString() {
			return file.toString() + ": " + fds.toString();
		}
	}
	
	private final ValidationPass validationPass;
	private final IDeveloperListSpreaderErrorHandler handler;
	private final List<ListInstanceLocator> instancesToCheck = new ArrayList<ListInstanceLocator>();
	private final List<IFile> listSkinsToCheck = new ArrayList<IFile>(); 
	private final List<IFile> itemRenderersToCheck = new ArrayList<IFile>(); 
	/**
	 * These are lists, so contains is linear; a locator or file added twice is still only counted
	 * once by contains.
	 */
	private final List<ListInstanceLocator> incompatInstances = new ArrayList<ListInstanceLocator>();
	private final List<IFile> incompatSkins = new ArrayList<IFile>(); 
	private final List<IFile> incompatItemRenderers = new ArrayList<IFile>(); 
	private final Map<ListInstanceLocator, IFile> instance2skin = new HashMap<ListInstanceLocator, IFile>();
	private final Map<IFile, IFile> skin2itemRenderer = new HashMap<IFile, IFile>();
	/**
	 * Filled in by go; null until then.
	 */
	private Map<IFile, List<IFile>> itemRenderer2skin;
	private Map<IFile, List<ListInstanceLocator>> skin2instance;
	
	/**
	 * A node in the graph of instances, skins and item renderers.  Each node knows its neighbors and reports to the callback
	 * when a problem spreads to it from an instance, a skin or an item renderer.
	 */
	private interface INode {
		/**
		 * Get the other nodes that are implicated in this node
		 */
		Collection<INode> getNeighbors();
		void markDeveloperListBecauseOfAnInstance(ListInstanceLocator instance, boolean errorsListRelated);
		void markDeveloperListBecauseOfASkin(IFile skinFile, boolean errorsListRelated);
		void markDeveloperListBecauseOfAnItemRenderer(IFile irFile, boolean errorsListRelated);
	}
	
	private class MyGraph implements GraphUtil.IUndirectedGraph<INode> {

		/**
		 * The graph is undirected, so each node's neighbors must point back to it. An instance
		 * links to its skin, a skin to its item renderer and its instances, and an item renderer
		 * to its skins.
		 */
		public Collection<INode> getNeighbors(INode node) {
			return node.getNeighbors();
		}
		
	}
	
	private class InstanceNode implements INode {
		private final ListInstanceLocator instance;
		public InstanceNode(ListInstanceLocator instance) {
			assert instance != null;
			this.instance = instance;
		}

		public Collection<INode> getNeighbors() {
			Set<INode> result = new HashSet<INode>();
			// An instance with no skin has no neighbors, so it spreads to nothing.
			IFile skinFile = instance2skin.get(instance);
			if (skinFile != null)
				result.add(new SkinNode(skinFile));
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof InstanceNode)
			{
				if (((InstanceNode)obj).instance.equals(instance)) return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return instance.hashCode();
		}

		@SuppressWarnings("deprecation")
		public void markDeveloperListBecauseOfASkin(IFile skin, boolean errorsListRelated) {
			handler.logSpreadSkinToInstance(validationPass, skin, instance.getInstance(), errorsListRelated);
		}

		@SuppressWarnings("deprecation")
		public void markDeveloperListBecauseOfAnInstance(ListInstanceLocator source, boolean errorsListRelated) {
			handler.logSpreadInstanceToInstance(validationPass, source.getInstance(), instance.getInstance(), errorsListRelated);
		}
		
		@SuppressWarnings("deprecation")
		public void markDeveloperListBecauseOfAnItemRenderer(IFile itemRenderer, boolean errorsListRelated) {
			handler.logSpreadItemRendererToInstance(validationPass, itemRenderer, instance.getInstance(), errorsListRelated);
		}
	}
	
	private class ItemRendererNode implements INode {
		private final IFile irFile;
		public ItemRendererNode(IFile irFile) {
			assert irFile != null;	
			this.irFile = irFile;
		}

		public Collection<INode> getNeighbors() {
			Set<INode> result = new HashSet<INode>();
			// A renderer that no skin references yields an empty set.
			List<IFile> skins = itemRenderer2skin.get(irFile);
			if (skins != null)
			{
				for (IFile skin : skins)
				{
					result.add(new SkinNode(skin));
				}
			}
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ItemRendererNode)
			{
				if (((ItemRendererNode)obj).irFile.equals(irFile)) return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return irFile.hashCode();
		}
		
		public void markDeveloperListBecauseOfASkin(IFile skin, boolean errorsListRelated) {
			handler.logSpreadSkinToItemRenderer(validationPass, skin, irFile, errorsListRelated);
		}
		
		@SuppressWarnings("deprecation")
		public void markDeveloperListBecauseOfAnInstance(ListInstanceLocator instance, boolean errorsListRelated) {
			handler.logSpreadInstanceToItemRenderer(validationPass, instance.getInstance(), irFile, errorsListRelated);
		}
		
		public void markDeveloperListBecauseOfAnItemRenderer(IFile itemRenderer, boolean errorsListRelated) {
			handler.logSpreadItemRendererToItemRenderer(validationPass, itemRenderer, irFile, errorsListRelated);
		}
	}

	private class SkinNode implements INode {
		private final IFile skinFile;
		public SkinNode(IFile skinFile) {
			assert skinFile != null;	
			this.skinFile = skinFile;
		}

		public Collection<INode> getNeighbors() {
			Set<INode> result = new HashSet<INode>();
			IFile irFile = skin2itemRenderer.get(skinFile);
			if (irFile != null)
			{
				ItemRendererNode irNode = new ItemRendererNode(irFile);
				result.add(irNode);
			}
			List<ListInstanceLocator> instances = skin2instance.get(skinFile);
			// A skin that no registered instance uses still links to its item renderer.
			if (instances == null) return result;
			for (ListInstanceLocator instance : instances)
			{
				result.add(new InstanceNode(instance));
			}
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof SkinNode)
			{
				if (((SkinNode)obj).skinFile.equals(skinFile)) return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return skinFile.hashCode();
		}

		public void markDeveloperListBecauseOfASkin(IFile skin, boolean errorsListRelated) {
			handler.logSpreadSkinToSkin(validationPass, skin, skinFile, errorsListRelated);
		}

		@SuppressWarnings("deprecation")
		public void markDeveloperListBecauseOfAnInstance(ListInstanceLocator instance, boolean errorsListRelated) {
			handler.logSpreadInstanceToSkin(validationPass, instance.getInstance(), skinFile, errorsListRelated);
		}

		public void markDeveloperListBecauseOfAnItemRenderer(IFile itemRenderer, boolean errorsListRelated) {
			handler.logSpreadItemRendererToSkin(validationPass, itemRenderer, skinFile, errorsListRelated);
		}
	}
}
