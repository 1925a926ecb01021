/*
 * Holds one drill document in memory (pages of performers, cast labels, page table, grid, colours,
 * images, textures, sync data and display preferences) and moves it to and from a binary file made
 * of four-character tagged sections. loadFile checks a header, dispatches each tag to a reader
 * until "END.", and then rebuilds derived state. The save methods write the same kinds of section
 * in a fixed order for formats 7 down to 4. Editing methods change pages or tables, set the dirty
 * flag and pass events to the registered listeners, while a PropertyStore supplies defaults on
 * reset and page-count limits.
 */
package app.data;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ProgressMonitor;

import app.core.PropertyStore;
import common.util.FileUtil;
import app.grid.GridModel;
import app.grid.GridView;
import app.performer.TextureEntry;
import app.performer.TextureList;
import app.print.Record;
import app.print.Recorder;
import app.print.RecorderFactory;
import app.drill.data.DrillLicense;

public class DrillDocument {

    /**
     * The newest file layout that load accepts, also stored in the default settings; readVersion
     * marks any file with a lower major number as legacy.
     */
    public static final short MAJOR_VERSION = 7;
    public static final short MINOR_VERSION = 0;

    public static final String EXT_JOB = ".3dj";
    public static final String EXT_ZIPPED = ".3dz";
    public static final String EXT_PACKAGE = ".pkg";
    public static final String EXT_PRODUCT = ".prod";

    /**
     * DIR_STEP shares the value 1 with DIR_FORWARD. linkPages and duplicatePageItems treat every
     * direction other than DIR_BACKWARD as forward, except that linkPages returns false for
     * DIR_NONE.
     */
    public static final int DIR_FORWARD = 1;
    public static final int DIR_BACKWARD = -1;
    public static final int DIR_NONE = 0;
    public static final int DIR_STEP = 1;
    public static final int DIR_BOTH = 2;

    private PropertyStore settings;
    private String fileName;
    private int fileVersion = 7;
    private int unusedVersionField = 0;
    /**
     * majorVersion and minorVersion hold the numbers from the last header read; readVersion resets
     * fileVersion to MAJOR_VERSION instead of taking it from the file.
     */
    private int majorVersion = 7;
    private int minorVersion = 7;
    private boolean legacyFormat = false;
    private Production production = null;
    private DrillLicense license = null;
    private boolean locked;
    /**
     * -1 means no performer is selected; setSelectedPerformerId and isSelected both test for it.
     */
    private short selectedPerformerId = -1;
    private GridModel grid;
    /**
     * Id counters stored in the file header; the next*Id methods pre-increment them, so after a
     * reset the first id handed out is 1.
     */
    private short nextItemId = 0;
    private short nextRowId = 0;
    private short nextSymbolId = 0;
    private ColorTable colors = new ColorTable(this);
    private CharMap symbolMap = new CharMap();
    private RuleMap rules = new RuleMap();
    private PageTable pageTable = new PageTable(this);
    private ChainList pages = new ChainList(this);
    private LabelPainter castList = new LabelPainter();
    private Timeline syncState = new Timeline(this);
    private ImageLibrary imageLibrary = new ImageLibrary(this);
    private CoverTable coverage = new CoverTable();
    private Recorder printJob = null;
    private Selections favorites = new Selections();
    private PoseState viewSettings = new PoseState();
    private TextureList textures = new TextureList();
    int tryCount = 0;
    int unitSystem = 0;
    /**
     * Set by most editing methods, and cleared after a reset, a completed load or a completed
     * save.
     */
    public boolean dirty = false;
    /**
     * Tags of unknown sections met while loading, each kept once and joined by joinMessages.
     */
    Vector messages = new Vector();
    public String title;
    public String designerCode;
    public boolean showGrid;
    public boolean showLabels;
    public boolean showSymbols;
    public boolean showTags;
    public boolean limitCount;
    public boolean showNotes;
    public Font symbolFont = null;
    public Font labelFont = null;
    public boolean boldLabel = false;
    public float interval;
    private String documentTitle = null;
    public short fixedTempo;
    public byte labelPosition = 9;
    public float maxStrideInches = 36;
    public boolean showTextures = true;
    /**
     * EventAdapter instances; each notify method builds a fresh Event or Record and calls one
     * callback on each listener in registration order.
     */
    private Vector listeners = new Vector();

    /**
     * Uses a fresh set of built-in defaults; the grid and fonts stay null until resetDocument or
     * loadFile sets them.
     */
    public DrillDocument() {
	setSettings(defaultSettings());
    }

    public DrillDocument(PropertyStore default_settings) {
	setSettings(default_settings);
    }

    public void setSettings(PropertyStore new_settings) {
	settings = new_settings;
    }

    /**
     * Returns the document to settings-driven defaults with n_page empty pages and the given grid.
     * With COUNT_RESTRICTION on, the page count is capped, so asking for 120 pages with a limit of
     * 80 gives 80.
     */
    public void resetDocument(int n_page, GridModel default_grid) {
	notifyBeforeReset();
	if (settings.getConfigBoolean("COUNT_RESTRICTION")) {
	    if (n_page > settings.getConfigInt("COUNT_RESTRICTION_LIMIT")) {
		n_page = settings.getConfigInt("COUNT_RESTRICTION_LIMIT");
	    }
	}
	// A null file name makes hasTitle false, so getTitle yields "Untitled" until a name is set.
	setFileName(null);
	messages.removeAllElements();
	production = null;
	documentTitle = null;
	title = null;
	designerCode = null;
	showGrid = false;
	showLabels = false;
	showSymbols = false;
	showTags = false;
	limitCount = false;
	showNotes = false;
	locked = false;
	nextItemId = 0;
	nextRowId = 0;
	nextSymbolId = 0;
	selectedPerformerId = -1;
	symbolFont = settings.getConfigFont("SYMBOL_FONT");
	labelFont = settings.getConfigFont("LABEL_FONT");
	interval = settings.getConfigFloat("INTERVAL");
	fixedTempo = settings.getConfigShort("FIXED_TEMPO");
	labelPosition = (byte) settings.getConfigInt("LABEL_POSN");
	maxStrideInches = settings.getConfigFloat("MAX_STRIDE_INCHES");
	colors = new ColorTable(this);
	pages = new ChainList(this);
	castList = new LabelPainter();
	imageLibrary = new ImageLibrary(this);
	symbolMap = new CharMap();
	rules = new RuleMap();
	favorites = new Selections();
	// The same Timeline object is reloaded in place, while the other parts above are replaced by
	// new objects.
	syncState.reload();
	viewSettings = new PoseState(settings);
	textures = new TextureList(settings);
	// The page table is reset before pages are added, and setPageCount then fires the page-count
	// event.
	rebuildPageTable();
	setPageCount(n_page);
	setGrid(default_grid);
	// Cleared last because setPageCount and setGrid both set dirty, so a fresh document starts
	// clean.
	dirty = false;
	notifyOpened();
    }

    /**
     * Folder paths come out relative to the working directory because the base prefix is empty.
     */
    public static PropertyStore defaultSettings() {
	return createDefaultSettings("");
    }

    /**
     * Builds the configuration defaults used by resetDocument and by file reading. Audio, Drills
     * and Props become base plus name plus a trailing separator, so base "" gives "Audio/" on
     * Unix-like systems. Fonts is fixed at "lib/fonts" whatever base is.
     */
    private static PropertyStore createDefaultSettings(String base) {
	PropertyStore result = new PropertyStore();
	result.putConfig("DRILL_FILE_MAJOR_VERSION", MAJOR_VERSION);
	result.putConfig("DRILL_FILE_MINOR_VERSION", MINOR_VERSION);
	result.putConfig("INTERVAL", (float) 2);
	result.putConfig("MAX_STRIDE_INCHES", (float) 36);
	result.putConfig("FIXED_TEMPO", (short) 120);
	result.putConfig("COUNT_RESTRICTION", false);
	result.putConfig("COUNT_RESTRICTION_LIMIT", 0);
	result.putConfig("SYMBOL_FONT", new Font("SansSerif", Font.PLAIN, 12));
	result.putConfig("LABEL_FONT", new Font("SansSerif", Font.PLAIN, 7));
	result.putConfig("LABEL_POSN", 0);
	result.putConfig("DESIGNER_CD_OPERATING_MODE", false);
	result.putConfig("PRINT_TAG", "");
	result.putConfig("SPECIAL_3D_FONTNAME", "pyjava");
	result.putConfig("SPECIAL_3D_VIEWER_FONTNAME", "pyview");
	result.putConfig("PYWARE_3D_FONTNAME", "pyjava2");
	result.putConfig("SECONDARY_SYMBOL_SIZE", 12);
	result.putConfig("SECONDARY_SYMBOL_COLOR", Color.black);
	result.putConfig("OVERRIDE_SECURITY", false);
	result.putConfig("PV_BODY_TYPE", 1000);
	result.putConfig("PV_HAT_TYPE", 8000);
	result.putConfig("PV_EQUIPMENT_GROUP", 1);
	result.putConfig("PV_EQUIPMENT_TYPE", 0);
	result.putConfig("PV_WALK_STYLE", 1);
	result.putConfig("PV_STAND_STYLE", 2);
	result.putConfig("PV_FACE_STYLE", 1);
	result.putConfig("PV_FACE_ANGLE", 0.0f);
	result.putConfig("TOTAL_TEXTURES", 0);
	result.setString("Audio", new StringBuilder().append("").append(base).append("Audio").append(File.separator).toString());
	result.setString("Drills", new StringBuilder().append("").append(base).append("Drills").append(File.separator).toString());
	result.setString("Fonts", "lib/fonts");
	result.setString("Props", new StringBuilder().append("").append(base).append("Props").append(File.separator).toString());
	result.setString("TempDir", "");
	return result;
    }

