package com.adobe.flexbuilder.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Graph-related algorithms.
 */
public class GraphUtil
{
	/**
	 * Implementations return an empty collection rather than null; the searches iterate the result
	 * directly.
	 */
	public interface IDirectedGraph<T>
	{
		/**
		 * Return a collection of the nodes that are the next node(s)
		 * from node <code>n</code>.  If a node does not have any next nodes, return an empty
		 * collection.
		 * @param n The current node.
		 * @return The next nodes.
		 */
		Collection<T> getNextNodes(T n);
	}

	public interface IUndirectedGraph<T>
	{
		/**
		 * Return a collection of the nodes that are neighbors
		 * of node <code>n</code>.  If a node does not have any neighbors, return an empty
		 * collection.
		 * @param n The current node.
		 * @return The neighbor nodes.
		 */
		Collection<T> getNeighbors(T n);
	}

	/**
	 * Find a cycle among the nodes in the graph reachable from one of the nodes
	 * in <code>searchRoots</code>.  If there is a cycle, return the first cycle
	 * found.  A cycle is a list of nodes where, for each adjacent pair
	 * <code>(T1 T2)</code> in the order in which they occur in the list, there
	 * is an edge <code>(T1, T2)</code> in the graph, and there is an edge from
	 * the last node back to the first.
	 * If there is no cycle, return <code>null</code>.
	 *
	 * @param searchRoots Start searching at the indicated nodes.
	 * @return The cyclical path of nodes if it exists, or <code>null</code> if it does not.
	 */
	public static <T> List<T> findCycleFrom(IDirectedGraph<T> graph, Collection<T> searchRoots)
	{
		// Shared across roots so a subgraph already found acyclic from one root is not searched
		// again from another.
		Set<T> knownGoods = new HashSet<T>();
		for (T searchRoot : searchRoots)
		{
			List<T> cycle = hasCycleRecursive(graph, searchRoot, new ArrayList<T>(), knownGoods);
			if (cycle != null)
			{
				return cycle;
			}
		}
		return null;
	}

	/**
	 * Find a cycle containing node <code>target</code>.  If there is a cycle,
	 * return one such cycle.  There could be more than one.  A cycle is a list
	 * of nodes where, for each adjacent pair <code>(T1 T2)</code> in the order
	 * in which they occur in the list, there is an edge <code>(T1, T2)</code>
	 * in the graph, and there is an edge from the last node back to the first.
	 * If there is no cycle, return <code>null</code>.
	 *
	 * @param target Whose cycle to find.
	 * @return A cyclical path of nodes starting at <code>target</code>.
	 */
	public static <T> List<T> findCycleContaining(IDirectedGraph<T> graph, T target)
	{
		return findCycleContainingRecursive(graph, target, /*current*/ target, new ArrayList<T>());
	}

	public static <T> boolean hasCycleFrom(IDirectedGraph<T> graph, T searchRoot)
	{
		assert (searchRoot != null);
		Set<T> searchRoots = Collections.singleton(searchRoot);
		return (findCycleFrom(graph, searchRoots) != null);
	}

	/**
	 * Find the connected set of nodes from a given search root in an undirected graph.
	 * In other words, find the iterated closure of the neighbor relation from searchRoot.
	 *
	 * @param graph An undirected graph.
	 * @param searchRoot The root node.
	 * @return The connected set of nodes (including the root).
	 */
	public static <T> Set<T> findConnectedNodes(IUndirectedGraph<T> graph, T searchRoot)
	{
		Set<T> infected = new HashSet<T>();
		findConnectedNodesRecursive(graph, searchRoot, infected);
		return infected;
	}

	/**
	 * Find the reachable set of nodes from a given search root in a directed graph.
	 *
	 * @param graph A directed graph.
	 * @param searchRoot The root node.
	 * @return The reachable set of nodes (including the root).
	 */
	public static <T> Set<T> findReachableNodes(IDirectedGraph<T> graph, T searchRoot)
	{
		Set<T> infected = new HashSet<T>();
		findReachableNodesRecursive(graph, searchRoot, infected);
		return infected;
	}

