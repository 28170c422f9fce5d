/*
 * Generic directed-graph node that holds a name and two lists, parents and children, which
 * addChild and removeChild keep in step in both directions. Each traversal starts from this node
 * and follows children recursively. Each one builds fresh ArrayList bookkeeping that is compared
 * by equals, so no walk state stays on the node between calls. dfs and nodes use a preorder walk,
 * postnodes a postorder walk, and edges rebuilds the edge list from the nodes that were reached.
 * cycle and cycles detect back-edges along the current path.
 */
package com.lansabex.tools.mc.util.tree;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNode<E extends AbstractNode<E>> {
	
	protected String name;
	protected List<E> parents;
	protected List<E> children;
	
	protected AbstractNode(String name) {
		this.name = name;
		this.parents = newList();
		this.children = newList();
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * A child already in children is ignored, so it also gets only one back-link to this node in
	 * its parents list.
	 */
	public void addChild(E child) {
		if (!children.contains(child)) {
			children.add(child);
			child.parents.add((E) this);
		}
	}
	
	/**
	 * Removes only the first occurrence from each list; a node that is not a child is still
	 * removed from that node's parents if it appears there.
	 */
	public void removeChild(E child) {
		children.remove(child);
		child.parents.remove((E) this);
	}
	
	public List<E> getParents() {
		return parents;
	}
	
	public boolean hasParent() {
		if (parents.size() > 0) {
			return true;
		}
		return false;
	}
	
	/*
	 * return children
	 */
	public List<E> getChildren() {
		return children;
	}
	
	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * preorder traversal
	 */
	private void dfs0(List<DirectedEdge<E>> edges, List<E> nodes) {
		// The visited check makes the walk stop on shared descendants and on cycles, so each node
		// is listed once, in first-reached order.
		if (nodes.contains(this)) {
			return;
		}
		nodes.add((E) this);
		
		for (E child : children) {
			DirectedEdge<E> de = newEdge((E) this, child);
			if (!edges.contains(de)) {
				edges.add(de);
			}
			((AbstractNode<E>) child).dfs0(edges, nodes);
		}
		
	}
	
	/**
	 * check if the node is in the graph of the parent
	 */
	public boolean find(E node) {
		return find0(node, newList());
	}
	
	private boolean find0(E node, List<E> visited) {
		if (visited.contains(this)) {
			return false;
		}
		visited.add((E) this);
		//oviously the node is in the graph of itself.
		if (equals(node)) {
			return true;
		}
		for (E child : children) {
			if (((AbstractNode<E>) child).find0(node, visited)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * postorder traversal
	 */
	private void dfs1(List<DirectedEdge<E>> edges, List<E> nodes) {
		// Recursion is guarded by edge novelty, not by node visits, so a node can be re-walked
		// through a second edge. Adding the node after its children gives postorder; a node
		// already listed is skipped.
		for (E child : children) {
			DirectedEdge<E> de = newEdge((E) this, child);
			if (!edges.contains(de)) {
				edges.add(de);
				((AbstractNode<E>) child).dfs1(edges, nodes);
			}
		}
		
		if (nodes.contains(this)) {
			return;
		}
		
		nodes.add((E) this);
	}
	
	public List<DirectedEdge<E>> dfs() {
		List<DirectedEdge<E>> edges = newList();
		List<E> nodes = newList();
		
		dfs0(edges, nodes);
		
		return edges;
	}
	
	public List<E> nodes() {
		List<DirectedEdge<E>> edges = newList();
		List<E> nodes = newList();
		
		dfs0(edges, nodes);
		
		return nodes;
	}
	
	public List<E> postnodes() {
		List<DirectedEdge<E>> edges = newList();
		List<E> nodes = newList();
		
		dfs1(edges, nodes);
		
		return nodes;
	}
	
	/**
	 * Unlike dfs, this does not deduplicate edges; it lists every child link of each reached node,
	 * in node order.
	 */
	public List<DirectedEdge<E>> edges() {
		List<DirectedEdge<E>> edges = newList();
		
		List<E> nodes = nodes();
		for (E node : nodes) {
			for (E child : node.children) {
				DirectedEdge<E> e = newEdge(node, child);
				edges.add(e);
			}
		}
		
		return edges;
	}
	
	/**
	 * path holds the current chain from the start node, so meeting a node already on it means a
	 * back-edge and therefore a cycle.
	 */
	private boolean cycle0(List<E> path) {
		if (path.contains(this)) {
			return true;
		}
		path.add((E) this);
		
		for (E child : children) {
			if (((AbstractNode<E>) child).cycle0(path)) {
				return true;
			}
		}
		
		// Popping on return limits path to the current branch; without this, two branches reaching
		// a shared child would report a false cycle.
		path.remove((E) this);//remove yourself. it is a careful job. 
		return false;
	}
	
	public boolean cycle() {
		List<E> path = newList();
		boolean hasCycle = cycle0(path);
		return hasCycle;
	}
	
	/**
	 * @param path store current cycle path
	 * @param nodes store all nodes that have been traversal
	 * @param paths store all cycle paths
	 */
	private void cycles0(List<E> path, List<E> nodes, List<List<E>> paths) {
		// When the walk re-enters a node on the path, it records the loop from that node to the
		// end of the path and closes it, e.g. path [A,B,C] with C->A gives [A,B,C,A].
		if (path.contains(this)) {
			List<E> p = newList();
			p.add((E) this);
			for (E n : path.subList(path.indexOf(this) + 1, path.size())) {
				p.add(n);
				if (n.equals(this)) {
					break;
				}
			}
			p.add((E) this);
			paths.add(p);
			
			return;
		}
		path.add((E) this);
		
		nodes.add((E) this);
		
		// A child that already appears in any recorded cycle is not walked again, so a second loop
		// through that child is not reported.
		for (E child : children) {
			boolean exist = false;
			for (List<E> p : paths) {
				if (p.contains(child)) {
					exist = true;
					break;
				}
			}
			//If you already have a circuit, don't have to look for this child.
			if (exist) {
				continue;
			}
			
			((AbstractNode<E>) child).cycles0(path, nodes, paths);
		}
		
		path.remove((E) this);
		
		if (nodes.contains(this)) {
			return;
		}
		nodes.add((E) this);
		
	}
	
	/**
	 * Return set of cycles
	 */
	public List<List<E>> cycles() {
		List<E> path = newList();
		List<E> nodes = newList();
		List<List<E>> paths = newList();
		
		cycles0(path, nodes, paths);
		
		return paths;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	private static <E> List<E> newList() {
		return new ArrayList<E>();
	}
	
	/**
	 * Equality uses both endpoints, so separately created edges for the same pair match in the
	 * contains checks of the walks.
	 */
	private static <E> DirectedEdge<E> newEdge(E from, E to) {
		return new DirectedEdge<E>() {
			
			@Override
			public String toString() {
				return new StringBuilder("[").append(from).append(", ").append(to).append("]").toString();
			}
			
			@Override
			public int hashCode() {
				// The value is a long widened from an int, so the upper 32 bits are only sign
				// extension of the combined from and 31*to hash.
				long bits = from.hashCode();
				bits ^= to.hashCode() * 31;
				return ((int) bits) ^ ((int) (bits >> 32));
			}
			
			@Override
			public boolean equals(Object o) {
				if (!(o instanceof DirectedEdge)) {
					return false;
				}
				
				@SuppressWarnings("unchecked")
				DirectedEdge<E> e = (DirectedEdge<E>) o;
				
				if (from.equals(e.from()) && to.equals(e.to())) {
					return true;
				}
				
				return false;
			}
			
			@Override
			public E to() {
				return to;
			}
			
			@Override
			public E from() {
				return from;
			}

		};
	}
}
