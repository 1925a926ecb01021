/*
 * Holds one marker's id, short label, name, description, symbol and altitude, reads and writes it
 * in two binary layouts, and draws its label for a Performer on a GridView. The full layout
 * (writeFull, the DataInputStream constructor, byteSize) stores every string with a one-byte count
 * plus the altitude. The basic layout (writeBasic, read, fileSize) stores only the id, the label,
 * and the name and description joined by a newline. Each size method has to stay in step with the
 * writer it pairs with. Altitude is kept as whole centimetres: parseAltitude turns feet and inch
 * text into it, and formatAltitude turns it back into feet and inches.
 */
package app.data;

import app.grid.GridView;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Marker2 {

	/**
	 * Centimetres per inch, used in one direction by parseAltitude and in the other by
	 * formatAltitude.
	 */
	private final float INCH_TO_CM = 2.54f;

	private short id = 0;
	private String label = null;
	private String name = null;
	private String description = null;
	/**
	 * Neither binary layout stores it and copyFrom leaves it as it is, so a marker that has just
	 * been read or copied starts at true.
	 */
	public boolean visible = true;
	private String symbol = null;
	/**
	 * Centimetres, as set by parseAltitude; writeFull stores it as a short and the basic layout
	 * leaves it out.
	 */
	private int altitude = 0;
	/**
	 * copyFrom carries it over, but neither binary layout stores it, so a marker that has been
	 * read starts at '?'.
	 */
	public char symbolChar = '?';

	public boolean selected = false;

	// ------------------------------------------------------------------------

	public Marker2() {
	}

	public Marker2( short id ) {
		this.id = id;
	}

	public Marker2( short id, String label, String name ) {
		this.id = id;
		this.label = label;
		this.name = name;
	}

	/**
	 * Starts from the field defaults, so a null item gives a marker with id 0 and all strings
	 * null, because copyFrom returns early.
	 */
	public Marker2( Marker2 item ) {
		copyFrom( item );
	}

	/**
	 * Reads the writeFull layout, so the field order must match it. Each string is a one-byte
	 * count, then one byte per char. A count of zero leaves the field null.
	 */
	public Marker2( DataInputStream is ) throws IOException {
		id = is.readShort();

		// The four strings follow in the order label, name, description, symbol, as writeFull puts
		// them; each char is taken from one unsigned byte, so only char codes 0 to 255 come back
		// as they were written.
		int n = is.readUnsignedByte();
		if ( n > 0 ) {
			StringBuffer sb = new StringBuffer( n );
			for ( int i = 0; i < n; i++ ) {
				sb.append( (char) is.readUnsignedByte() );
			}
			label = sb.toString();
		}

		n = is.readUnsignedByte();
		if ( n > 0 ) {
			StringBuffer sb = new StringBuffer( n );
			for ( int i = 0; i < n; i++ ) {
				sb.append( (char) is.readUnsignedByte() );
			}
			name = sb.toString();
		}

		n = is.readUnsignedByte();
		if ( n > 0 ) {
			StringBuffer sb = new StringBuffer( n );
			for ( int i = 0; i < n; i++ ) {
				sb.append( (char) is.readUnsignedByte() );
			}
			description = sb.toString();
		}

		n = is.readUnsignedByte();
		if ( n > 0 ) {
			StringBuffer sb = new StringBuffer( n );
			for ( int i = 0; i < n; i++ ) {
				sb.append( (char) is.readUnsignedByte() );
			}
			symbol = sb.toString();
		}
		// Read last, to match the final writeShort in writeFull; readShort sign-extends, so stored
		// values run from -32768 to 32767.
		altitude = is.readShort();
	}

	// Compute size of writeFull() data in bytes
	public int byteSize() {
		// Each string costs one count byte plus its length, between the two-byte id and the
		// two-byte altitude. For label "A", name "Gate" and no description or symbol: 2 + (1+1) +
		// (1+4) + 1 + 1 + 2 = 13.
		int n = 0;
		n += 2; // id

		n++; // Label count
		if ( label != null ) n += label.length();

		n++; // Name count
		if ( name != null ) n += name.length();

		n++; // Text count
		if ( description != null ) n += description.length();

		n++; // Symbol count
		if ( symbol != null ) n += symbol.length();

		n += 2; // Altitude
		return n;
	}

	// Write full data - NOTE: byteSize() MUST compute the size correctly
	public void writeFull( DataOutputStream os ) throws IOException {
		os.writeShort( id );

		// A null string is written as a zero count with no bytes, which the reading constructor
		// turns back into null; an empty string also comes back as null.
		int n = 0;
		if ( label != null ) n = label.length();
		os.writeByte( n );
		for ( int i = 0; i < n; i++ ) {
			os.writeByte( (byte) label.charAt( i ) );
		}

		n = 0;
		if ( name != null ) n = name.length();
		os.writeByte( n );
		for ( int i = 0; i < n; i++ ) {
			os.writeByte( (byte) name.charAt( i ) );
		}

		n = 0;
		if ( description != null ) n = description.length();
		os.writeByte( n );
		for ( int i = 0; i < n; i++ ) {
			os.writeByte( (byte) description.charAt( i ) );
		}

		n = 0;
		if ( symbol != null ) n = symbol.length();
		os.writeByte( n );
		for ( int i = 0; i < n; i++ ) {
			os.writeByte( (byte) symbol.charAt( i ) );
		}

		os.writeShort( altitude );
	}

	// -------------------------------------------------------------------------

	private static String afterFirstLine( String s ) {
		// Returns null rather than an empty string when there is no newline, so read leaves the
		// description null for single-line text; "a\n" gives an empty string.
		int i = s.indexOf( '\n' );
		if ( i == -1 ) return null;

		return s.substring( i + 1 );
	}

	private static String firstLine( String s ) {
		int i = s.indexOf( '\n' );
		if ( i == -1 ) return s;

		return s.substring( 0, i );
	}

	/**
	 * A null name gives an empty first line, so a description on its own is written as "\nText"
	 * and read back as an empty name plus that description.
	 */
	private String combinedText() {
		String s = "";
		if ( name != null ) s = name;

		if ( description != null ) s = s + '\n' + description;
		return s;
	}

	// Read the id, the label and the combined name/description text
	public static Marker2 read( DataInputStream in ) throws IOException {
		// Reads the layout written by writeBasic; symbol and altitude are not in it and keep their
		// defaults.
		Marker2 item = new Marker2();
		item.id = in.readShort();

		int n = in.readUnsignedByte();
		if ( n > 0 ) {
			StringBuffer sb = new StringBuffer( n );
			for ( int i = 0; i < n; i++ ) {
				sb.append( (char) in.readUnsignedByte() );
			}
			item.label = sb.toString();
		}

		n = in.readUnsignedByte();
		if ( n > 0 ) {
			StringBuffer sb = new StringBuffer( n );
			for ( int i = 0; i < n; i++ ) {
				sb.append( (char) in.readUnsignedByte() );
			}

			// For "Gate\nNorth side" the name becomes "Gate" and the description "North side"; any
			// later newline stays inside the description.
			String text = sb.toString();
			item.name = firstLine( text );
			item.description = afterFirstLine( text );
		}
		return item;
	}

	// Size in bytes of the data written by writeBasic()
	public int fileSize() {
		// Four is the two-byte id plus the two count bytes; a description adds one more for the
		// newline that combinedText puts before it. Label "A", name "Gate", description "N": 4 + 1
		// + 4 + 2 = 11, the same count writeBasic emits for "Gate\nN".
		int n = 4;
		if ( label != null ) n += label.length();

		if ( name != null ) n += name.length();

		if ( description != null ) n += description.length() + 1;
		return n;
	}

	// Write the id, the label and the combined name/description text
	public void writeBasic( DataOutputStream out ) throws IOException {
		out.writeShort( id );

		int n = 0;
		if ( label != null ) n = label.length();
		out.writeByte( n );
		for ( int i = 0; i < n; i++ ) {
			out.writeByte( (byte) label.charAt( i ) );
		}

		String s = combinedText();
		n = s.length();
		out.writeByte( n );
		for ( int i = 0; i < n; i++ ) {
			out.writeByte( (byte) s.charAt( i ) );
		}
	}

	// ==========================================================================
	// ==========================================================================

	public void copyFrom( Marker2 s ) {
		// A null source returns before anything is cleared, so the target keeps its values.
		if ( s == null ) return;

		id = s.id;
		// Cleared first so that a null in the source clears the target too; the checks below also
		// turn empty source strings into null.
		label = name = description = symbol = null;

		if ( s.label != null ) {
			label = ( s.label.length() == 0 ? null : new String( s.label ) );
		}

		if ( s.name != null ) {
			name = ( s.name.length() == 0 ? null : new String( s.name ) );
		}

		if ( s.description != null ) {
			description = ( s.description.length() == 0 ? null : new String( s.description ) );
		}

		if ( s.symbol != null ) {
			symbol = ( s.symbol.length() == 0 ? null : new String( s.symbol ) );
		}
		altitude = s.altitude;
		symbolChar = s.symbolChar;
	}

	// -------------------------------------------------------------------------
	////////////////////////////////////////////////////////////////////////////

	private String formatHeight( int h ) {
		// Splits whole inches into feet and remaining inches: 70 gives 5'-10".
		return (h / 12) + "'" + "-" + (h % 12) + "\"";
	}

	private float cmToInches( float n ) {
		return n / INCH_TO_CM;
	}

	// -------------------------------------------------------------------------

	public short getId() {
		return id;
	}

	// -------------------------------------------------------------------------

	public String getLabel() {
		return label == null ? "" : label;
	}

	public String getSymbol() {
		return symbol == null ? "" : symbol;
	}

	public void setSymbol( String s ) {
		this.symbol = s;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	// -------------------------------------------------------------------------

	public void setLabel( String s ) {
		label = s;
	}

	public void setName( String s ) {
		name = s;
	}

	public boolean hasLabel() {
		if ( getName().length() > 0 ) return true;
		return false;
	}

	public void setDescription( String s ) {
		description = s;
	}

	// -------------------------------------------------------------------------

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude( int h ) {
		altitude = h;
	}

	public String formatAltitude() {
		// Rounds to whole inches before splitting: altitude 178 is 70.08 inches, rounded to 70 and
		// shown as 5'-10".
		return formatHeight( Math.round( cmToInches( altitude ) ) );
	}

	// -------------------------------------------------------------------------

	private int parseDigits( String s ) {
		// Skips every char that is not 0 to 9 instead of stopping at it, so "5 ft" gives 5 and
		// "1,2" gives 12; text with no digits gives 0.
		int n = 0;
		s = s.trim();
		for ( int i = 0; i < s.length(); i++ ) {
			int digit = (int) s.charAt( i ) - '0';
			if ( digit >= 0 && digit <= 9 ) {
				n = n * 10 + digit;
			}
		}
		return n;
	}

	/**********************
	 * A single value below 7 is
	 * interpreted as feet.
	 * If the text contains a
	 * hyphen "-" then interpret
	 * the text as feet-inches
	 * Otherwise assume its in inches
	 */
	public void parseAltitude( String s ) {
		// Traces: "5" is below 7, so it becomes 60 inches, stored as round(152.4) = 152. "70"
		// stays 70 inches, stored as 178. "5-10" is 5*12+10 = 70, also stored as 178. With more
		// than one hyphen only the first two fields count.
		String[] field = s.split( "-" );

		int inches;
		if ( field.length == 1 ) {
			inches = parseDigits( field[0] );
			// A value of 7 or more is taken as inches, so "6" means 72 inches but "7" means 7
			// inches.
			if ( inches < 7 ) inches *= 12;
		} else {
			inches = parseDigits( field[0] ) * 12 + parseDigits( field[1] );
		}
		setAltitude( Math.round( inches * INCH_TO_CM ) );
	}

	// -------------------------------------------------------------------------

	public boolean isEmpty() {
		// id and altitude are not checked, so a marker with only those set still counts as empty.
		if ( label == null && name == null && description == null && symbol == null ) return true;
		return false;
	}

	/**
	 * Draws nothing when there is no label or when the Performer is not interactive. A light gray
	 * leader runs from the performer's screen point for altitudeIndex to the offset labelDx,
	 * labelDy. The label is centred on that end: shifted left by half the string width and down by
	 * half the ascent, because drawString places the baseline.
	 */
	public void drawLabel( Graphics g, GridView grid, Performer p, int altitudeIndex, boolean invert ) {
		if ( p == null || label == null ) return;

		if ( !p.isInteractive() ) return;

		FontMetrics fm = g.getFontMetrics();
		int xc = fm.stringWidth( label ) / 2;
		int yc = fm.getAscent() / 2;

		g.setColor( Color.lightGray );
		Point pt = p.getScreenPoint( grid, altitudeIndex );
		g.drawLine( pt.x, pt.y, pt.x + p.labelDx, pt.y + p.labelDy );

		// Draw central string for label
		if ( invert ) {
			g.setColor( Color.white );
		} else {
			g.setColor( Color.black );
		}

		g.drawString( label, pt.x - xc + p.labelDx, pt.y + yc + p.labelDy );
	}

	// -------------------------------------------------------------------------

	public void drawHighlighted( Graphics g, GridView grid, Performer p, boolean invert ) {
		// Same placement as drawLabel, but the point comes from screenPointFor with no altitude
		// index, and the leader is darker.
		if ( p == null || label == null ) return;

		if ( !p.isInteractive() ) return;

		FontMetrics fm = g.getFontMetrics();
		int xc = fm.stringWidth( label ) / 2;
		int yc = fm.getAscent() / 2;

		g.setColor( Color.darkGray );
		Point pt = p.screenPointFor( grid );
		g.drawLine( pt.x, pt.y, pt.x + p.labelDx, pt.y + p.labelDy );

		// Draw central string for label
		if ( invert == false ) {
			g.setColor( Color.white );
			g.drawString( label, pt.x - xc + p.labelDx - 1, pt.y + yc + p.labelDy - 1 );

			g.drawString( label, pt.x - xc + p.labelDx + 1, pt.y + yc + p.labelDy + 1 );
		}

		if ( invert ) {
			g.setColor( Color.white );
		} else {
			g.setColor( Color.black );
		}

		g.drawString( label, pt.x - xc + p.labelDx, pt.y + yc + p.labelDy );
	}

	// ***************************************************************************
	// Other Stuff
	// ***************************************************************************

	public String toString() {
		// Name and label are left out when null, giving for example "Nm=Gate Lbl=A ID=3".
		StringBuffer sb = new StringBuffer();

		if ( name != null ) sb.append( "Nm=" + name + " " );

		if ( label != null ) sb.append( "Lbl=" + label + " " );

		sb.append( "ID=" + id );
		return sb.toString();
	}
}