    /**
     * Loads with the current major version as the newest file version accepted.
     */
    public void load(String p) throws IOException {
	int fileVersion = MAJOR_VERSION;
	loadFile(p, fileVersion);
    }

    /**
     * Reads a drill file into this document, replacing each part as its tag appears. The stream
     * must start with the header; after that, tagged sections may follow in any order until the
     * "END." tag.
     */
    public void loadFile(String p, int fileVersion) throws IOException {
	boolean debug = true;
	// fileName is assigned at once without a notification; setFileName near the end assigns it
	// again and notifies listeners.
	fileName = p;
	notifyBeforeLoad();
	DataInputStream s = null;
	try {
	    File f = new File(p);
	    s = new DataInputStream(new FileInputStream(f));
	    // debug is fixed to true, so the file path and every tag are printed to standard output on
	    // each load.
	    if (settings.getConfigBoolean("OVERRIDE_SECURITY") | debug) {
		System.out.println(new StringBuilder().append("Reading drill file: ").append(p).toString());
	    }
	    readHeader(s, fileVersion);
	    // Messages are cleared only after the header is accepted, so a rejected header leaves the
	    // previous list as it was.
	    messages.removeAllElements();
	    String tag = "    ";
	    boolean done = false;
	    // PAGE sections are read into a new, empty chain rather than into the previous document's
	    // pages.
	    pages = new ChainList(this);
	    while (!done) {
		tag = readTag(s);
		if (settings.getConfigBoolean("OVERRIDE_SECURITY") | debug) {
		    System.out.print(tag);
		}
		if (tag.equals("PRPT")) {
		    readSettings(s);
		} else {
		    if (tag.equals("PREF")) {
			readPreferences(s);
		    } else {
			if (tag.equals("PRF2")) {
			    readFormatPrefs(s);
			} else {
			    if (tag.equals("COVR")) {
				coverage.read(s);
			    } else {
				if (tag.equals("GRID")) {
				    grid = new GridModel(s);
				} else {
				    if (tag.equals("CAST")) {
					castList = LabelPainter.read(s);
				    } else {
					// CST2 and CST3 read into whatever cast list exists at that point, either one
					// from an earlier CAST section or the one left by a reset, so their position
					// in the file matters.
					if (tag.equals("CST2")) {
					    castList.readInto(s);
					} else {
					    if (tag.equals("CST3")) {
						castList.readLegacyInto(s);
					    } else {
						if (tag.equals("CST6")) {
						    castList = new LabelPainter(s);
						} else {
						    if (tag.equals("PTAB")) {
							pageTable = PageTable.read(this, s);
						    } else {
							// PTB2 likewise reads into the current page table instead of creating
							// one.
							if (tag.equals("PTB2")) {
							    pageTable.readRecords(s);
							} else {
							    if (tag.equals("PTB5")) {
								pageTable = PageTable.readV5(this, s);
							    } else {
								if (tag.equals("PTB6")) {
								    pageTable = new PageTable(this, s);
								} else {
								    if (tag.equals("FMAP")) {
									symbolMap = new CharMap(s);
								    } else {
									if (tag.equals("RMAP")) {
									    rules = new RuleMap(s);
									} else {
									    if (tag.equals("COLR")) {
										colors = new ColorTable(this, s);
									    } else {
										if (tag.equals("PLST")) {
										    imageLibrary = new ImageLibrary(this, s);
										} else {
										    if (tag.equals("PAGE")) {
											pages.readChain(s);
											if (settings.getConfigBoolean("OVERRIDE_SECURITY")) {
											    System.out.print(pages.size() - 1);
											}
										    } else {
											if (tag.equals("PROP")) {
											    // The three attachment tags share one reader, which
											    // is given the layout number 5, 6 or 7.
											    pages.readAttachment(s, 5);
											} else {
											    if (tag.equals("PRP6")) {
												pages.readAttachment(s, 6);
											    } else {
												if (tag.equals("PRP7")) {
												    pages.readAttachment(s, 7);
												} else {
												    if (tag.equals("SEL1")) {
													pages.readLinkage(s);
												    } else {
													if (tag.equals("VIS1")) {
													    pages.readPose(s);
													} else {
													    if (tag.equals("VsD1")) {
														viewSettings = PoseState.read(s);
													    } else {
														if (tag.equals("TxD1")) {
														    textures = new TextureList(settings, s);
														} else {
														    if (tag.equals("CAM1")) {
															pages.readStamp(s);
														    } else {
															if (tag.equals("FAV1")) {
															    favorites = new Selections(s);
															} else {
															    if (tag.equals("SYNC")) {
																syncState = new Timeline(this, s);
															    } else {
																if (tag.equals("FACE")) {
																    // A FACE section is read through a temporary Face
																    // bound to this document; the Face object itself is
																    // not kept.
																    new Face(this).read(s);
																} else {
																    if (tag.equals("END.")) {
																	done = true;
																    } else {
																	// Any other tag is recorded and skipped by its
																	// length prefix. If the stream ends early, readTag
																	// returns a tag that matches nothing, and the length
																	// read in skipSection throws EOFException, which
																	// ends the load through the catch below.
																	skipSection(tag, s);
																    }
																}
															    }
															}
														    }
														}
													    }
													}
												    }
												}
											    }
											}
										    }
										}
									    }
									}
								    }
								}
							    }
							}
						    }
						}
					    }
					}
				    }
				}
			    }
			}
		    }
		}
		if (settings.getConfigBoolean("OVERRIDE_SECURITY") | debug) {
		    System.out.print(", ");
		}
	    }
	    if (settings.getConfigBoolean("OVERRIDE_SECURITY") | debug) {
		System.out.println();
	    }
	    s.close();
	    // Derived state is rebuilt only after the whole stream is read: page count first, then
	    // cast pruning against the loaded pages, then colours and the page table's last index.
	    setPageCount(pages.size());
	    pruneCast();
	    resetColors();
	    pageTable.setLastIndex(getPageCount() - 1);
	    // The configured restriction is applied first; the document's own limitCount flag then
	    // overrides it with 80.
	    if (settings.getConfigBoolean("COUNT_RESTRICTION")) {
		pageTable.setCountLimit(settings.getConfigInt("COUNT_RESTRICTION_LIMIT"));
	    }
	    if (limitCount) {
		pageTable.setCountLimit(80);
	    }
	    // The unit system comes from the grid just read. The Aligner then runs over the complete
	    // document before listeners hear of the new table and sync data.
	    parseUnits();
	    Aligner redoPages = new Aligner(this);
	    redoPages.apply();
	    notifyTableChanged(pageTable);
	    notifySyncChanged(syncState);
	    setFileName(p);
	    // Cleared last because setPageCount and the other steps above set it.
	    dirty = false;
	} catch (IOException e) {
	    if (s != null) {
		try {
		    s.close();
		} catch (IOException ce) {
		}
	    }
	    notifyLoadFailed();
	    throw e;
	}
    }

    /**
     * A linear search keeps messages free of duplicates, so a tag found in many sections is
     * reported once.
     */
    private void addMessageOnce(String m) {
	for (Iterator it = messages.iterator(); it.hasNext();) {
	    String s = (String) it.next();
	    if (s.equals(m)) {
		return;
	    }
	}
	messages.add(m);
    }

    // Unknown sections are remembered by tag and skipped.
    private void skipSection(String tag, DataInputStream s) throws IOException {
	addMessageOnce(tag);
	// An unknown section must carry a four-byte length right after its tag, as writeSettings,
	// writePreferences and writeFormatPrefs do; exactly that many bytes are skipped.
	s.skipBytes(s.readInt());
    }

    public boolean hasMessages() {
	return !messages.isEmpty();
    }

    /**
     * Joins the tags with ", ", as in "ABCD, WXYZ", and returns "" when none were recorded.
     */
    public String joinMessages() {
	if (messages.isEmpty()) {
	    return "";
	}
	StringBuffer result = new StringBuffer();
	for (Iterator i = messages.iterator(); i.hasNext();) {
	    String m = (String) i.next();
	    if (result.length() > 0) {
		result.append(", ");
	    }
	    result.append(m);
	}
	return result.toString();
    }

    /**
     * The major number from the last header read, or 7 if none has been read.
     */
    public int getFileMajorVersion() {
	return majorVersion;
    }

