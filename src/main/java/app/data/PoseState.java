package app.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.core.PropertyStore;

/**
 * Pose-related animation state of a performer.
 */
public class PoseState {
	private boolean extendedFormat = false;
	private Performer host = null;
	
	/**
	 * Byte count of the fields written by writeFields, not counting the size byte:
	 * 2+2+1+2+1+2+2+1+1+1+1+1+4+1+1 = 23. Changing the field list means changing this value,
	 * size() and both field readers.
	 */
	private static int headerSize = 23;
	
	// equipment group codes
	public static final int GROUP_WOODWINDS = 1;
	public static final int GROUP_BRASS = 2;
	public static final int GROUP_PERCUSSION = 3;
	public static final int GROUP_FLAG = 4;
	public static final int GROUP_RIFLE = 5;
	public static final int GROUP_SABRE = 6;
	
	public static final String[] EQUIPMENT_GROUP_NAMES = {
		"None",
		"Woodwinds",
		"Brass",
		"Percussion",
		"Flag",
		"Rifle",
		"Sabre",
	};

	
	public static final int STANDARD_BASE = 1000;
	public static final int ALT_BASE = 8000;
	
	public static final int COUNT_ONE = 1;
	public static final int COUNT_TWO = 2;
	public static final int COUNT_HALF = 3;
	public static final String[] COUNT_NAMES = { "One", "Two", "Half" }; 
	
	public static final int STEP_STANDARD = 1;
	public static final int STEP_CRAB = 2;
	public static final int STEP_HIGH = 3;
	public static final int STYLE_TEN = 10;
	public static final int STYLE_ELEVEN = 11;
	public static final int STYLE_TWELVE = 12;
	public static final int STYLE_THIRTEEN = 13;
	
	public static final String[] STEP_STYLE_NAMES = { "Standard", "Crab", "High Step" };
	
	public static final int MARCH_HOLD = 1;
	public static final int MARCH_MARK_TIME = 2;
	public static final int MARCH_HIGH_STEP = 3;
	
	public static final String[] MARCH_NAMES = { "Hold", "Mark Time", "High Step" };
	
	// facing codes
	public static final int FACING_FOLLOW = 1;
	public static final int FACING_FIXED = 2;
	
	public static final String[] FACING_NAMES = {
		"Follow Movement", "Fixed Angle"
	};
	
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	
	public static final int ATTENTION = 1000;
	public static final int SHOULDER = 1001;
	public static final int RIGHT_SHOULDER = 1002;
		
	public static final int TOSS_1 = 1010;
	public static final int TOSS_2 = 1011;
	public static final int TOSS_3 = 1012;
	public static final int TOSS_4 = 1013;
	public static final int TOSS_5 = 1014;
	
	public static final int TOSS_1_ALT = 2010;
	public static final int TOSS_2_ALT = 2011;
	public static final int TOSS_3_ALT = 2012;
	public static final int TOSS_4_ALT = 2013;
	public static final int TOSS_5_ALT = 2014;
	
	public static final int SPIN_1 = 1030;
	public static final int SPIN_2 = 1031;
	public static final int SPIN_3 = 1032;
	public static final int SPIN_4 = 1033;
	public static final int SPIN_5 = 1034;
	public static final int SPIN_6 = 1035;
	public static final int SPIN_7 = 1036;
	
	public static final int REST_ID = 3000;
	public static final int PLAY_ID = 3001;
	
	// unset states
	public static final int NONE_VALUE = 0;
	/**
	 * For rank, secondary style and move style, 127 marks unset, so 0 and negative values count as
	 * set. The other byte and short fields count as set only when above 0.
	 */
	public static final int UNSET_BYTE = 127;
	/**
	 * Float.MAX_VALUE marks faceAngle as unset. NaN counts as set, and because NaN never equals
	 * itself, setFaceAngle(NaN) always marks dirty and isSameAs fails for such a state.
	 */
	public static final float UNSET_FLOAT = Float.MAX_VALUE;
	
