package app.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Per-path settings. readFrom and writeTo must keep the same field order.
 */
public class PathOptions {

	public static short MODE_NONE = 0; // flags for each mode
	public static short MODE_ALL_PATHS = 1;
	public static short MODE_MIDPOINT = 2;

	public static short TYPE_SHORT = 0; // flags for each type
	public static short TYPE_LONG = 1;

	public int id = 0;
	public boolean enabled = true;
	public short mode = MODE_NONE;
	public short type = TYPE_SHORT;

	public String title = null;
	public String code = null;
	public String fromLabel = null;
	public String toLabel = null;
	public String viaLabel = null;
	private boolean hidden = false;

	public PathOptions() {
	}

	// make a copy
	public PathOptions( PathOptions item ) {
		// Strings are shared with the source.
		id = item.id;
		title = item.title;
		code = item.code;
		fromLabel = item.fromLabel;
		toLabel = item.toLabel;
		viaLabel = item.viaLabel;
		enabled = item.enabled;
		mode = item.mode;
		type = item.type;
		hidden = item.hidden;
	}

	public PathOptions( int id ) {
		this.id = id;
	}

	// -------------------------------------------------------------------------

	private String readByteString( DataInputStream is ) throws IOException {
		int n = (int) is.readByte();
		StringBuffer sb = new StringBuffer( n );
		for ( int i = 0; i < n; i++ ) {
			sb.append( (char) is.readUnsignedByte() );
		}
		return sb.toString();
	}

	/**
	 * The count is a two-byte short, and chars are read as unsigned bytes.
	 */
	private String readShortString( DataInputStream is ) throws IOException {
		int n = (int) is.readShort();
		StringBuffer sb = new StringBuffer( n );
		for ( int i = 0; i < n; i++ ) {
			sb.append( (char) is.readUnsignedByte() );
		}
		return sb.toString();
	}

	// -------------------------------------------------------------------------
	void readFrom( DataInputStream is ) throws IOException {
		id = (int) is.readShort();
		title = readByteString( is );
		code = readByteString( is );

		fromLabel = readShortString( is );

		toLabel = readShortString( is );

		viaLabel = readShortString( is );
		enabled = is.readBoolean();
		mode = is.readByte();
		type = is.readByte();
		hidden = is.readBoolean();
	}

	// -------------------------------------------------------------------------
	private void writeByteString( DataOutputStream os, String s ) throws IOException {
		int n = 0;
		// Capped at 127 because readByteString reads the count with the signed readByte, so a
		// larger count would come back negative.
		if ( s != null ) n = Math.min( s.length(), 127 );
		os.writeByte( n );
		for ( int i = 0; i < n; i++ ) {
			os.writeByte( (byte) s.charAt( i ) );
		}
	}

	// Writes a short count then one byte per char; null is written as an empty string
	private void writeShortString( DataOutputStream os, String s ) throws IOException {
		int n = s == null ? 0 : s.length();
		os.writeShort( n );
		for ( int i = 0; i < n; i++ ) {
			os.writeByte( (byte) s.charAt( i ) );
		}
	}

	// -------------------------------------------------------------------------
	void writeTo( DataOutputStream os ) throws IOException {
		os.writeShort( id );
		writeByteString( os, title );
		writeByteString( os, code );
		writeShortString( os, fromLabel );
		writeShortString( os, toLabel );
		writeShortString( os, viaLabel );
		os.writeBoolean( enabled );
		// mode and type are narrowed to one byte each.
		os.writeByte( mode );
		os.writeByte( type );
		os.writeBoolean( hidden );
	}

	private int stringSize( String s, boolean shortSize ) {
		if ( shortSize ) {
			return 1 + ( s == null ? 0 : Math.min( s.length(), 127 ) );
		}
		return 2 + ( s == null ? 0 : s.length() );
	}

	public int byteSize() {

		int n = 0;
		n += 2; // ID
		n += stringSize( title, true ); // Title string (byte count)
		n += stringSize( code, true ); // Code string (byte count)
		n += stringSize( fromLabel, false ); // From label (short count)
		n += stringSize( toLabel, false ); // To label (short count)
		n += stringSize( viaLabel, false ); // Via label (short count)
		n++; // enabled
		n++; // mode
		n++; // type
		n++; // hidden
		return n;
	}

	//-------------------------------
	// Functions for modifying options
	//-------------------------------

	public void setHidden( boolean state ) {
		hidden = state;
	}

	public boolean getHidden() {
		return this.hidden;
	}

	public void setShortType( Boolean isChecked ) {
		// A null argument throws on unboxing. false selects TYPE_LONG.
		if ( isChecked ) {
			this.type = PathOptions.TYPE_SHORT;
		} else {
			type = PathOptions.TYPE_LONG;
		}
	}

	// Turn this option on/off - default=on
	public void setEnabled( Boolean state ) {
		this.enabled = state;
	}

	// ****************************************************************************
	//    Related methods
	// ****************************************************************************

	// Set the mode from its user visible name
	public void setModeFromName( String name ) {
		// Matching ignores case. Unknown names fall back to MODE_NONE, and a null name throws.
		if ( name.equalsIgnoreCase( modeName( MODE_ALL_PATHS ) ) ) {
			mode = MODE_ALL_PATHS;
		} else if ( name.equalsIgnoreCase( modeName( MODE_MIDPOINT ) ) ) {
			mode = MODE_MIDPOINT;
		} else {
			mode = MODE_NONE;
		}
	}

	// Return the user visible name of the mode
	public String getModeName() {
		return modeName( mode );
	}

	// Return the user visible name of a mode
	public static String modeName( int index ) {
		// Any unrecognised index is reported as "None".
		if ( index == MODE_ALL_PATHS ) return "All Paths";

		if ( index == MODE_MIDPOINT ) return "Path Midpoint";

		return "None";
	}

	// Get the path's title (name)
	public String getTitle() {
		if ( title == null ) return new String( "" );

		return new String( title );
	}

	// ID as text, empty when hidden
	public String getIdText() {
		// Hidden paths show no id.
		if ( hidden ) return "";

		return new String( "" + id );
	}

}
