package com.googlecode.bribenor.stardict;

/**
 * Where an entry's data lies: the two big-endian ints that follow a word in an index record.
 */
public class Location {

	public int offset;
	public int size;

}