	/** identifies the model used by a performer */
	private short bodyType = NONE_VALUE;
	/** the posed position of the character */
	private short pose = NONE_VALUE;
	/** rank of the performer */
	private byte rank = UNSET_BYTE;
	/** identifies the headwear being worn */
	private short hatType = NONE_VALUE;
	/** which equipment group is being handled, e.g. woodwinds/brass/percussion...*/
	private byte equipmentGroup = NONE_VALUE;
	/** the equipment type being worn or carried */
	private short equipmentType = NONE_VALUE;
	/** toss, spin or other action code */
	private short tossStyle = NONE_VALUE;
	/** secondary style */
	private byte secondaryStyle = UNSET_BYTE;
	/** the style of walking being performed */
	private byte walkStyle = NONE_VALUE;
	/** the pace style */
	private byte paceStyle = NONE_VALUE;
	/** the stand style */
	private byte standStyle = NONE_VALUE;
	/** how the performer faces */
	private byte faceStyle = NONE_VALUE;
	/** facing angle */
	private float faceAngle = UNSET_FLOAT;
	/** how to turn when executing the move */
	private byte moveStyle = UNSET_BYTE;
	/** additional value */
	private byte extraValue = NONE_VALUE;
	
	private boolean tossSet = false;
	
	/** set to true if a property has changed */
	private boolean dirty = false;
	
	/** x position adjustment */
	public float offsetX = 0;
	/** y position adjustment */
	public float offsetY = 0;
	/** z position adjustment */
	public float offsetZ = 0;
	
	public PoseState() {
	}

	public PoseState(Performer perf) {
		host = perf;
	}
	
	/**
	 * Copies relevant settings from a PropertyStore.
	 * @param props the property store to copy from
	 */
	public PoseState(PropertyStore props) {
		
		// Each config value is narrowed by a cast, so out-of-range values wrap: 200 cast to byte
		// becomes -56, which the has methods treat as unset. host stays null.
		bodyType = (short)props.getConfigInt("PV_BODY_TYPE");	
		pose = NONE_VALUE;
		rank = UNSET_BYTE;
		hatType = (short)props.getConfigInt("PV_HAT_TYPE");
		equipmentGroup = (byte)props.getConfigInt("PV_EQUIPMENT_GROUP");
		equipmentType = (short)props.getConfigInt("PV_EQUIPMENT_TYPE");
		tossStyle = NONE_VALUE;
		secondaryStyle = UNSET_BYTE;
		walkStyle = (byte)props.getConfigInt("PV_WALK_STYLE");
		// Pace style is forced to 1, so hasPaceStyle is true and a state built here is never
		// empty.
		paceStyle = NONE_VALUE + 1;
		standStyle = (byte)props.getConfigInt("PV_STAND_STYLE");
		faceStyle = (byte)props.getConfigInt("PV_FACE_STYLE");
		faceAngle = props.getConfigFloat("PV_FACE_ANGLE");
		moveStyle = UNSET_BYTE;
		extraValue = NONE_VALUE;		
	}
	
	/**
	 * Makes a copy of a pose state.
	 * @param copy the state to copy from
	 */
	public PoseState(Performer perf, PoseState copy) {
		host = perf;
		
		// A null source leaves every field at its unset default. Offsets are not copied, and the
		// new state starts clean.
		if (copy == null) return;
		
		bodyType = copy.bodyType;	
		pose = copy.pose;
		rank = copy.rank;
		hatType = copy.hatType;
		equipmentGroup = copy.equipmentGroup;
		equipmentType = copy.equipmentType;
		tossStyle = copy.tossStyle;
		secondaryStyle = copy.secondaryStyle;
		tossSet = copy.tossSet;
		walkStyle = copy.walkStyle;
		paceStyle = copy.paceStyle;
		standStyle = copy.standStyle;
		faceStyle = copy.faceStyle;
		faceAngle = copy.faceAngle;
		moveStyle = copy.moveStyle;
		extraValue = copy.extraValue;
	}
	