    /**
     * Writes the current format: header, settings, preferences and format preferences, then each
     * part's section, then "END.". The progress monitor must not be null and is moved to steps 1,
     * 2 and 3 of a maximum of 4. The letters a to s printed on standard output show how far
     * writing got; on failure the stack trace is printed and the exception rethrown, with dirty
     * left as it was.
     */
    public void save(DataOutputStream s, int fileVersion, ProgressMonitor pMonitor) throws IOException {
	try {
	    System.out.print("...Saving file with Version 7 file format (");
	    pMonitor.setMaximum(4);
	    System.out.print("a");
	    writeHeader(s, fileVersion);
	    pMonitor.setProgress(1);
	    System.out.print("b");
	    writeSettings(s);
	    System.out.print("c");
	    writePreferences(s);
	    System.out.print("d");
	    writeFormatPrefs(s);
	    System.out.print("e");
	    coverage.write(s);
	    System.out.print("f");
	    grid.writeGridRaw(s);
	    System.out.print("g");
	    castList.write(s);
	    System.out.print("h");
	    colors.write(s);
	    System.out.print("i");
	    imageLibrary.writeTo(s);
	    System.out.print("j");
	    pageTable.writeRecords(s);
	    System.out.print("k");
	    pages.writeLinks(s);
	    pMonitor.setProgress(2);
	    System.out.print("l");
	    viewSettings.writeWithMagic(s);
	    System.out.print("m");
	    textures.writeTo(s);
	    System.out.print("n");
	    syncState.writeSync(s);
	    System.out.print("o");
	    symbolMap.write(s);
	    System.out.print("p");
	    rules.write(s);
	    System.out.print("q");
	    favorites.writeTagged("FAV1", s);
	    System.out.print("r");
	    s.writeBytes("END.");
	    System.out.println("s)");
	    pMonitor.setProgress(3);
	    // Only a complete write clears the dirty flag.
	    dirty = false;
	} catch (IOException e) {
	    System.out.println(")");
	    e.printStackTrace();
	    throw e;
	}
    }

    /**
     * Same order as the current format, but page data goes through writeMeta, and the view
     * settings, texture and rule sections are left out.
     */
    public void saveVersion6(DataOutputStream s, int fileVersion, ProgressMonitor pMonitor) throws IOException {
	System.out.println("...Saving file with Version 6 file format");
	pMonitor.setMaximum(4);
	writeHeader(s, fileVersion);
	pMonitor.setProgress(1);
	writeSettings(s);
	writePreferences(s);
	writeFormatPrefs(s);
	coverage.write(s);
	grid.writeGridRaw(s);
	castList.write(s);
	colors.write(s);
	imageLibrary.writeTo(s);
	pageTable.writeRecords(s);
	pages.writeMeta(s);
	pMonitor.setProgress(2);
	syncState.writeSync(s);
	symbolMap.write(s);
	favorites.writeTagged("FAV1", s);
	s.writeBytes("END.");
	pMonitor.setProgress(3);
	dirty = false;
    }

    /**
     * The version 5 layout uses the normalized grid, three cast writers in sequence, the V5 page
     * table records and the page transforms, and adds a FACE section built from this document.
     */
    public void saveVersion5(DataOutputStream s, int fileVersion, ProgressMonitor pMonitor) throws IOException {
	System.out.println("...Saving file with Version 5 file format");
	pMonitor.setMaximum(4);
	writeHeader(s, fileVersion);
	pMonitor.setProgress(1);
	writeSettings(s);
	writePreferences(s);
	writeFormatPrefs(s);
	coverage.write(s);
	grid.writeGridNormalized(s);
	castList.writeLegacy(s);
	castList.writeExtra(s);
	castList.writeInto(s);
	colors.write(s);
	imageLibrary.writeTo(s);
	pageTable.writeRecordsV5(s);
	pages.writeTransforms(s);
	pMonitor.setProgress(2);
	syncState.writeSync(s);
	new Face(this).write(s);
	s.writeBytes("END.");
	pMonitor.setProgress(3);
	dirty = false;
    }

    /**
     * The version 4 layout uses the old header, whose minor version is always 0, plus the V4 page
     * table records, the page constraints and a FACE section.
     */
    public void saveVersion4(DataOutputStream s, int fileVersion, ProgressMonitor pMonitor) throws IOException {
	System.out.println("...Saving file with Version 4 file format");
	pMonitor.setMaximum(4);
	writeHeaderOld(s, fileVersion);
	pMonitor.setProgress(1);
	writeSettings(s);
	writePreferences(s);
	writeFormatPrefs(s);
	coverage.write(s);
	grid.writeGrid(s);
	castList.writeLegacy(s);
	castList.writeExtra(s);
	colors.write(s);
	imageLibrary.writeTo(s);
	pageTable.writeRecordsV4(s);
	pageTable.writeRecordsV4Extra(s);
	pages.writeConstraints(s);
	pMonitor.setProgress(2);
	syncState.writeSync(s);
	new Face(this).write(s);
	s.writeBytes("END.");
	pMonitor.setProgress(3);
	dirty = false;
    }

    /**
     * Counts the bytes writeShortString emits: a two-byte length and two bytes per char. Null
     * counts as 2 because a zero length is still written, and "abc" gives 2 + 6 = 8.
     */
    public int stringByteSize(String s) {
	int result;
	if (s == null) {
	    result = 2;
	} else {
	    result = s.length() * 2 + 2;
	}
	return result;
    }

    /**
     * Reads a one-byte unsigned length from 0 to 255, then that many two-byte chars. A length of 0
     * yields null, so an empty string written by writeByteString reads back as null.
     */
    public String readByteString(DataInputStream s) throws IOException {
	int n = s.readUnsignedByte();
	if (n == 0) {
	    return null;
	}
	StringBuffer result = new StringBuffer(n);
	for (int i = 0; i < n; i++) {
	    result.append(s.readChar());
	}
	return result.toString();
    }

    void writeByteString(DataOutputStream s, String data) throws IOException {
	if (data != null) {
	    // Strings longer than 255 chars are cut to their first 255 so the length fits in one byte;
	    // a 300-char string writes 1 + 510 bytes.
	    int len = Math.min(255, data.length());
	    s.writeByte(len);
	    for (int i = 0; i < len; i++) {
		s.writeChar(data.charAt(i));
	    }
	} else {
	    s.writeByte(0);
	}
    }

    /**
     * Same layout with a signed two-byte length. Zero returns null, so "" and null both read back
     * as null.
     */
    public String readShortString(DataInputStream s) throws IOException {
	short n = s.readShort();
	if (n == 0) {
	    return null;
	}
	StringBuffer result = new StringBuffer((int) n);
	for (int i = 0; i < n; i++) {
	    result.append(s.readChar());
	}
	return result.toString();
    }

    void writeShortString(DataOutputStream s, String data) throws IOException {
	if (data != null) {
	    int len = data.length();
	    // The length is narrowed to a short, so strings of up to 32767 chars match what
	    // readShortString expects.
	    s.writeShort(new Integer(len).shortValue());
	    for (int i = 0; i < len; i++) {
		s.writeChar(data.charAt(i));
	    }
	} else {
	    s.writeShort((short) 0);
	}
    }

    /**
     * Synchronized on the document; passes the current file name and the frame to the image
     * library.
     */
    public synchronized void showPreview(Frame f) {
	imageLibrary.loadImages(fileName, f);
    }

    /**
     * Reads four bytes and decodes them with the platform's default charset. At end of stream
     * readNBytes stops early, and the unread bytes stay zero.
     */
    String readTag(DataInputStream s) throws IOException {
	byte[] b = new byte[4];
	s.readNBytes(b, 0, b.length);
	return new String(b);
    }

    /**
     * The header holds the "3DJV" marker, a four-byte size that is read and ignored, the version
     * pair and the three id counters. A wrong marker throws IOException before any header field is
     * stored.
     */
    void readHeader(DataInputStream s, int fileVersion) throws IOException {
	String magic = readTag(s);
	if (!magic.equals("3DJV")) {
	    throw new IOException("If this is a 3D drill file, it has been damaged and cannot be read.");
	}
	s.readInt();
	readVersion(s, fileVersion);
	nextItemId = s.readShort();
	nextRowId = s.readShort();
	nextSymbolId = s.readShort();
	if (this.fileVersion > MAJOR_VERSION) {
	    throw new IOException("This file was created on a new version of Fieldmark Designer.");
	}
    }

    /**
     * The size 10 covers what follows: two version shorts (4 bytes) and three id counters (6
     * bytes).
     */
    void writeHeader(DataOutputStream s, int fileVersion) throws IOException {
	s.writeBytes("3DJV");
	s.writeInt(10);
	writeVersion(s, fileVersion);
	s.writeShort(nextItemId);
	s.writeShort(nextRowId);
	s.writeShort(nextSymbolId);
    }

    /**
     * Identical to writeHeader, except that the minor version is written as 0.
     */
    void writeHeaderOld(DataOutputStream s, int fileVersion) throws IOException {
	s.writeBytes("3DJV");
	s.writeInt(10);
	writeLegacyVersion(s, fileVersion);
	s.writeShort(nextItemId);
	s.writeShort(nextRowId);
	s.writeShort(nextSymbolId);
    }

