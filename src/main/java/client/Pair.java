/*
 * A mutable pair of two public values; makePair infers its type arguments.
 */
package client;

public class Pair<A, B> {
	public A a;
	public B b;

	public Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public static <A, B> Pair<A, B> makePair(A a, B b) {
		return new Pair<>(a, b);
	}
}