	/**
	 * Creates a pose state from an input stream.
	 * @param stream data stream supporting DataInput interface
	 * @throws IOException if there is an error reading the stream
	 */
	public PoseState(Performer perf, DataInputStream stream) throws IOException {
		// Fields are assigned directly rather than through the setters, so the state starts clean.
		this(perf);
		readFields(stream);
		dirty = false;
	}
	
	/**
	 * Creates a pose and reads it from a stream, skipping a leading int first.
	 * @param stream DataStream to read Pose information from
	 * @return the PoseState object read from the Stream
	 * @throws IOException if there are problems reading the stream
	 */
	public static PoseState read(DataInputStream stream) throws IOException {
		PoseState ps = new PoseState();
		
		// The leading int is discarded unread, and the resulting state has no performer.
		stream.readInt();
		
		ps.readFields(stream);		
		return ps;
	}
	
	/**
	 * Makes an identical copy of this state.
	 */
	public PoseState(PoseState copy) {
		// copy must not be null, because its host is read before the delegated constructor's null
		// check.
		this(copy.host, copy);
	}
	
	/**
	 * Creates a pose state without a performer from an input stream.
	 * @param stream data stream supporting DataInput interface
	 * @throws IOException if there is an error reading the stream
	 */
	public PoseState(DataInputStream stream) throws IOException {
		this(null, stream);
	}
	
	/**
	 * Copies fields that are set in other into this state. With overwrite false, only fields unset
	 * here are filled. Rank, secondary style, move style and extra value are never merged.
	 */
	public boolean mergeFrom(PoseState other, boolean overwrite) {
		// Change detection borrows the dirty flag: it is cleared, the setters raise it on any real
		// change, and then the saved value is restored. The return value tells whether anything
		// changed, while this object's own dirty flag ends as it was before the call.
		boolean sav = dirty;
		dirty = false;
		
		if (other.hasBodyType() && (overwrite|!hasBodyType()))
			this.setBodyType(other.bodyType);
		
		if (other.hasPose() && (overwrite|!hasPose()))
			this.setPose(other.pose);
		
		if (other.hasHatType() && (overwrite|!hasHatType()))
			this.setHatType(other.hatType);
		
		if (other.hasEquipmentGroup() && (overwrite|!hasEquipmentGroup()))
			this.setEquipmentGroup(other.equipmentGroup);
		
		if (other.hasEquipmentType() && (overwrite|!hasEquipmentType()))
			this.setEquipmentType(other.equipmentType);
		
		// A spin in other is never merged in. setTossStyle also marks the toss as explicitly set.
		if (other.hasTossStyle() && (overwrite|!hasTossStyle()) && !other.isSpinAction()) //spins are not merged
			this.setTossStyle(other.tossStyle);
		
		if (other.hasWalkStyle() && (overwrite|!hasWalkStyle()))
			this.setWalkStyle(other.walkStyle);
		
		if (other.hasPaceStyle() && (overwrite|!hasPaceStyle()))
			this.setPaceStyle(other.paceStyle);
		
		if (other.hasStandStyle() && (overwrite|!hasStandStyle()))
			this.setStandStyle(other.standStyle);
		
		if (other.hasFaceStyle() && (overwrite|!hasFaceStyle()))
			this.setFaceStyle(other.faceStyle);
		
		if (other.hasFaceAngle() && (overwrite|!hasFaceAngle()))
			this.setFaceAngle(other.faceAngle);
		
		boolean result = dirty;
		dirty = sav;
		
		return result;		
	}

	private void readFields(DataInputStream stream) throws IOException {
		
		// extendedFormat starts false, and while it stays false the standard layout below is read.
		if (extendedFormat) {
			readFormatExtended(stream);
			return;
		}
		
		// This size byte hides the static headerSize. All 23 field bytes are always read whatever
		// it says. It only decides how many trailing bytes are skipped afterwards; for example, a
		// stored size of 27 skips 4 bytes.
		int headerSize = stream.readByte();
		bodyType = stream.readShort();
		pose = stream.readShort();
		rank = stream.readByte();
		hatType = stream.readShort();
		equipmentGroup = stream.readByte();
		equipmentType = stream.readShort();
		tossStyle = stream.readShort();
		secondaryStyle = stream.readByte();
		walkStyle = stream.readByte();
		paceStyle = stream.readByte();
		standStyle = stream.readByte();
		faceStyle = stream.readByte();
		faceAngle = stream.readFloat();
		moveStyle = stream.readByte();
		extraValue = stream.readByte();
		
		//flush up to actual size
		for (int i = PoseState.headerSize; i < headerSize; i++)
			stream.readByte();
		
		this.dirty = false;
	}
	
