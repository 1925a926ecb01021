/*
 * Holds one algorithm's type id, name, prefixes, lengths and priority as package-visible fields
 * set once by the constructor.
 */
package app.crypto;

class AlgorithmInfo {
	int typeId;
	String name;
	String[] prefixes;
	int[] lengths;
	int priority;

	AlgorithmInfo(int typeId, String name, String[] prefixes, int[] lengths,
			int priority) {
		this.typeId = typeId;
		this.name = name;
		this.prefixes = prefixes;
		this.lengths = lengths;
		this.priority = priority;
	}
}
