/*
 * Holds the performers of one page of a DrillDocument, plus optional annotations, selections and
 * camera state. It reads and writes them as a "PAGE" block of fixed 20-byte performer records,
 * followed by optional tagged blocks. Changes made through addJoint, removeItemAt,
 * clearAnnotations and isInvalid set the document's dirty flag. Reading instead adds through
 * super.addElement, so loading neither sets the flag nor calls initPerformerId. writeExtended adds
 * annotations, selections, per-performer performance data and extras; writeSimple adds abbreviated
 * annotations and selections; the other two writers add only annotations. readItemStates reads the
 * performance states in a separate call and matches them to performers by id.
 */
package app.data;

import app.core.Vec2;
import app.performer.CameraState;
import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Page extends JointList {
	/**
	 * Used by addJoint, the dirty-flag setters and the colour lookups; each constructor sets it
	 * before any performer is added.
	 */
	DrillDocument document = null;

	Annotations annotations = null;
	Selections selections = null;
	CameraState extras = null; // Other data saved with the page

	// ---------------------------------------------------------------------------------------

	public Page( DrillDocument document ) {
		this.document = document;
	}

	public Page( DrillDocument document, DataInputStream dataInput ) throws IOException {
		this.document = document;
		readPage( dataInput );
	}

	public Page( DrillDocument document, Page p ) {
		// Chained first so that document is set before addJoint, which dereferences it. Each
		// copied performer goes through addJoint, so it gets an id from the document and marks the
		// document changed.
		this( document );
		for ( Performer j : p ) {
			addJoint( new Performer( j ) );
		}

		if ( p.annotations != null ) {
			annotations = new Annotations( document, p.annotations );
		}

		if ( p.selections != null ) {
			selections = new Selections( p.selections );
		}
	}

	// ---------------------------------------------------------------------------------------

	private void readPage( DataInputStream dataInput ) throws IOException {
		// The stream must already be past the four-byte "PAGE" tag that the writers put first; the
		// length that follows is skipped because the count is enough to size the read.
		dataInput.readInt(); // Ignore size parameter

		clear();
		short n = dataInput.readShort();
		int iptr = 0;

		// Each performer is a fixed 20-byte record, so a count of 3 reads 60 bytes in one call; a
		// short read throws before any record is built, leaving the page empty because clear
		// already ran.
		byte[] byteArray = new byte[n * 20];
		int bytesRead = dataInput.readNBytes( byteArray, 0, byteArray.length );
		if ( bytesRead < byteArray.length ) {
			throw new IOException( "Unable to read a page. The file may be damaged and cannot be read." );
		}

		for ( int i = 0; i < n; i++ ) {
			// Calling super.addElement skips this class's addJoint, so loading neither marks the
			// document changed nor reassigns ids.
			super.addElement( new Performer( byteArray, iptr ) );
			iptr += 20;
		}
		resetState();
		sortById();
	}

	// Read instrument and performer status for this page
	void readItemStates( DataInputStream dataInput ) throws IOException {
		dataInput.readInt(); // Ignore size parameter
		short n = dataInput.readShort();

		for ( int i = 0; i < n; i++ ) {
			// States of ids with no performer on this page are read and dropped.
			Performer j = findById( dataInput.readShort() );
			if ( j != null ) {
				j.readPerformance( dataInput );
			} else {
				new PoseState( dataInput );
			}
		}
	}

	// Clear the performance reference of every item on this page
	void detachItems() {
		for ( Performer j : this ) {
			j.replacePerformance( null );
		}
	}

	// -------------------------------------------------------------------------------

	public void setExtras( CameraState extra ) {
		this.extras = extra;
	}

	public CameraState getExtras() {
		return this.extras;
	}

	// -------------------------------------------------------------------------------

	// Write the page
	void writeExtended( DataOutputStream dataOutput ) throws IOException {
		// Layout: the tag, an int length of n*20 + 2 (the records plus the short count), the
		// count, then the records; with 3 performers the length is 62.
		dataOutput.writeBytes( "PAGE" );

		int n = size();
		byte[] byteArray = new byte[n * 20];
		dataOutput.writeInt( byteArray.length + 2 );
		dataOutput.writeShort( n );
		int iptr = 0;
		for ( Performer j : this ) {
			j.writeBytes( byteArray, iptr );
			iptr += 20;
		}
		dataOutput.write( byteArray );

		// Write annotations
		if ( annotations != null && annotations.size() > 0 ) {
			// Optional blocks follow in a fixed order, each written only when there is something
			// to write: annotations, SEL1 selections, VIS1 performance states, then extras.
			annotations.writeAll( dataOutput );
		}

		if ( selections != null && selections.size() > 0 ) {
			selections.writeTagged( "SEL1", dataOutput );
		}

		// Write visibility/performance moves (status)
		n = countVisible();
		// VIS1 is written only when at least one performer has a performance; the count field
		// holds how many do, and the length field comes from visibleBlockSize.
		if ( n > 0 ) {
			dataOutput.writeBytes( "VIS1" );
			dataOutput.writeInt( visibleBlockSize() );
			dataOutput.writeShort( n );
			for ( Performer j : this ) {
				j.writePerformance( dataOutput );
			}
		}

		if ( extras != null ) {
			extras.write( dataOutput );
		}
	}

	// Simplified write routine:
	// Write the performers, the annotations in abbreviated form and the selections.
	void writeSimple( DataOutputStream dataOutput ) throws IOException {
		// Writes the same PAGE block as writeExtended, but annotations use their abbreviated form
		// and the VIS1 block and extras are left out.
		dataOutput.writeBytes( "PAGE" );

		int n = size();
		byte[] byteArray = new byte[n * 20];
		dataOutput.writeInt( byteArray.length + 2 );
		dataOutput.writeShort( n );
		int iptr = 0;
		for ( Performer j : this ) {
			j.writeBytes( byteArray, iptr );
			iptr += 20;
		}
		dataOutput.write( byteArray );

		// Write annotations in abbreviated form
		if ( annotations != null && annotations.size() > 0 ) {
			annotations.writeSimple( dataOutput );
		}

		if ( selections != null && selections.size() > 0 ) {
			selections.writeTagged( "SEL1", dataOutput );
		}
	}

	// -------------------------------------------------------------------------------

	private int countVisible() {
		int n = 0;
		for ( Performer j : this ) {
			if ( j.hasPerformance() ) n++;
		}
		return n;
	}

	private int visibleBlockSize() {
		// Two bytes for the count, plus each performer's getPerformanceCount value.
		int n = 2; // for count
		for ( Performer j : this ) {
			n += j.getPerformanceCount();
		}
		return n;
	}

	void writeWithLegacyAnnotations( DataOutputStream dataOutput ) throws IOException {
		// Writes the same PAGE block, walking by index rather than by iterator, then only the
		// annotations in legacy form; selections, states and extras are not written.
		dataOutput.writeBytes( "PAGE" );

		int n = size();
		byte[] byteArray = new byte[n * 20];
		dataOutput.writeInt( byteArray.length + 2 );
		dataOutput.writeShort( n );
		int iptr = 0;
		for ( int i = 0; i < n; i++ ) {
			Performer j = jointAt( i );
			j.writeBytes( byteArray, iptr );
			iptr += 20;
		}
		dataOutput.write( byteArray );

		// Write annotations
		if ( annotations != null && annotations.size() > 0 ) {
			annotations.writeLegacy( dataOutput );
		}
	}

	void writeWithAnnotations( DataOutputStream dataOutput ) throws IOException {
		// Like writeWithLegacyAnnotations, but the annotations are written with writeBasic.
		dataOutput.writeBytes( "PAGE" );

		int n = size();
		byte[] byteArray = new byte[n * 20];
		dataOutput.writeInt( byteArray.length + 2 );
		dataOutput.writeShort( n );
		int iptr = 0;
		for ( int i = 0; i < n; i++ ) {
			Performer j = jointAt( i );
			j.writeBytes( byteArray, iptr );
			iptr += 20;
		}
		dataOutput.write( byteArray );

		// Write annotations
		if ( annotations != null && annotations.size() > 0 ) {
			annotations.writeBasic( dataOutput );
		}
	}

	// ---------------------------------------------------------------------------------------

	@Override
	public Performer addJoint( Performer item ) {
		// The flag is set and the id assigned before the performer joins the list.
		document.dirty = true;
		item.initPerformerId( document );
		return super.addJoint( item );
	}

	public boolean isInvalid() {
		// Returns true only when removeDeadJoints removed something, and only then marks the
		// document changed.
		if ( super.removeDeadJoints() ) {
			document.dirty = true;
			return true;
		}
		return false;
	}

	@Override
	public void setAllEnabled( boolean enabled ) {
		super.setAllEnabled( enabled );
	}

	public void removeItemAt( int i ) {
		document.dirty = true;
		removeElementAt( i );
	}

	public void clearAnnotations() {
		// Dropping the object rather than emptying it means annotationCount returns 0 and
		// getAnnotations builds a fresh one on its next call.
		annotations = null;
		document.dirty = true;
	}

	// ---------------------------------------------------------------------------------------
	// Get the color of an item on this page

	public Color itemColor( Performer j ) {
		return j.colorFor( document );
	}

	public Color itemColorAt( Performer j, int altitudeIndex ) {
		return j.colorFor( document, altitudeIndex );
	}

	// ---------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------

	public int annotationCount() {
		// Reports 0 without creating the object, unlike getAnnotations.
		return annotations == null ? 0 : annotations.size();
	}

	public Annotations getAnnotations() {
		// Created on first use, so callers never get null; an empty one is not saved because the
		// writers check its size.
		if ( annotations == null ) {
			annotations = new Annotations( document );
		}
		return annotations;
	}

	public Selections getSelections() {
		if ( selections == null ) {
			selections = new Selections();
		}
		return selections;
	}

	@Override
	public void commitAll() {
		// Annotations are committed after the performers.
		super.commitAll();
		if ( annotations != null ) {
			annotations.commit();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Check how close this page is to another one and return the percentage/100
	// of how close they are, based on same position matches.

	public float matchRatio( Page page ) {
		// Each performer here counts once if any performer on the other page has an equal
		// position; the inner loop stops at the first hit. With 4 performers, of which 3 find a
		// match, the result is 0.75. Two performers here may match the same one there, and an
		// empty page divides 0 by 0, which gives NaN.
		int matches = 0;
		int n = size();
		for ( int i = 0; i < n; i++ ) {
			boolean found = false;
			Vec2 v = jointAt( i ).position;
			for ( int j = 0; j < page.size() && !found; j++ ) {
				found = v.isEqualTo( page.jointAt( j ).position );
				if ( found ) {
					matches++;
				}
			}
		}
		return (float) matches / (float) n;
	}

	public int countInDocument() {
		// Returns the page's index in the document, as given by indexOfPage.
		return document.indexOfPage( this );
	}
}