	private void readFormatExtended(DataInputStream stream) throws IOException {
		// The extended layout has the same order as the standard one but has no hatType, so its
		// fields take 21 bytes and hatType keeps its previous value. Bytes beyond 21 are skipped.
		int headerSize = stream.readByte();
		bodyType = stream.readShort();
		pose = stream.readShort();
		rank = stream.readByte();
		equipmentGroup = stream.readByte();
		equipmentType = stream.readShort();
		tossStyle = stream.readShort();
		secondaryStyle = stream.readByte();
		walkStyle = stream.readByte();
		paceStyle = stream.readByte();
		standStyle = stream.readByte();
		faceStyle = stream.readByte();
		faceAngle = stream.readFloat();
		moveStyle = stream.readByte();
		extraValue = stream.readByte();
		
		//flush up to actual size
		for (int i = 21; i < headerSize; i++)
			stream.readByte();
		
		this.dirty = false;
	}
	
	/**
	 * Returns the size of the data entry, including size prefix.
	 * @return number of bytes the data entry takes up
	 */
	int size() {
		// A non-empty entry takes 1+2+23 = 26 bytes: 2 for the performer id written by writeEntry,
		// 1 for the size byte and 23 for the fields. An empty state takes 0 bytes, matching
		// writeEntry writing nothing for it.
		return (isEmpty() ? 0 : 1+2+headerSize);
	}
	
	// writes the size byte followed by the individual fields
	private void writeFields(DataOutputStream stream) throws IOException {
		stream.writeByte(headerSize);
		stream.writeShort(bodyType);
		stream.writeShort(pose);
		stream.writeByte(rank);
		stream.writeShort(hatType);
		stream.writeByte(equipmentGroup);
		stream.writeShort(equipmentType);
		stream.writeShort(tossStyle);
		stream.writeByte(secondaryStyle);
		stream.writeByte(walkStyle);
		stream.writeByte(paceStyle);
		stream.writeByte(standStyle);
		stream.writeByte(faceStyle);
		stream.writeFloat(faceAngle);
		stream.writeByte(moveStyle);
		stream.writeByte(extraValue);
	}
	
	/**
	 * Writes the pose data entry to the stream.
	 * @param stream data stream supporting DataOutput interface
	 * @throws IOException if there is an error writing to the stream
	 */
	void writeEntry(DataOutputStream stream) throws IOException {
		// dirty is cleared even when nothing is written, so an empty state counts as saved. A
		// non-empty state needs a host for its performer id. States built by read() or
		// PoseState(DataInputStream) have none.
		dirty = false;
		if (isEmpty()) return;
		
		stream.writeShort(host.getPerformerId());
		writeFields(stream);
	}
	
	/**
	 * Writes the pose record prefixed with the magic word and size.
	 * @param stream DataOutputStream to write the entry to
	 * @throws IOException if a problem was encountered while writing the stream
	 */
	void writeWithMagic(DataOutputStream stream) throws IOException {
		// writeBytes keeps only the low byte of each char, so the tag takes 4 bytes. The length 1
		// + headerSize = 24 counts the size byte and the fields. Unlike writeEntry, no performer
		// id is written.
		stream.writeBytes("VsD1");
		stream.writeInt(1 + headerSize);
		writeFields(stream);
	}