    /**
     * Rejects a file whose major number is above either the configured DRILL_FILE_MAJOR_VERSION or
     * the caller's limit. A major number below MAJOR_VERSION marks the document as legacy, which
     * isOldFormat reports, so a version 5 file loaded with limit 7 is accepted as legacy.
     */
    void readVersion(DataInputStream s, int fileVersion) throws IOException {
	majorVersion = s.readShort();
	minorVersion = s.readShort();
	this.fileVersion = MAJOR_VERSION;
	unusedVersionField = 0;
	if (majorVersion > settings.getConfigShort("DRILL_FILE_MAJOR_VERSION")) {
	    throw new IOException("This is not a compatible 3D drill file. \nReason: This file was created on a newer version of Fieldmark Designer.");
	} else if (majorVersion > fileVersion) {
	    throw new IOException("This is not a compatible 3D drill file. \nReason: This file was created on a newer version of Fieldmark Designer.");
	}
	legacyFormat = majorVersion < MAJOR_VERSION;
    }

    /**
     * The major number written is the caller's fileVersion, so each save format labels itself; the
     * minor number comes from settings.
     */
    void writeVersion(DataOutputStream s, int fileVersion) throws IOException {
	s.writeShort(fileVersion);
	s.writeShort(settings.getConfigShort("DRILL_FILE_MINOR_VERSION"));
    }

    void writeLegacyVersion(DataOutputStream s, int fileVersion) throws IOException {
	s.writeShort(fileVersion);
	s.writeShort((short) 0);
    }

    /**
     * Counts the bytes writeDesignerCode emits: one length byte plus two per char, so null gives
     * 1.
     */
    int designerCodeSize() {
	if (designerCode == null) {
	    return 1;
	} else {
	    return designerCode.length() * 2 + 1;
	}
    }

    // Designer code characters are stored shifted up by one.
    void readDesignerCode(DataInputStream s) throws IOException {
	// A zero length means the document has no code. One is subtracted from each char read, undoing
	// the offset that writeDesignerCode adds.
	int size = (int) s.readByte();
	if (size == 0) {
	    designerCode = null;
	} else {
	    StringBuffer result = new StringBuffer(size);
	    for (int i = 0; i < size; i++) {
		result.append((char) (s.readChar() - 1));
	    }
	    designerCode = result.toString();
	}
    }

    /**
     * Writes the length as one byte and each char as a two-byte value offset by one, as
     * readDesignerCode expects.
     */
    void writeDesignerCode(DataOutputStream s) throws IOException {
	if (designerCode != null) {
	    int n = designerCode.length();
	    s.writeByte(new Integer(n).byteValue());
	    for (int i = 0; i < n; i++) {
		s.writeChar((byte) designerCode.charAt(i) + 1);
	    }
	} else {
	    s.writeByte(0);
	}
    }

    /**
     * The leading size is read and ignored, and the fields are read in exactly the order
     * writeSettings writes them.
     */
    void readSettings(DataInputStream s) throws IOException {
	s.readInt();
	title = readShortString(s);
	readDesignerCode(s);
	showGrid = s.readBoolean();
	showLabels = s.readBoolean();
	showSymbols = s.readBoolean();
	showTags = s.readBoolean();
	limitCount = s.readBoolean();
	showNotes = s.readBoolean();
    }

    void writeSettings(DataOutputStream s) throws IOException {
	s.writeBytes("PRPT");
	// stringByteSize and designerCodeSize count the bytes written below, and 6 the booleans. For
	// example, title "Show" adds 2 + 4*2 = 10 and code "AB12" adds 1 + 4*2 = 9.
	s.writeInt(6 + stringByteSize(title) + designerCodeSize());
	writeShortString(s, title);
	writeDesignerCode(s);
	s.writeBoolean(showGrid);
	s.writeBoolean(showLabels);
	s.writeBoolean(showSymbols);
	s.writeBoolean(showTags);
	s.writeBoolean(limitCount);
	s.writeBoolean(showNotes);
    }

