/*
 * Holds three values of independent types, fixed at construction and read back through getters.
 */
package app.util;

public class Triple<T, U, V> {
	
	private final T first;
	private final U second;
	private final V third;

	public Triple(T first, U second, V third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public T getFirst() {
		return first;
	}

	public U getSecond() {
		return second;
	}

	public V getThird() {
		return third;
	}
}