	public boolean hasBodyType() {
		if (bodyType > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public boolean matchesBodyType(int code) {
		if (bodyType == code)
			return true;
		else
			return false;
	}

	public short getBodyType() {
		return bodyType;
	}
	
	/**
	 * Setters compare the int before narrowing it. setBodyType(65536) stores 0, which reads as
	 * unset, yet still marks the state dirty even if bodyType was already 0.
	 */
	public void setBodyType( int bodyType) {
		if (this.bodyType == bodyType) return;
		
		this.bodyType = (short)bodyType;
		this.dirty = true;
	}
	
	public boolean hasPose() {
		if (pose > NONE_VALUE)
			return true;
		else
			return false;
	}

	public boolean isPose(int type) {
		if (pose == type)
			return true;
		else
			return false;
	}
	
	public short getPose() {
		return pose;
	}
	
	public void setPose( int pose) {
		if (this.pose == pose) return;
		
		this.pose = (short)pose;
		this.dirty = true;
	}
	
	public boolean hasRank() {
		if (rank != UNSET_BYTE)
			return true;
		else
			return false;
	}

	public byte getRank() {
		return rank;
	}
	
	public void setRank( int rank) {
		if (this.rank == rank) return;
		
		this.rank = (byte)rank;
		this.dirty = true;
	}

	public boolean hasHatType() {
		if (hatType > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public boolean isHatType(int hatType) {
		if (this.hatType == hatType)
			return true;
		else
			return false;
	}

	public short getHatType() {
		return hatType;
	}
	
	public void setHatType( int hatType) {
		if (this.hatType == hatType) return;
		
		this.hatType = (short)hatType;
		this.dirty = true;
	}

	public boolean hasTossStyle() {
		if (tossStyle > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public short getTossStyle() {
		return tossStyle;
	}
	
	/**
	 * Unlike setTossValue, this records that the toss was chosen explicitly. tossSet is not
	 * serialized, so a state read from a stream starts with it false.
	 */
	public void setTossStyle(int tossStyle) {
		setTossValue(tossStyle);
		tossSet = true;
	}
	
	public boolean isTossSet() {
		return tossSet;
	}
	
	/**
	 * Sets the toss value without marking the toss as explicitly set.
	 * @param tossStyle
	 */
	public void setTossValue( int tossStyle) {
		if (this.tossStyle == tossStyle) return;
		
		this.tossStyle = (short)tossStyle;
		this.dirty = true;
	}

	public boolean hasSecondaryStyle() {
		if (secondaryStyle != UNSET_BYTE)
			return true;
		else
			return false;
	}

	public byte getSecondaryStyle() {
		return secondaryStyle;
	}
	
	public void setSecondaryStyle( int secondaryStyle) {
		if (this.secondaryStyle == secondaryStyle) return;
		
		this.secondaryStyle = (byte)secondaryStyle;
		this.dirty = true;
	}

	public boolean hasEquipmentType() {
		if (equipmentType > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public short getEquipmentType() {
		return equipmentType;
	}
	
	public boolean isEquipmentType(int type) {
		if (this.equipmentType == type)
			return true;
		return false;
	}
	
	public void setEquipmentType(int equipmentType) {
		if (this.equipmentType == equipmentType) return;
		
		this.equipmentType = (short)equipmentType;
		this.dirty = true;
	}

	public boolean hasEquipmentGroup() {
		if (equipmentGroup > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public byte getEquipmentGroup() {
		return equipmentGroup;
	}
	
	public boolean isEquipmentGroup(int type) {
		if (equipmentGroup == type)
			return true;
		else
			return false;
	}
	
	public void setEquipmentGroup( int equipmentGroup) {
		if (this.equipmentGroup == equipmentGroup) return;
		
		this.equipmentGroup = (byte)equipmentGroup;
		this.dirty = true;
	}
	
	/**
	 * Standard tosses are 1010 to 1014 and alternate tosses are 2010 to 2014.
	 */
	public static boolean isTossActionId(int id) {
		if (id >= TOSS_1 && id <= TOSS_5)
			return true;
		else
			return isAltTossId(id);
	}
	
	public boolean isTossAction() {
		return isTossActionId(tossStyle);
	}
	
	public static boolean isAltTossId(int id) {
		if (id >= TOSS_1_ALT && id <= TOSS_5_ALT)
			return true;
		else
			return false;
	}
	
	public boolean isAltTossAction() {
		return isAltTossId(tossStyle);
	}
	
	/**
	 * Spins are 1030 to 1036 inclusive.
	 */
	public static boolean isSpinId(int id) {
		if (id >= SPIN_1 && id <= SPIN_7)
			return true;
		else
			return false;
	}

	public boolean isSpinAction() {
		return isSpinId(tossStyle);
	}
	
	public boolean hasWalkStyle() {
		if (walkStyle > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public byte getWalkStyle() {
		return walkStyle;
	}
	
	public void setWalkStyle(int walkStyle) {
		if (this.walkStyle == walkStyle) return;
		
		this.walkStyle = (byte)walkStyle;
		this.dirty = true;
	}

	public boolean hasPaceStyle() {
		if (paceStyle > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public byte getPaceStyle() {
		return paceStyle;
	}
	
	public void setPaceStyle( int paceStyle) {
		if (this.paceStyle == paceStyle) return;
		
		this.paceStyle = (byte)paceStyle;
		this.dirty = true;
	}

	public boolean hasStandStyle() {
		if (standStyle > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public byte getStandStyle() {
		return standStyle;
	}
	
	public void setStandStyle( int standStyle) {
		if (this.standStyle == standStyle) return;
		
		this.standStyle = (byte)standStyle;
		this.dirty = true;
	}

	public boolean hasFaceStyle() {
		if (faceStyle > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public boolean isFaceStyle(int type) {
		if (this.faceStyle == type)
			return true;
		else
			return false;
	}

	public byte getFaceStyle() {
		return faceStyle;
	}
	
	public void setFaceStyle( int faceStyle) {
		if (this.faceStyle == faceStyle) return;
		
		this.faceStyle = (byte)faceStyle;
		this.dirty = true;
	}

	public boolean hasMoveStyle() {
		if (moveStyle != UNSET_BYTE)
			return true;
		else
			return false;
	}
	
	public byte getMoveStyle() {
		return moveStyle;
	}
	
	public void setMoveStyle( int moveStyle) {
		if (this.moveStyle == moveStyle) return;
		
		this.moveStyle = (byte)moveStyle;
		this.dirty = true;
	}

	public boolean hasFaceAngle() {
		if (faceAngle != UNSET_FLOAT)
			return true;
		else
			return false;
	}
	
	public float getFaceAngle() {
		return faceAngle;
	}
	
	public void setFaceAngle( float faceAngle) {
		if (this.faceAngle == faceAngle) return;
		
		this.faceAngle = faceAngle;
		this.dirty = true;
	}

	public boolean hasExtraValue() {
		if (extraValue > NONE_VALUE)
			return true;
		else
			return false;
	}
	
	public byte getExtraValue() {
		return extraValue;
	}
	
	public void setExtraValue( int extraValue) {
		if (this.extraValue == extraValue) return;
		
		this.extraValue = (byte)extraValue;
		this.dirty = true;
	}	
	
	/**
	 * Empty means every serialized field holds its unset value; offsets are ignored. Empty states
	 * are not written out, and difference never returns one.
	 */
	public boolean isEmpty() {
		if (bodyType > NONE_VALUE)
			return false;
		if (pose > NONE_VALUE)
			return false;
		if (rank != UNSET_BYTE)
			return false;
		if (hatType > NONE_VALUE)
			return false;
		if (equipmentGroup > NONE_VALUE)
			return false;
		if (equipmentType > NONE_VALUE)
			return false;
		if (tossStyle > NONE_VALUE)
			return false;
		if (secondaryStyle != UNSET_BYTE)
			return false;
		if (walkStyle > NONE_VALUE)
			return false;
		if (paceStyle > NONE_VALUE)
			return false;
		if (standStyle > NONE_VALUE)
			return false;
		if (faceStyle > NONE_VALUE)
			return false;
		if (faceAngle != UNSET_FLOAT)
			return false;
		if (moveStyle != UNSET_BYTE)
			return false;
		if (extraValue > NONE_VALUE)
			return false;
		
		return true;
	}
	
	/**
	 * Compares the serialized fields only; offsets, host, dirty and tossSet are ignored.
	 */
	public boolean isSameAs(PoseState state) {
		if (state == null) return false;
		
		if (bodyType != state.bodyType)
			return false;
		if (pose != state.pose)
			return false;
		if (rank != state.rank)
			return false;
		if (hatType != state.hatType)
			return false;
		if (equipmentGroup != state.equipmentGroup)
			return false;
		if (equipmentType != state.equipmentType)
			return false;
		if (tossStyle != state.tossStyle)
			return false;
		if (secondaryStyle != state.secondaryStyle)
			return false;
		if (walkStyle != state.walkStyle)
			return false;
		if (paceStyle != state.paceStyle)
			return false;
		if (standStyle != state.standStyle)
			return false;
		if (faceStyle != state.faceStyle)
			return false;
		if (faceAngle != state.faceAngle)
			return false;
		if (moveStyle != state.moveStyle)
			return false;
		if (extraValue != state.extraValue)
			return false;
		
		return true;
	}
	
	/**
	 * Generates a new PoseState that contains changes from the specified state.  So
	 * if a property exists in this state but not another, it is entered into the
	 * difference.  If both have the property but the values are different,
	 * then the value from this state is used.  Thus the difference between a
	 * reference state and itself is empty.
	 */
	public PoseState difference(PoseState referenceState) {
		// With no reference, the result is this same object rather than a copy, or null when this
		// state is empty.
		if (referenceState == null) return (this.isEmpty() ? null : this);
		// A new state starts clean, so its dirty flag afterwards shows whether any field was
		// entered. Here a field counts as present when it differs from its unset value, so
		// negative codes count, unlike in the has methods and isEmpty.
		PoseState differences = new PoseState(host);
		
		if (bodyType != NONE_VALUE && bodyType != referenceState.bodyType)
			differences.setBodyType(bodyType);
		if (pose != NONE_VALUE && pose != referenceState.pose)
			differences.setPose(pose);
		if (rank != UNSET_BYTE && rank != referenceState.rank)
			differences.setRank(rank);
		if (hatType != NONE_VALUE && hatType != referenceState.hatType)
			differences.setHatType(hatType);
		if (equipmentGroup != NONE_VALUE && equipmentGroup != referenceState.equipmentGroup)
			differences.setEquipmentGroup(equipmentGroup);
		if (equipmentType != NONE_VALUE && equipmentType != referenceState.equipmentType)
			differences.setEquipmentType(equipmentType);
		// A spin is entered even when the reference holds the same spin. setTossValue is used so
		// that the result's tossSet stays false.
		if (tossStyle != NONE_VALUE && (tossStyle != referenceState.tossStyle || isSpinAction())) //spins are always included
			differences.setTossValue(tossStyle);
		if (secondaryStyle != UNSET_BYTE && secondaryStyle != referenceState.secondaryStyle)
			differences.setSecondaryStyle(secondaryStyle);
		if (walkStyle != NONE_VALUE && walkStyle != referenceState.walkStyle)
			differences.setWalkStyle(walkStyle);
		if (paceStyle != NONE_VALUE && paceStyle != referenceState.paceStyle)
			differences.setPaceStyle(paceStyle);
		if (standStyle != NONE_VALUE && standStyle != referenceState.standStyle)
			differences.setStandStyle(standStyle);
		if (faceStyle != NONE_VALUE && faceStyle != referenceState.faceStyle)
			differences.setFaceStyle(faceStyle);
		if (faceAngle != UNSET_FLOAT && faceAngle != referenceState.faceAngle)
			differences.setFaceAngle(faceAngle);
		if (moveStyle != UNSET_BYTE && moveStyle != referenceState.moveStyle)
			differences.setMoveStyle(moveStyle);
		if (extraValue != NONE_VALUE && extraValue != referenceState.extraValue)
			differences.setExtraValue(extraValue);
		
		// Null means no differences. For example, bodyType 5 against a reference bodyType 5 is
		// left out, while tossStyle 1030 against 1030 is kept because it is a spin, which makes
		// the result non-null.
		return ((!differences.isDirty() || this.isEmpty()) ? null : differences);
	}
	
	public void setDirty(boolean d) {
		dirty = d;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Gets a group type code based on the current equipment group.
	 * @return the group code
	 */
	public int getGroupCode() {
		return groupToCode(equipmentGroup);
	}
	
	/**
	 * Returns group code that corresponds to equipment group.
	 */
	public static int groupToCode(int equipGroup) {
		// All three music groups map to TYPE_ONE. Sabre and unknown groups give 0.
		if (equipGroup == GROUP_BRASS) return TYPE_ONE;
		else if (equipGroup == GROUP_PERCUSSION) return TYPE_ONE;
		else if (equipGroup == GROUP_WOODWINDS) return TYPE_ONE;
		else if (equipGroup == GROUP_FLAG) return PLAY_ID;
		else if (equipGroup == GROUP_RIFLE) return SHOULDER;
		else return 0;
	}
	
	/**
	 * Returns the filename of the animation file to be used to implement the
	 * passed code.
	 */
	public static String animationFileFor(int blendCode) {
		
		// Accepts both equipment group codes 1 to 3 and pose or action codes. An alternate toss
		// shares the name of its standard toss, and any unknown code gives "idle".
		if (blendCode == GROUP_WOODWINDS) return "horns up.blend";
		else if (blendCode == GROUP_BRASS) return "horns down.blend";
		else if (blendCode == GROUP_PERCUSSION) return "press box.blend";
		else if (blendCode == ATTENTION) return "attention.blend";
		else if (blendCode == SHOULDER) return "shoulder.blend";
		else if (blendCode == RIGHT_SHOULDER) return "right shoulder.blend";
		else if ((blendCode == TOSS_1) | (blendCode == TOSS_1_ALT)) return "toss1";
		else if ((blendCode == TOSS_2) | (blendCode == TOSS_2_ALT)) return "toss2";
		else if ((blendCode == TOSS_3) | (blendCode == TOSS_3_ALT)) return "toss3";
		else if ((blendCode == TOSS_4) | (blendCode == TOSS_4_ALT)) return "toss4";
		else if ((blendCode == TOSS_5) | (blendCode == TOSS_5_ALT)) return "toss5";
		else if (isSpinId(blendCode)) return "spin";
		else if (blendCode == REST_ID) return "rest.blend";
		else if (blendCode == PLAY_ID) return "play.blend";
		else return "idle";
	}
	
	/**
	 * Returns a human-readable version of how the performer is facing in the
	 * pose for debugging.
	 * 
	 * @return formatted string with facing description
	 */
	public String describeFacing() {
		StringBuffer sb = new StringBuffer("Facing: style=");
		if (hasFaceStyle())
			sb.append(faceStyle);
		else
			sb.append("none");
		
		sb.append(" angle=");
		if (hasFaceAngle())
			sb.append(faceAngle);
		else
			sb.append("none");
		
		sb.append(" move=");
		if (hasMoveStyle())
			sb.append(moveStyle);
		else
			sb.append("none");
		
		return sb.toString();
	}
	
	/**
	 * Returns a human-readable description of how the stand is executed for debugging.
	 * @return the description
	 */
	public String describeStand() {
		StringBuffer sb = new StringBuffer("Stand: style=");
		if (hasStandStyle())
			sb.append(standStyle);
		else
			sb.append("none");
		
		return sb.toString();
	}
	
	/**
	 * Returns a human-readable description of how the pace is executed.
	 * @return the description
	 */
	public String describePace() {
		StringBuffer sb = new StringBuffer("Pace: style=");
		if (hasPaceStyle())
			sb.append(paceStyle);
		else
			sb.append("none");
		
		return sb.toString();
	}
}
