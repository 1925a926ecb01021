/*
 * A snapshot of a camera as position, direction and zoom, with binary read and write, linear
 * blending and deep copies. write emits the four bytes CAM1 and an int before seven floats. The
 * stream constructor starts by reading that int, so the caller must already have consumed the tag.
 */
package app.performer;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CameraState {
	public Vector3f position;
	public Vector3f direction;
	public float zoom= 0;
	
	public CameraState() { }

	public CameraState(DataInputStream in) throws IOException {
		// Discards the int that write places after the tag; its value is not checked.
		in.readInt();

		float x = in.readFloat();
		float y = in.readFloat();
		float z = in.readFloat();

		position = new Vector3f(x, y, z);
		
		x = in.readFloat();
		y = in.readFloat();
		z = in.readFloat();
		direction = new Vector3f(x, y, z);
		
		zoom = in.readFloat();
	}
	
	/**
	 * Reads six values, 0-2 as position and 3-5 as direction; zoom stays 0.
	 */
	public CameraState(float[] v) {
		position = new Vector3f(v[0], v[1], v[2]);
		direction = new Vector3f(v[3], v[4], v[5]);
	}
	
	public CameraState(Vector3f pos, Vector3f dir) {
		position = pos.clone();
		direction = dir.clone();
	}
	
	public void write(DataOutputStream out) throws IOException {
		out.writeBytes("CAM1");
		out.writeInt(30);
		
		out.writeFloat(position.x);
		out.writeFloat(position.y);
		out.writeFloat(position.z);
		
		out.writeFloat(direction.x);
		out.writeFloat(direction.y);
		out.writeFloat(direction.z);
		
		out.writeFloat(zoom);
	}
	
	/**
	 * Example: pct 0.5 between positions (0,0,0) and (2,4,0) gives (1,2,0). Zoom is not blended,
	 * so the result always has zoom 0.
	 */
	public CameraState interpolate(float pct, CameraState next) {
		Vector3f pos = FastMath.interpolateLinear(pct, position, next.position);
		Vector3f dir = FastMath.interpolateLinear(pct, direction, next.direction);
		return new CameraState(pos, dir);
	}
	
	@Override
	public CameraState clone() {
		CameraState c = new CameraState();
		c.position = position.clone();
		c.direction = direction.clone();
		c.zoom = zoom;
		return c;
	}
}
