package com.renretix.utils;

import java.io.Serializable;

/**
 * Two values kept together. Serializable, because lists of pairs (favourites, currencies) are
 * written to the object store.
 */
public class Pair<F, S> implements Serializable {

	/**
	 * Both values must be serializable too. If not, the pair cannot be written, and ObjectStore
	 * only logs the error.
	 */
	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}
}