    /**
     * A document without a designer code matches any code, null included. Otherwise a null code
     * fails, and any other code must equal the stored one exactly.
     */
    public boolean matchesDesignerCode(String code) {
	if (designerCode == null) {
	    return true;
	} else if (code == null) {
	    return false;
	} else if (designerCode.compareTo(code) == 0) {
	    return true;
	} else if (designerCode.equals(code)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Checks are made only in designer-code operating mode: the code must have at least four
     * chars, and its last four must occur somewhere in PRINT_TAG. For example, code "AB1234"
     * passes when PRINT_TAG contains "1234". Outside that mode every document is printable.
     */
    public boolean isPrintable() {
	if (settings.getConfigBoolean("DESIGNER_CD_OPERATING_MODE")) {
	    if (designerCode == null) {
		return false;
	    }
	    if (designerCode.length() < 4) {
		return false;
	    }
	    String subCode = designerCode.substring(designerCode.length() - 4);
	    int where = settings.getConfigString("PRINT_TAG").indexOf(subCode);
	    if (where == -1) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Adds a separator only when dir does not already end with one, so "Drills/" and "Drills" both
     * give "Drills/name" on Unix-like systems. dir must not be null.
     */
    public static String joinPath(String dir, String name) {
	String result;
	if (dir.endsWith(File.separator)) {
	    result = new StringBuilder().append(dir).append(name).toString();
	} else {
	    result = new StringBuilder().append(dir).append(File.separator).append(name).toString();
	}
	return result;
    }

    /**
     * File.list returns null when the path is not a readable directory, and that case becomes an
     * empty array.
     */
    public static String[] listDirectory(String path) {
	File directory = new File(joinPath(path, "."));
	if (directory.list() == null) {
	    return new String[0];
	} else {
	    return directory.list();
	}
    }

    // Looks for the font among installed families, then as a file in the fonts folder.
    private boolean loadFontByName(String familyName, int style, int size) {
	try {
	    // Installed family names are matched ignoring case, and the installed spelling is used for
	    // the new Font.
	    GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
	    String names[] = ge.getAvailableFontFamilyNames();
	    for (int i = 0; i < names.length; i++) {
		if (names[i].equalsIgnoreCase(familyName)) {
		    symbolFont = new Font(names[i], style, size);
		    return true;
		}
	    }
	    // Next, a file in the fonts folder whose name equals the family name, ignoring case, is
	    // loaded as TrueType and sized with deriveFont.
	    String names2[] = listDirectory(settings.getString("Fonts"));
	    for (int i = 0; i < names2.length; i++) {
		if (names2[i].equalsIgnoreCase(familyName)) {
		    Font loadedFont = Font.createFont(Font.TRUETYPE_FONT, new File(joinPath(settings.getString("Fonts"), names2[i])));
		    symbolFont = loadedFont.deriveFont(style, (float) size);
		    return true;
		}
	    }
	    // Last, the same search runs with the name given a ttf extension by
	    // FileUtil.withExtension.
	    String familyName_ttf = FileUtil.withExtension(familyName, "ttf");
	    names2 = listDirectory(settings.getString("Fonts"));
	    for (int i = 0; i < names2.length; i++) {
		if (names2[i].equalsIgnoreCase(familyName_ttf)) {
		    Font loadedFont = Font.createFont(Font.TRUETYPE_FONT, new File(joinPath(settings.getString("Fonts"), names2[i])));
		    symbolFont = loadedFont.deriveFont(style, (float) size);
		    return true;
		}
	    }
	} catch (Exception e) {
	}
	// Reached when no search matched or a step threw; symbolFont is then unchanged, because it is
	// assigned only just before each true return.
	return false;
    }

    /**
     * Tries the stored family name first, and for the two special names set in settings falls back
     * to the viewer font name. If nothing loads, symbolFont is built from the plain family name,
     * which AWT maps to its default font when that family is not installed.
     */
    private void applyFont(String familyName, int style, int size) {
	if (loadFontByName(familyName, style, size)) {
	    return;
	}
	if (familyName.equalsIgnoreCase(settings.getConfigString("SPECIAL_3D_FONTNAME"))) {
	    if (loadFontByName(settings.getConfigString("SPECIAL_3D_VIEWER_FONTNAME"), style, size)) {
		return;
	    }
	}
	if (familyName.equalsIgnoreCase(settings.getConfigString("PYWARE_3D_FONTNAME"))) {
	    if (loadFontByName(settings.getConfigString("SPECIAL_3D_VIEWER_FONTNAME"), style, size)) {
		return;
	    }
	}
	symbolFont = new Font(familyName, style, size);
    }

    /**
     * Reads the PREF section written by writePreferences. Font names and the title use one byte
     * per char, so only chars up to 255 survive. The symbol font goes through applyFont, while the
     * label font is built directly, with bold kept as a separate flag.
     */
    void readPreferences(DataInputStream s) throws IOException {
	s.readInt();
	String symbolFont_name;
	int count = s.readUnsignedByte();
	StringBuffer result = new StringBuffer(count);
	for (int i = 0; i < count; i++) {
	    result.append((char) s.readUnsignedByte());
	}
	symbolFont_name = result.toString();
	int symbolFont_style = s.readInt();
	int symbolFont_size = s.readInt();
	applyFont(symbolFont_name, symbolFont_style, symbolFont_size);
	String labelFont_name;
	int count2 = s.readUnsignedByte();
	StringBuffer result2 = new StringBuffer(count2);
	for (int i = 0; i < count2; i++) {
	    result2.append((char) s.readUnsignedByte());
	}
	labelFont_name = result2.toString();
	short labelFont_boldNum = s.readShort();
	short labelFont_styleNum = s.readShort();
	boldLabel = labelFont_boldNum != 0;
	int labelFont_size = s.readInt();
	labelFont = new Font(labelFont_name, labelFont_styleNum, labelFont_size);
	interval = s.readFloat();
	documentTitle = null;
	// The title length is a signed byte, which writePreferences keeps at 126 or less.
	byte len = s.readByte();
	StringBuffer t = new StringBuffer(len);
	for (int i = 0; i < len; i++) {
	    t.append((char) s.readUnsignedByte());
	}
	documentTitle = t.toString();
    }

    void writePreferences(DataOutputStream s) throws IOException {
	s.writeBytes("PREF");
	// The declared size comes from preferencesSize and must equal the bytes written below.
	s.writeInt(preferencesSize());
	String symbolFontName = symbolFont.getName();
	s.writeByte(symbolFontName.length());
	for (int i = 0; i < symbolFontName.length(); i++) {
	    s.writeByte((byte) symbolFontName.charAt(i));
	}
	s.writeInt(symbolFont.getStyle());
	s.writeInt(symbolFont.getSize());
	String labelFontName = labelFont.getName();
	s.writeByte(labelFontName.length());
	for (int i = 0; i < labelFontName.length(); i++) {
	    s.writeByte((byte) labelFontName.charAt(i));
	}
	if (boldLabel) {
	    s.writeShort((short) 1);
	} else {
	    s.writeShort((short) 0);
	}
	s.writeShort((short) labelFont.getStyle());
	s.writeInt(labelFont.getSize());
	s.writeFloat(interval);
	String s1 = getTitle();
	// Capped at 126 so that the length byte stays positive for readPreferences.
	int len = Math.min(s1.length(), 126);
	s.writeByte(len);
	for (int i = 0; i < len; i++) {
	    s.writeByte((byte) s1.charAt(i));
	}
    }

    /**
     * Counts the PREF body: 4 for the interval float; each font name plus 9 (a length byte, then
     * two ints for the symbol font, or two shorts and an int for the label font); and the title
     * plus its length byte. With "SansSerif" for both fonts and the title "Untitled" this gives 4
     * + 9 + 9 + 9 + 9 + 8 + 1 = 49.
     */
    public int preferencesSize() {
	return 4 + symbolFont.getName().length() + 9 + labelFont.getName().length() + 9 + getTitle().length() + 1;
    }

    /**
     * A null or empty title, or "untitled" in any case, counts as untitled.
     */
    public boolean isUntitled() {
	if (documentTitle == null) {
	    return true;
	} else if (documentTitle.equalsIgnoreCase("untitled")) {
	    return true;
	} else if (documentTitle.length() == 0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Falls back to the file's display name when the document is untitled but has a file name, and
     * to "Untitled" when it has neither.
     */
    public String getTitle() {
	String result;
	if (isUntitled()) {
	    if (!hasTitle()) {
		result = "Untitled";
	    } else {
		result = FileUtil.getDisplayName(getFileName());
	    }
	} else {
	    result = documentTitle;
	}
	return result;
    }

    /**
     * With a production set, its code is appended, giving for example "Show   (Production:  P1)".
     */
    public String getDisplayName() {
	if (production == null) {
	    return getTitle();
	}
	return new StringBuilder().append(getTitle()).append("   (Production:  ").append(production.getCode()).append(")").toString();
    }

    public void setTitle(String t) {
	documentTitle = t;
    }

    /**
     * The comment is the title field from the PRPT section, which is separate from the document
     * title; null becomes "".
     */
    public String getComment() {
	if (title == null) {
	    return "";
	}
	return title;
    }

    /**
     * Returns the current font unchanged when the size equals its integer point size; otherwise
     * returns a copy with the same style at the new size.
     */
    public Font deriveSymbolFont(float size) {
	if (size == symbolFont.getSize()) {
	    return symbolFont;
	}
	return symbolFont.deriveFont(symbolFont.getStyle(), size);
    }

    public Font deriveLabelFont(float size) {
	if (size == labelFont.getSize()) {
	    return labelFont;
	}
	return labelFont.deriveFont(labelFont.getStyle(), size);
    }

    /**
     * Scales from the integer point size, so a factor of 1.5 on a 12-point symbol font asks for
     * 18.
     */
    public Font scaledSymbolFont(float factor) {
	return deriveSymbolFont(symbolFont.getSize() * factor);
    }

    /**
     * A factor of 0.5 on a 7-point label font asks for 3.5.
     */
    public Font scaledLabelFont(float factor) {
	return deriveLabelFont(labelFont.getSize() * factor);
    }

    // Older files may end this section early; the declared size tells how much is present.
    void readFormatPrefs(DataInputStream s) throws IOException {
	// Each check compares the declared size with the bytes the next field needs. Size 8 from
	// writeFormatPrefs reads all four fields and skips nothing; size 2 stops after the tempo, size
	// 3 after the label position, and size 7 before the texture flag.
	int totalSize;
	totalSize = s.readInt();
	fixedTempo = s.readShort();
	if (totalSize - 3 < 0) {
	    return;
	}
	labelPosition = s.readByte();
	if (totalSize - 7 < 0) {
	    return;
	}
	maxStrideInches = s.readFloat();
	totalSize -= 8;
	if (totalSize < 0) {
	    return;
	}
	showTextures = s.readBoolean();
	// Bytes beyond the eight known ones are skipped, so a declared size of 10 skips 2.
	s.skipBytes(totalSize);
    }

    void writeFormatPrefs(DataOutputStream s) throws IOException {
	s.writeBytes("PRF2");
	// 8 counts the short, the byte, the float and the boolean that follow.
	s.writeInt(8);
	s.writeShort(fixedTempo);
	s.writeByte(labelPosition);
	s.writeFloat(maxStrideInches);
	s.writeBoolean(showTextures);
    }

    public ChainList getPages() {
	return pages;
    }

    public int getPageCount() {
	return pages.size();
    }

    /**
     * Grows the chain with new empty pages, or drops pages from the end, until the count matches.
     * It marks the document dirty and fires the count event even when the count is unchanged.
     */
    public void setPageCount(int count) {
	if (count > pages.size()) {
	    while (pages.size() < count) {
		pages.addElement(new Page(this));
	    }
	} else if (count < pages.size()) {
	    while (pages.size() > count) {
		pages.removeElement(pages.lastElement());
	    }
	}
	dirty = true;
	notifyCountChanged();
    }

    public void addItem(GridView j) {
	pages.solve(j);
    }

    public void addItemAt(GridView j, int pageX, int performerX) {
	pages.solveRange(j, pageX, performerX);
    }

    public void addItemToPage(JointList levels, GridView j, int pageX, int performerX) {
	pages.applyMotion(levels, j, pageX, performerX);
    }

    public int getTryCount() {
	return tryCount;
    }

    /**
     * Folds each page into its predecessor, working from the end. With 4 pages: 3 into 2, then 2
     * into 1, then 1 into 0. It stops at the first page that does not match; fewer than 3 pages
     * does nothing.
     */
    public void mergeAdjacentPages() {
	int n = getPageCount();
	if (n < 3) {
	    return;
	}
	int i = n - 1;
	Page later = getPage(i);
	for (i = n - 2; i >= 0; i--) {
	    Page earlier = getPage(i);
	    if (!earlier.matchesWith(later, true)) {
		return;
	    }
	    // Only the later page's links are cleared, and listeners hear its index before the loop
	    // moves one page back.
	    later.clearLinks();
	    notifyPageChanged(i + 1);
	    later = earlier;
	}
    }

    /**
     * Gives kind 1 to each performer on pageX whose equivalent on the neighbouring page is missing
     * or is type C. The neighbour is the previous page for DIR_BACKWARD and the next page
     * otherwise. Returns true if any performer was marked; a null page, DIR_NONE or a missing
     * neighbour returns false.
     */
    public boolean linkPages(int pageX, int linkDirection) {
	boolean changed;
	Page page = getPage(pageX);
	if (((page == null) | (linkDirection == DIR_NONE))) {
	    return false;
	}
	changed = false;
	Page neighbour;
	if (linkDirection == DIR_BACKWARD) {
	    neighbour = getPage(pageX - 1);
	} else {
	    neighbour = getPage(pageX + 1);
	}
	int count = page.size();
	if (neighbour != null) {
	    for (int k = 0; k < count; k++) {
		Performer item = page.jointAt(k);
		Performer match = neighbour.findEquivalent(item);
		if (match == null) {
		    item.setKind((byte) 1);
		    changed = true;
		} else if (match.isTypeC()) {
		    item.setKind((byte) 1);
		    changed = true;
		}
	    }
	}
	return changed;
    }

    /**
     * Prints each page's performer ids with a letter for each type they match: P for type B, M for
     * type A and T for type C, as in "Pg:0 5:M 6:".
     */
    public void dumpStructure(String msg) {
	System.out.println(msg);
	for (int i = 0; i < getPageCount(); i++) {
	    Page page = getPage(i);
	    System.out.print(new StringBuilder().append("Pg:").append(i).append(" ").toString());
	    for (int k = 0; k < page.size(); k++) {
		Performer item = page.jointAt(k);
		System.out.print(new StringBuilder().append(item.getPerformerId()).append(":").toString());
		if (item.isTypeB()) {
		    System.out.print("P ");
		}
		if (item.isTypeA()) {
		    System.out.print("M ");
		}
		if (item.isTypeC()) {
		    System.out.print("T ");
		}
	    }
	    System.out.println();
	}
    }

    /**
     * Carries the type A performers of pageX to each page in one direction, until getPage returns
     * null; a locked document is left untouched.
     */
    public void duplicatePageItems(int pageX, int linkDirection) {
	if (locked) {
	    return;
	}
	Vector newItems = new Vector();
	Page page = getPage(pageX);
	int count = page.size();
	int step = 1;
	if (linkDirection == DIR_BACKWARD) {
	    step = -1;
	}
	int targetX = pageX + step;
	Page target;
	for (target = getPage(targetX); target != null; target = getPage(targetX)) {
	    // For each target page: a missing equivalent is queued as a kind 3 copy with no
	    // performance; a type B equivalent turns the source item to kind 2; any other equivalent
	    // is overwritten from the source, set to kind 3 and has its extra flag cleared.
	    newItems.removeAllElements();
	    for (int k = 0; k < count; k++) {
		Performer item = page.jointAt(k);
		if (item.isTypeA()) {
		    Performer match = target.findEquivalent(item);
		    if (match == null) {
			Performer copy = new Performer(item);
			copy.setKind((byte) 3);
			copy.replacePerformance(null);
			newItems.addElement(copy);
		    } else {
			if (match.isTypeB()) {
			    item.setKind((byte) 2);
			} else {
			    match.copyFrom(item, true);
			    match.setKind((byte) 3);
			    match.setExtraFlag(false);
			}
		    }
		}
	    }
	    // Queued copies are added only after the scan, so findEquivalent sees each target as it
	    // was before this pass. Each queued copy is copied once more before it is added.
	    for (int k = 0; k < newItems.size(); k++) {
		Performer pending = (Performer) newItems.elementAt(k);
		Performer copy = new Performer(pending);
		copy.setKind((byte) 3);
		target.addJoint(copy);
	    }
	    targetX += step;
	}
	// Once every target is done, the source page's type A performers become kind 2.
	for (int k = 0; k < count; k++) {
	    if (page.jointAt(k).isTypeA()) {
		page.jointAt(k).setKind((byte) 2);
	    }
	}
    }

    /**
     * Sets the item id counter to the highest maxLevel over all pages, or 0 when there are none,
     * and marks the document dirty when that changes the counter.
     */
    public short computeMaxLevel() {
	short result = 0;
	for (int i = 0; i < pages.size(); i++) {
	    int level = getPage(i).maxLevel();
	    if (level > result) {
		result = (short) level;
	    }
	}
	if (nextItemId != result) {
	    dirty = true;
	}
	nextItemId = result;
	return nextItemId;
    }

    public Page getPage(int i) {
	return pages.getChain(i);
    }

    public int getPageSize(int pageX) {
	return pages.getChain(pageX).size();
    }

    /**
     * Stores p at pageX through setChain and marks the document dirty, without an event.
     */
    public void insertPageItem(Page p, int pageX) {
	pages.setChain(p, pageX);
	dirty = true;
    }

    /**
     * Inserts p, then raises linkCount by one on each page-table link from the new last index down
     * to pageX. With 5 pages and pageX 2, the count becomes 6 and links 5, 4, 3 and 2 are raised.
     */
    public void insertPageAt(int pageX, Page p) {
	pages.insertElementAt(p, pageX);
	for (int i = getPageCount() - 1; i >= pageX; i--) {
	    PageLink link = pageTable.linkAt(i);
	    if (link != null) {
		link.linkCount++;
	    }
	}
	dirty = true;
	notifyCountChanged();
	notifyTableChanged(pageTable);
    }

    /**
     * The link at pageX is removed before later links, up to the old last page, have linkCount
     * lowered by one.
     */
    public void removePage(int pageX) {
	pages.removeElementAt(pageX);
	pageTable.removeLinkAt(pageX);
	// For example, removing page 2 of 5 leaves 4 pages, so links 3 and 4 are lowered.
	for (int i = pageX + 1; i <= getPageCount(); i++) {
	    PageLink j = pageTable.linkAt(i);
	    if (j != null) {
		j.linkCount--;
	    }
	}
	dirty = true;
	notifyCountChanged();
	notifyTableChanged(pageTable);
    }

    public void clearPageStates() {
	int n = getPageCount();
	for (int i = 0; i < n; i++) {
	    getPage(i).commitAll();
	}
    }

    public Performer findItem(short performerId, int pageX) {
	return getPage(pageX).findById(performerId);
    }

    public Performer getItem(int pageX, int performerX) {
	return getItemAt(getPage(pageX), performerX);
    }

    /**
     * A null page gives null, so getItem copes with getPage returning null.
     */
    public Performer getItemAt(Page p, int performerX) {
	if (p == null) {
	    return null;
	}
	return p.jointAt(performerX);
    }

    /**
     * Does nothing when the page does not exist. Otherwise the page takes the change, the document
     * becomes dirty and listeners receive the page index.
     */
    public void updateItem(int pageX, JointList levels) {
	Page j = getPage(pageX);
	if (j == null) {
	    return;
	}
	j.updateWith(levels);
	dirty = true;
	notifyPageChanged(pageX);
    }

    /**
     * Like updateItem, but no event is sent.
     */
    public void applyToPage(int pageX, JointList levels) {
	Page j = getPage(pageX);
	if (j == null) {
	    return;
	}
	j.applyTo(levels);
	dirty = true;
    }

    /**
     * Fires a page event for each page whose isInvalid is true, then one structure event if there
     * was at least one.
     */
    public void removeInvalidPages() {
	boolean removedItems = false;
	for (int pageX = 0; pageX < getPageCount(); pageX++) {
	    if (!getPage(pageX).isInvalid()) {
		continue;
	    } else {
		removedItems = true;
		notifyPageChanged(pageX);
	    }
	}
	if (removedItems) {
	    notifyStructureChanged();
	}
    }

    /**
     * Sorts each page's performers by id and fires one event per page.
     */
    public void reflowPages() {
	for (int pageX = 0; pageX < getPageCount(); pageX++) {
	    getPage(pageX).sortById();
	    notifyPageChanged(pageX);
	}
    }

    /**
     * Deselects everything on every page and fires one event per page.
     */
    public void resetAllPageStates() {
	dirty = true;
	for (int pageX = 0; pageX < getPageCount(); pageX++) {
	    getPage(pageX).setAllSelected(false);
	    notifyPageChanged(pageX);
	}
    }

    public boolean anyPageFlagged() {
	for (Iterator ipages = pages.iterator(); ipages.hasNext();) {
	    Page j = (Page) ipages.next();
	    if (j.isFlagged()) {
		return true;
	    }
	}
	return false;
    }

    public void applyToAll(JointList levels) {
	for (int pageX = 0; pageX < getPageCount(); pageX++) {
	    getPage(pageX).applyChange(levels);
	    notifyPageChanged(pageX);
	}
    }

    /**
     * Passing -1 clears the selection. Listeners get a page event and a selection event only when
     * the stored id actually changes.
     */
    public void setSelectedPerformerId(short performerId, int pageX) {
	if (performerId == -1) {
	    if (selectedPerformerId != -1) {
		selectedPerformerId = -1;
		notifyPageChanged(pageX);
		notifySelectionChanged();
	    }
	} else if (performerId != selectedPerformerId) {
	    selectedPerformerId = performerId;
	    notifyPageChanged(pageX);
	    notifySelectionChanged();
	}
    }

    /**
     * Nothing counts as selected while the id is -1, so a performer whose own id is -1 is never
     * reported as selected.
     */
    public boolean isSelected(Performer x) {
	if (selectedPerformerId == -1) {
	    return false;
	}
	return x.getPerformerId() == selectedPerformerId;
    }

    public short getSelectedPerformerId() {
	return selectedPerformerId;
    }

    public boolean hasSelection() {
	if (selectedPerformerId != -1) {
	    return true;
	}
	return false;
    }

    public Annotations getPageSettings(int pageX) {
	Page j = getPage(pageX);
	if (j != null) {
	    return j.getAnnotations();
	}
	return null;
    }

    /**
     * An empty set returns false at once. Any non-empty set returns true whether or not addItems
     * reported a change, and the update event fires only when it did.
     */
    public boolean addToPageIfAny(int pageX, ItemSet levels, boolean multiPage) {
	if (levels.size() == 0) {
	    return false;
	}
	if (getPage(pageX).getAnnotations().addItems(levels, multiPage)) {
	    notifyPageUpdated(pageX);
	}
	return true;
    }

    /**
     * An empty set is ignored; otherwise the page at pageX must exist.
     */
    public void addToPageList(int pageX, ItemSet levels) {
	if (levels.size() == 0) {
	    return;
	}
	getPage(pageX).getAnnotations().addItems(levels);
	notifyPageUpdated(pageX);
    }

    public Image getImage(int imageId) {
	return imageLibrary.getImage(imageId);
    }

    public int loadImage(String o, Frame mypFrame) {
	return imageLibrary.addImage(o, mypFrame);
    }

    public ImageLibrary getImageLibrary() {
	return imageLibrary;
    }

    public LabelPainter getLabels() {
	return castList;
    }

    public Marker2 getCast(short j) {
	return castList.findById(j);
    }

    /**
     * An empty list is ignored; otherwise its entries are added to the existing cast list instead
     * of replacing it.
     */
    public void setCastList(LabelPainter j) {
	if (j.size() == 0) {
	    return;
	}
	castList.addAll(j);
	dirty = true;
	notifyItemsChanged();
    }

    /**
     * Marks dirty and notifies listeners only when the cast list reports that it needs a rebuild.
     */
    public void rebuildCast() {
	if (!castList.needsRebuild()) {
	    return;
	}
	dirty = true;
	notifyItemsChanged();
    }

    // Drops cast entries that no page refers to.
    public void pruneCast() {
	castList.clearFlags();
	// Every label starts hidden, and each one whose id appears on any page is then marked visible.
	for (int i = 0; i < castList.size(); i++) {
	    castList.getLabel(i).visible = false;
	}
	for (int pageX = 0; pageX < getPageCount(); pageX++) {
	    Page j = getPage(pageX);
	    for (int levelX = 0; levelX < j.size(); levelX++) {
		Performer item = j.jointAt(levelX);
		Marker2 cast = castList.findById(item.getPerformerId());
		if (cast != null) {
		    cast.visible = true;
		}
	    }
	}
	boolean modified = false;
	// Removal runs from the end, so the indices still to be visited stay valid.
	for (int i = castList.size() - 1; i >= 0; i--) {
	    Marker2 j = castList.getLabel(i);
	    if (!j.visible) {
		modified = true;
		castList.removeElementAt(i);
	    }
	}
	if (modified) {
	    notifyItemsChanged();
	}
    }

    /**
     * Takes the symbol from the first page that has the performer, and returns '?' when no page
     * does.
     */
    public char getSymbolForItem(int performerId) {
	char result = '?';
	for (int pageX = 0; pageX < getPageCount(); pageX++) {
	    Page j = getPage(pageX);
	    Performer item = j.findById(performerId);
	    if (item != null) {
		result = item.symbol;
		break;
	    }
	}
	return result;
    }

    public void applyCastToDocument() {
	getLabels().applyTo(this);
    }

    public Timeline getSync() {
	return syncState;
    }

    public String getCoverName(int channelX) {
	return coverage.nameAt(channelX);
    }

    public void setCoverName(String o, int channelX) {
	coverage.setNameAt(o, channelX);
	dirty = true;
    }

    public PageTable getPageTable() {
	return pageTable;
    }

    /**
     * Resets the page table and marks the document dirty, without an event.
     */
    public void rebuildPageTable() {
	pageTable.reset();
	dirty = true;
    }

    /**
     * Page table edits mark the document dirty and send the table event; removeLink does so only
     * when a link was actually removed.
     */
    public void addLink(PageLink j) {
	pageTable.addLink(j);
	markDirtyAndNotify();
    }

    public void clearLink(int pageX) {
	pageTable.setLinkTarget(pageX);
	markDirtyAndNotify();
    }

    public void removeLink(int pageX) {
	PageLink j = pageTable.removeLinkAt(pageX);
	if (j != null) {
	    markDirtyAndNotify();
	}
    }

    public Recorder getPrintJob() {
	return printJob;
    }

    /**
     * Any running job is stopped first, even when Recorder.isAvailableFor then refuses a new one.
     * Creating a job needs a license, because its key is read through getLicense.
     */
    public void startPrint(RecorderFactory rf) {
	if (rf == null) {
	    return;
	}
	stopPrint();
	if (Recorder.isAvailableFor(this)) {
	    printJob = rf.create(getLicense().getKey(), getLabels().getRate());
	    notifyPrintProgress(printJob);
	}
    }

    /**
     * The field is cleared before stop is called, so getPrintJob already returns null while the
     * old job stops.
     */
    public void stopPrint() {
	if (printJob == null) {
	    return;
	}
	Recorder old = printJob;
	printJob = null;
	if (old != null) {
	    old.stop();
	}
    }

    public String getSymbolString(char markerX) {
	return symbolMap.mapChar(markerX);
    }

    public void setRules(RuleMap j) {
	rules = j;
	dirty = true;
	notifyItemsChanged();
    }

    public RuleMap getRules() {
	return rules;
    }

    public RuleMap.Rule getRule(char markerX) {
	return rules.find(markerX);
    }

    public void setSymbolMap(Hashtable j) {
	symbolMap.load(j);
	dirty = true;
	notifyItemsChanged();
    }

    public CharMap getSymbolMap() {
	return symbolMap;
    }

    /**
     * Fills in pace style 1, face angle 0 and equipment type 1 where the pose has none;
     * getViewSettings and setViewSettings both apply it, so the pose they return or store has
     * those values set.
     */
    private void ensureViewDefaults() {
	if (!viewSettings.hasPaceStyle()) {
	    viewSettings.setPaceStyle(1);
	}
	if (!viewSettings.hasFaceAngle()) {
	    viewSettings.setFaceAngle(0.0f);
	}
	if (!viewSettings.hasEquipmentType()) {
	    viewSettings.setEquipmentType(1);
	}
    }

    public PoseState getViewSettings() {
	ensureViewDefaults();
	return viewSettings;
    }

    /**
     * Clears the annotations on every page, then sends one all-items event, which is page 0 with
     * no joint list.
     */
    public void resetItemStates() {
	for (Iterator it = pages.iterator(); it.hasNext();) {
	    Page currentPage = (Page) it.next();
	    currentPage.clearAnnotations();
	}
	notifyAllItemsChanged();
    }

    public void setViewSettings(PoseState j) {
	viewSettings = j;
	ensureViewDefaults();
	dirty = true;
	notifyAllItemsChanged();
    }

    /**
     * An empty texture list is replaced by a new one built from settings before it is returned.
     */
    public TextureList getTextures() {
	if (textures.size() == 0) {
	    textures = new TextureList(settings);
	}
	return textures;
    }

    public void setTextures(TextureList j, boolean showThem) {
	textures = j;
	showTextures = showThem;
	notifyTexturesChanged();
	dirty = true;
    }

    // Gathers the textures of every model type used by performers on any page.
    public TextureList collectTextures() {
	// Body, equipment and hat type ids share one list, so an id used by two kinds is gathered
	// once, and the order is that of first appearance.
	Vector myList = new Vector();
	for (Iterator ipages = pages.iterator(); ipages.hasNext();) {
	    Page page = (Page) ipages.next();
	    for (Iterator i = page.iterator(); i.hasNext();) {
		Performer current = (Performer) i.next();
		// Type C performers and performers without a performance contribute nothing.
		if (current.isTypeC()) {
		    continue;
		}
		if (!current.hasPerformance()) {
		    continue;
		}
		PoseState j = current.getPerformance();
		if (j.hasBodyType()) {
		    short bodyType = j.getBodyType();
		    boolean found = false;
		    for (Iterator ik = myList.iterator(); ik.hasNext();) {
			Short bt = (Short) ik.next();
			if (bt.shortValue() == bodyType) {
			    found = true;
			}
		    }
		    if (found == false) {
			myList.add(new Short(bodyType));
		    }
		}
		if (j.hasEquipmentType()) {
		    short equipmentType = j.getEquipmentType();
		    boolean found = false;
		    for (Iterator ik = myList.iterator(); ik.hasNext();) {
			Short bt = (Short) ik.next();
			if (bt.shortValue() == equipmentType) {
			    found = true;
			}
		    }
		    if (found == false) {
			myList.add(new Short(equipmentType));
		    }
		}
		if (j.hasHatType()) {
		    short hatType = j.getHatType();
		    boolean found = false;
		    for (Iterator ik = myList.iterator(); ik.hasNext();) {
			Short bt = (Short) ik.next();
			if (bt.shortValue() == hatType) {
			    found = true;
			}
		    }
		    if (found == false) {
			myList.add(new Short(hatType));
		    }
		}
	    }
	}
	// Each gathered id is looked up among the document's textures, and a clone of the entry found
	// is added; ids with no entry are dropped. For example, body 1000 and hat 8000 give two clones
	// when both entries exist.
	TextureList result = new TextureList();
	for (Iterator ik = myList.iterator(); ik.hasNext();) {
	    Short bt = (Short) ik.next();
	    TextureEntry et = textures.findByModelId(bt.shortValue());
	    if (et != null) {
		result.add(et.clone());
	    }
	}
	return result;
    }

    /**
     * Starts from the textures in use, fills them from j, adds any of the document's own entries
     * still missing, and installs the result without marking the document dirty.
     */
    public void mergeTextures(TextureList j) {
	TextureList result = collectTextures();
	result.fillFrom(j);
	result.addMissing(textures);
	textures = result;
	notifyTexturesChanged();
    }

    public Color getColor(int colorIndex) {
	return colors.colorAt(colorIndex);
    }

    /**
     * The index is narrowed to a byte, so 200 becomes -56 and -1 stays -1.
     */
    public byte colorToIndex(Color c) {
	return new Integer(colors.indexOf(c)).byteValue();
    }

    private void resetColors() {
	colors.reset();
    }

    /**
     * Each grid line starting with "UNIT" sets unitSystem from its token 1, so the last such line
     * wins; with none, the previous value stays.
     */
    private void parseUnits() {
	for (Iterator it = grid.iterator(); it.hasNext();) {
	    String l = (String) it.next();
	    if (l.startsWith("UNIT")) {
		unitSystem = GridModel.parseIntToken(l, 1);
	    }
	}
    }

    /**
     * pageX -1 selects the document-wide favorites. A page index gives that page's own selections,
     * or null when getPage finds no page.
     */
    public Selections getFavorites(int pageX) {
	Selections result;
	if (pageX == -1) {
	    result = favorites;
	} else {
	    Page j = getPage(pageX);
	    if (j != null) {
		result = j.getSelections();
	    } else {
		result = null;
	    }
	}
	return result;
    }

    /**
     * Nothing changes when f is null, when no selections exist for pageX, or when insert reports
     * it added nothing.
     */
    public void addFavorite(int pageX, PathOptions f) {
	if (f == null) {
	    return;
	}
	Selections faves;
	if (pageX == -1) {
	    faves = favorites;
	} else {
	    faves = getFavorites(pageX);
	}
	if (faves == null) {
	    return;
	}
	if (!faves.insert(f)) {
	    return;
	}
	dirty = true;
	notifyFavoritesChanged();
    }

    /**
     * getFavorites(pageX) must not return null here.
     */
    public void removeFavorite(int pageX, int faveX) {
	getFavorites(pageX).remove(faveX);
	dirty = true;
	notifyFavoritesChanged();
    }

    /**
     * The same instance is ignored. A new grid marks the document dirty, has its unit line read
     * again and notifies listeners.
     */
    public void setGrid(GridModel j) {
	if (grid == j) {
	    return;
	}
	dirty = true;
	grid = j;
	parseUnits();
	notifyGridChanged();
    }

    public GridModel getGrid() {
	return grid;
    }

    public int getUnitSystem() {
	return unitSystem;
    }

    /**
     * 1 is meters and 2 is feet; every other value, 0 included, is yards.
     */
    public String getUnitNameLong() {
	if (unitSystem == 1) {
	    return "meters";
	} else if (unitSystem == 2) {
	    return "feet";
	} else {
	    return "yards";
	}
    }

    public String getUnitNameShort() {
	if (unitSystem == 1) {
	    return "mtr";
	} else if (unitSystem == 2) {
	    return "ft";
	} else {
	    return "yd";
	}
    }

    /**
     * A file name of "untitled", in any case, counts as having no title.
     */
    public boolean hasTitle() {
	if (fileName == null) {
	    return false;
	}
	return !fileName.equalsIgnoreCase("untitled");
    }

    public String getFileName() {
	return fileName;
    }

    public void setFileName(String name) {
	fileName = name;
	notifySettingsChanged();
    }

    /**
     * The counter is raised before it is returned, so from 0 the first id is 1, and the document
     * becomes dirty.
     */
    public short nextItemId() {
	dirty = true;
	return ++nextItemId;
    }

    public short nextRowId() {
	dirty = true;
	return ++nextRowId;
    }

    public short nextSymbolId() {
	dirty = true;
	return ++nextSymbolId;
    }

    public boolean isLocked() {
	return locked;
    }

    /**
     * Both fonts are replaced when either one differs; equal fonts cause no event. symbolFont and
     * labelFont must already be set.
     */
    public void setFonts(Font symbols, Font labels) {
	if (((!symbolFont.equals(symbols) ? true : false)
		| (!labelFont.equals(labels) ? true : false))) {
	    symbolFont = symbols;
	    labelFont = labels;
	    dirty = true;
	    notifyFontsChanged();
	}
    }

    public PropertyStore getSettings() {
	return settings;
    }

    /**
     * Sends both the settings event and the fonts event.
     */
    public void setProduction(Production j) {
	production = j;
	notifySettingsChanged();
	notifyFontsChanged();
    }

    public boolean isOldFormat() {
	return legacyFormat;
    }

    public Production getProduction() {
	return production;
    }

    public boolean hasProduction() {
	if (production != null) {
	    return true;
	}
	return false;
    }

    public void setLicense(DrillLicense j) {
	license = j;
	notifySettingsChanged();
    }

    public DrillLicense getLicense() {
	return license;
    }

    public boolean hasLicense() {
	if (license != null) {
	    return true;
	}
	return false;
    }

    /**
     * Without a license the document is never authorized; otherwise the license checks this
     * document.
     */
    public boolean isAuthorized() {
	if (license == null) {
	    return false;
	}
	return license.verify(this);
    }

    /**
     * Page 0 must exist.
     */
    public boolean isFirstPageEmpty() {
	return getPage(0).getAnnotations().isEmpty();
    }

    public int indexOfPage(Page j) {
	return pages.indexOf(j);
    }

    /**
     * Registration is synchronized, and the notify methods iterate over this same vector.
     */
    public synchronized void addListener(EventAdapter j) {
	listeners.addElement(j);
    }

    public synchronized void removeListener(EventAdapter j) {
	listeners.removeElement(j);
    }

    /**
     * Fired at the start of resetDocument, through onItemOpened.
     */
    public void notifyBeforeReset() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemOpened(pye);
	}
    }

    /**
     * Fired by loadFile before reading, through onItemLoaded.
     */
    public void notifyBeforeLoad() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemLoaded(pye);
	}
    }

    /**
     * Fired at the end of resetDocument, through onItemShown.
     */
    public void notifyOpened() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemShown(pye);
	}
    }

