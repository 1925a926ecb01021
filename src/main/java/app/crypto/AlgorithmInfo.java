package app.crypto;

class AlgorithmInfo {
	int code;
	String label;
	String[] aliases;
	int[] keySizes;
	int defaultSize;

	AlgorithmInfo(int code, String label, String[] aliases, int[] keySizes,
			int defaultSize) {
		this.code = code;
		this.label = label;
		this.aliases = aliases;
		this.keySizes = keySizes;
		this.defaultSize = defaultSize;
	}
}
