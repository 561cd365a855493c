/*
 * Holds two values of any types as one GWT-RPC serializable object, with a no-argument constructor
 * for deserialization.
 */
package com.brivatia.netmonitor.shared.util;

import com.google.gwt.user.client.rpc.IsSerializable;

public class Pair<A, B> implements IsSerializable {
	private A first;
	private B second;

	public Pair() {
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
