package com.lansabex.tools.mc.util.knnsearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * K-dimensional tree of values by double[] keys: exact search, nearest
 * neighbour, and the nearest lower and upper neighbours of a key.
 */
public class KDTree<T> {
	private final int m_K;
	private KDNode<T> m_root;

	public KDTree(int k) {
		m_K = k;
	}

	public void insert(double[] key, T value) throws KeySizeException, KeyDuplicateException {
		checkSize(key);
		KDNode<T> node = new KDNode<T>(key.clone(), value);
		if (m_root == null) {
			m_root = node;
			return;
		}
		KDNode<T> parent = m_root;
		for (int lev = 0; ; lev = (lev + 1) % m_K) {
			if (Arrays.equals(key, parent.key)) {
				throw new KeyDuplicateException();
			}
			if (key[lev] > parent.key[lev]) {
				if (parent.right == null) {
					parent.right = node;
					return;
				}
				parent = parent.right;
			} else {
				if (parent.left == null) {
					parent.left = node;
					return;
				}
				parent = parent.left;
			}
		}
	}

	public boolean isEmpty() {
		return m_root == null;
	}

	/** Value stored under exactly this key, or null. */
	public T search(double[] key) throws KeySizeException {
		checkSize(key);
		KDNode<T> node = m_root;
		int lev = 0;
		while (node != null && !Arrays.equals(key, node.key)) {
			node = key[lev] > node.key[lev] ? node.right : node.left;
			lev = (lev + 1) % m_K;
		}
		return node == null ? null : node.value;
	}

	/** Value of the key nearest to the given one (Euclidean), or null if the tree is empty. */
	public T nearest(double[] key) throws KeySizeException {
		List<T> found = nearestWithin(key, 0);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Returns [lower, upper]: the value of the nearest key with every coordinate
	 * <= the given one and the value of the nearest key with every coordinate >=
	 * it; on an exact hit both are the same object. A list of fewer than two values
	 * means the key lies outside the area the tree covers.
	 */
	public List<T> nearestLowerUpper(double[] key) throws KeySizeException {
		List<T> nbrs = new ArrayList<T>();
		nbrs.addAll(nearestWithin(key, -1));
		nbrs.addAll(nearestWithin(key, 1));
		return nbrs;
	}

	/* nearest value among keys on the given side of key (-1 lower, 1 upper, 0 any) */
	private List<T> nearestWithin(double[] key, int side) throws KeySizeException {
		checkSize(key);
		List<T> best = new ArrayList<T>();
		nearest(m_root, 0, key, side, best, new double[] {Double.POSITIVE_INFINITY});
		return best;
	}

	private void nearest(KDNode<T> node, int lev, double[] key, int side, List<T> best, double[] bestDist) {
		if (node == null) {
			return;
		}
		boolean usable = true;
		double dist = 0;
		for (int i = 0; i < m_K; i++) {
			double d = node.key[i] - key[i];
			usable &= d * side >= 0;
			dist += d * d;
		}
		if (usable && dist < bestDist[0]) {
			bestDist[0] = dist;
			best.clear();
			best.add(node.value);
		}
		double d = key[lev] - node.key[lev];
		KDNode<T> near = d > 0 ? node.right : node.left;
		KDNode<T> far = d > 0 ? node.left : node.right;
		int next = (lev + 1) % m_K;
		nearest(near, next, key, side, best, bestDist);
		if (d * d < bestDist[0]) {
			nearest(far, next, key, side, best, bestDist);
		}
	}

	private void checkSize(double[] key) throws KeySizeException {
		if (key.length != m_K) {
			throw new KeySizeException();
		}
	}

	private static class KDNode<T> {
		double[] key;
		T value;
		KDNode<T> left, right;

		KDNode(double[] key, T value) {
			this.key = key;
			this.value = value;
		}
	}
}
