/*
 * Mutable generic pair; callers such as addDetail update Item2 in place.
 */
package com.valdetro.util.reporting;

public class Tupple<T1,T2> {
	public T1 Item1;
	public T2 Item2;
	
	public Tupple(T1 i1,T2 i2) {
		Item1=i1;
		Item2=i2;
	}
}
