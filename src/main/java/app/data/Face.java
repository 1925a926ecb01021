package app.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The FACE section of version 4 and 5 files, which have no VsD1: the document's default facing
 * (face style byte, face angle float in radians).
 */
public class Face {
    private DrillDocument document;

    public Face(DrillDocument doc) {
	this.document = doc;
    }

    public void read(DataInputStream in) throws IOException {
	in.readInt();
	byte style = in.readByte();
	float angle = in.readFloat();
	PoseState view = document.getViewSettings();
	view.setFaceStyle(style);
	view.setFaceAngle(angle);
    }

    public void write(DataOutputStream out) throws IOException {
	PoseState view = document.getViewSettings();
	out.writeBytes("FACE");
	out.writeInt(5);
	out.writeByte(view.getFaceStyle());
	out.writeFloat(view.getFaceAngle());
    }
}
