package app.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Templates by symbol: the body, hat and equipment a performer drawn with a symbol gets in 3-D
 * (RMAP section: short count, then per rule the symbol char and three shorts).
 */
@SuppressWarnings("serial")
public class RuleMap extends Vector<RuleMap.Rule> {

    public static class Rule {
	public char symbol;
	public int bodyType;
	public int hatType;
	public int equipmentType;

	public Rule(char symbol, int bodyType, int hatType, int equipmentType) {
	    this.symbol = symbol;
	    this.bodyType = bodyType;
	    this.hatType = hatType;
	    this.equipmentType = equipmentType;
	}
    }

    public RuleMap() {
    }

    public RuleMap(DataInputStream in) throws IOException {
	in.readInt();
	int n = in.readShort();
	for (int i = 0; i < n; i++) {
	    add(new Rule(in.readChar(), in.readShort(), in.readShort(), in.readShort()));
	}
    }

    public void write(DataOutputStream out) throws IOException {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	DataOutputStream s = new DataOutputStream(body);
	s.writeShort(size());
	for (Rule r : this) {
	    s.writeChar(r.symbol);
	    s.writeShort(r.bodyType);
	    s.writeShort(r.hatType);
	    s.writeShort(r.equipmentType);
	}
	out.writeBytes("RMAP");
	out.writeInt(body.size());
	body.writeTo(out);
    }

    // null when no rule is set for the symbol
    public Rule find(char symbol) {
	for (Rule r : this) {
	    if (r.symbol == symbol) {
		return r;
	    }
	}
	return null;
    }
}
