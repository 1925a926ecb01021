/*
 * Holds one static lookup table of payment card brands, each entry giving a numeric brand code, a
 * display name, the number prefixes that identify it and the number lengths it allows. The class
 * has no methods, and nothing here matches a number against the table, so whatever reads it
 * decides how prefixes and lengths are used.
 */
package app.crypto;

/**
 * Several brands appear in more than one entry under the same code, so that different prefixes can
 * carry different length sets. For example, code 6 lists prefixes 1800, 2131 and 2100 with length
 * 15, and prefixes such as 35 with length 16. Each length array has exactly four slots, and -1
 * fills the slots that are not used. Visa {13, 16, -1, -1} therefore allows only 13 and 16 digits.
 * The last constructor argument is 0, 1 or 2 in every entry.
 */
public class CardIssuerTable {

	/**
	 * Card brands with their number prefixes and valid number lengths.
	 */
	public static final AlgorithmInfo[] brands = { new AlgorithmInfo(1, "Visa",
			new String[] { "4" }, new int[] { 13, 16, -1, -1 }, 1), new AlgorithmInfo(
			8, "Visa Electron", new String[] { "417500", "4917", "4913", "4844",
					"491880", "4508", "424519", "450875" }, new int[] { 16, -1, -1, -1 }, 2),
			new AlgorithmInfo(8, "Visa Electron",
					new String[] { "424962", "424963" }, new int[] { 16, -1, -1, -1 }, 2),

			new AlgorithmInfo(14, "Visa Purchasing Card", new String[] { "4715",
					"4484", "4485", "4486", "4716" }, new int[] { 13, 16, -1, -1 }, 2),

			new AlgorithmInfo(2, "MasterCard", new String[] { "51", "52", "53", "54",
					"55" }, new int[] { 16, -1, -1, -1 }, 0),
			new AlgorithmInfo(15, "MasterCard Purchasing Card",
					new String[] { "5568" }, new int[] { 16, -1, -1, -1 }, 2),

			new AlgorithmInfo(3, "American Express", new String[] { "34", "37" }, new int[] {
					15, -1, -1, -1 }, 0),

			new AlgorithmInfo(4, "Discover", new String[] { "6011", "65", "64", "6221",
					"3528", "39" }, new int[] { 16, -1, -1, -1 }, 1),

			new AlgorithmInfo(11, "Maestro", new String[] { "5020", "5038", "6759" },
					new int[] { 16, 18, 19, -1 }, 0), new AlgorithmInfo(
					10, "Switch", new String[] { "4903", "4905", "4911", "4936" },
					new int[] { 18, 19, -1, -1 }, 0), new AlgorithmInfo(
					10, "Switch", new String[] { "564182", "633110", "6333" }, new int[] {
							16, 18, 19, -1 }, 0), new AlgorithmInfo(9,
					"Solo", new String[] { "6334", "6767" }, new int[] { 16, 18, 19, -1 }, 0),

			new AlgorithmInfo(6, "Japan Credit Bureau (JCB)", new String[] { "1800", "2131",
					"2100" }, new int[] { 15, -1, -1, -1 }, 0), new AlgorithmInfo(
					6, "Japan Credit Bureau (JCB)", new String[] { "3337", "3158", "3112",
							"3096", "3088", "35" }, new int[] { 16, -1, -1, -1 }, 0),

			new AlgorithmInfo(7, "Bankcard", new String[] { "5610", "560221", "560222",
					"560223", "560224", "560225" }, new int[] { 16, 17, 18, 19 }, 0),

			new AlgorithmInfo(5, "Diners Club Carte Blanche", new String[] { "300", "301",
					"302", "303", "304", "305" }, new int[] { 14, -1, -1, -1 }, 0),
			new AlgorithmInfo(5, "Diners Club International", new String[] { "36", "38",
					"3095" }, new int[] { 14, -1, -1, -1 }, 0), new AlgorithmInfo(
					5, "Diners Club enRoute", new String[] { "2014", "2019" },
					new int[] { 15, -1, -1, -1 }, 0),

			new AlgorithmInfo(12, "China Union Pay", new String[] { "622", "624",
					"625", "626", "628" }, new int[] { 16, 17, 18, 19 }, 0),

			new AlgorithmInfo(13, "Irish Laser Card", new String[] { "6304" }, new int[] {
					18, 19, -1, -1 }, 0), new AlgorithmInfo(13,
					"Irish Laser Card", new String[] { "6709" }, new int[] { 16, -1, -1, -1 },
					0),

			new AlgorithmInfo(11, "Maestro International", new String[] { "5033", "5868" },
					new int[] { 12, 14, 18, -1 }, 0),

			new AlgorithmInfo(16, "Tempo Payment Card", new String[] { "604663604763",
					"604886", "627145", "627284" }, new int[] { 16, -1, -1, -1 }, 0),
			new AlgorithmInfo(16, "Tempo Payment Card",
					new String[] { "627857" }, new int[] { 19, -1, -1, -1 },
					0),
			new AlgorithmInfo(17,
					"FlexCache", new String[] { "603571" }, new int[] { 19, -1,
							-1, -1 }, 0) };
}