    /**
     * Fired when loadFile fails, through onItemClosed.
     */
    public void notifyLoadFailed() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemClosed(pye);
	}
    }

    /**
     * The event carries the page index and reaches listeners through onItemChanged.
     */
    public void notifyPageChanged(int pageX) {
	Event pye = new Event(this);
	pye.setPageIndex(pageX);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemChanged(pye);
	}
    }

    public void notifyStructureChanged() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemHidden(pye);
	}
    }

    /**
     * The event carries the newly stored selected id, which is -1 after clearing.
     */
    void notifySelectionChanged() {
	Event pye = new Event(this);
	pye.setSelectedPerformerId(selectedPerformerId);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemSelected(pye);
	}
    }

    public void notifyPageUpdated(int pageX) {
	Event pye = new Event(this);
	pye.setPageIndex(pageX);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onRecordChanged(pye);
	}
    }

    /**
     * The event carries the page count, plus a limit of 80 when limitCount is set.
     */
    void notifyCountChanged() {
	Event pye = new Event(this);
	pye.setCount(getPageCount());
	if (limitCount) {
	    pye.setLimit(80);
	}
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemAdded(pye);
	}
    }

    public void notifyGridChanged() {
	Event pye = new Event(this, grid);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemCleared(pye);
	}
    }

    public void notifyTableChanged(PageTable table) {
	Event pye = new Event(this, table);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemMoved(pye);
	}
    }

    public void notifySyncChanged(Timeline j) {
	Event pye = new Event(this, j);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemEnabled(pye);
	}
    }

    public void notifySyncState(Timeline j) {
	Event pye = new Event(this, j);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemDisabled(pye);
	}
    }

    void notifySettingsChanged() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemExported(pye);
	}
    }

    void notifyItemsChanged() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemUnlocked(pye);
	}
    }

    public void notifyFontsChanged() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemImported(pye);
	}
    }

    /**
     * The print notifications send a Record built from the job instead of an Event, through the
     * onItemSaved, onItemOpened, onItemExported, onRecordHidden and onItemAdded callbacks.
     */
    public void notifyPrintStart(Recorder printJob) {
	Record pye = new Record(printJob);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemSaved(pye);
	}
    }

    public void notifyPrintPage(Recorder printJob, String code) {
	Record pye = new Record(printJob, code);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemOpened(pye);
	}
    }

    public void notifyPrintEnd(Recorder printJob) {
	Record pye = new Record(printJob);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemExported(pye);
	}
    }

    public void notifyPrintDone(Recorder printJob) {
	Record pye = new Record(printJob);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onRecordHidden(pye);
	}
    }

    public void notifyPrintProgress(Recorder printJob) {
	Record pye = new Record(printJob);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemAdded(pye);
	}
    }

    public void notifyFavoritesChanged() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemRemoved(pye);
	}
    }

    /**
     * Carries both the page index and the new joint list through onItemUpdated;
     * notifyAllItemsChanged sends page 0 with a null list.
     */
    public void notifyPageItemChanged(int pageX, JointList newValue) {
	Event pye = new Event(this);
	pye.setPageIndex(pageX);
	pye.setJoints(newValue);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemUpdated(pye);
	}
    }

    public void notifyTexturesChanged() {
	Event pye = new Event(this);
	for (Iterator i = listeners.iterator(); i.hasNext();) {
	    EventAdapter l = (EventAdapter) i.next();
	    l.onItemLocked(pye);
	}
    }

    public void notifyAllItemsChanged() {
	notifyPageItemChanged(0, null);
    }

    /**
     * Shared by the page table edits: marks the document dirty and sends the table event.
     */
    public void markDirtyAndNotify() {
	dirty = true;
	notifyTableChanged(pageTable);
    }

    /**
     * Marks the document dirty and sends the favorites event.
     */
    public void notifyFavoritesRefresh() {
	dirty = true;
	notifyFavoritesChanged();
    }
}