	// Find a cycle from searchRoot.  Don't revisit nodes that are "known good".
	// Note: We identify the out edges using the nextNodes.
	private static <T> List<T> hasCycleRecursive(IDirectedGraph<T> graph, T searchRoot, List<T> pathTaken, Set<T> knownGoods)
	{
		// Already searched this entire subgraph rooted at node,
		// and no cycle exists from here.
		if (knownGoods.contains(searchRoot))
		{
			return null;
		}

		// Check for cycle.
		int idx = pathTaken.indexOf(searchRoot);
		if (idx >= 0)
		{
			// There is a cycle!
			// The cycle starts at the index of the earlier visit and goes to pathTaken.size()-1.
			return pathTaken.subList(idx, pathTaken.size());
		}
		else
		{
			// Haven't yet been to this node.
			pathTaken.add(searchRoot);

			for (T child : graph.getNextNodes(searchRoot))
			{
				// Search depth-first.
				List<T> cycle = hasCycleRecursive(graph, child, new ArrayList<T>(pathTaken), knownGoods);
				if (cycle != null)
				{
					return cycle;
				}
			}
		}

		// Can now safely say this subgraph is known clean.
		// Each child gets its own copy of pathTaken, so this is safe.
		knownGoods.add(searchRoot);

		// Didn't find a cycle.
		return null;
	}

	/**
	 * No known-good set is kept here, so shared subgraphs are re-explored and the running time can
	 * grow exponentially on dense graphs.
	 */
	private static <T> List<T> findCycleContainingRecursive(IDirectedGraph<T> graph, T target, T current, List<T> pathTaken)
	{
		int currIdx = pathTaken.indexOf(current);
		if (currIdx >= 0)
		{
			// A cycle!
			// The cycle runs from the earliest occurrence of current
			// to the end of the path taken.
			List<T> cycle = pathTaken.subList(currIdx, pathTaken.size());
			int targetIdxInCycle = cycle.indexOf(target);
			if (targetIdxInCycle >= 0)
			{
				// A cycle containing the target.
				// Rotate it to start at the target.
				List<T> cycleStartingAtTarget = new ArrayList<T>(cycle);
				// e.g. cycle [B, T, C] with target T at index 1 rotates to [T, C, B].
				Collections.rotate(cycleStartingAtTarget, -targetIdxInCycle);
				return cycleStartingAtTarget;
			}
			// A cycle that does not contain the target ends this branch; siblings may still find
			// one that does.
			return null;
		}
		else
		{
			// Don't know much yet...
			pathTaken.add(current);

			for (T child : graph.getNextNodes(current))
			{
				// Search depth-first.
				// There can be multiple cycles from here,
				// not all of which contain the target.
				List<T> cycle =  findCycleContainingRecursive(graph, target, child, new ArrayList<T>(pathTaken));
				if (cycle != null)
				{
					// Return as soon as we get one!
					return cycle;
				}
			}
			// Didn't find a cycle containing the target.
			return null;
		}
	}

	private static <T> void findConnectedNodesRecursive(IUndirectedGraph<T> graph, T current, Collection<T> visited)
	{
		// Set.add returning false marks a revisit, which stops the recursion on cycles; recursion
		// depth grows with path length and can overflow the stack on very deep graphs.
		if (!visited.add(current))
		{
			// Already visited.
			return;
		}
		// Not yet visited, recurse.
		for (T neighbor : graph.getNeighbors(current))
		{
			findConnectedNodesRecursive(graph, neighbor, visited);
		}
	}

	private static <T> void findReachableNodesRecursive(IDirectedGraph<T> graph, T current, Collection<T> visited)
	{
		if (!visited.add(current))
		{
			// Already visited.
			return;
		}
		// Not yet visited, recurse.
		for (T neighbor : graph.getNextNodes(current))
		{
			// Recursion is as deep as the longest simple path, so very long chains can overflow
			// the stack.
			findReachableNodesRecursive(graph, neighbor, visited);
		}
	}

}
