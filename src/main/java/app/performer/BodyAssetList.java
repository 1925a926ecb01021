/*
 * Keeps the loaded avatar definitions in a raw Vector and hands out copies of them by id. load
 * rebuilds the list from every INI section with a bod extension. getBody returns a copy of the
 * match, falling back to a copy of definition 1000, and update pushes textures into each stored
 * definition.
 */
package app.performer;

import common.util.FileUtil;
import common.util.IniFile;

import java.util.Vector;

public class BodyAssetList extends Vector {

    GameContext owner;

    public BodyAssetList(GameContext owner) {
        this.owner= owner;
    }

    private Avatar getDefaultBody() {
        Avatar body = findBody(1000);
        try { return body.copy(); } catch (Exception e) { e.printStackTrace(); return(null); }
    }

    void load(IniFile ini) {
        this.removeAllElements();

        // A section that fails to build is printed and skipped, so one bad entry does not stop the
        // others from loading.
        for (String section : ini.getSectionNames() )
            if (FileUtil.hasExtension(section, "bod")) try {
                add(new Avatar(owner, ini, section));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    com.jme3.scene.Spatial getSpatial(int id) {
        Avatar body= findBody(id);

        // Unlike getBody, this returns the stored definition's active model rather than a copy,
        // and null for an unknown id.
        return body == null ? null : body.getActiveModel();
    }

    Avatar getBody(int id) {
        Avatar body= findBody(id);

        if (body == null) return(getDefaultBody());
        // Callers get the result of copy() rather than the stored definition; if copying fails
        // they get the default body instead.
        try { return body.copy(); } catch (Exception e) { e.printStackTrace(); return(getDefaultBody()); }
    }

    void update(Vector errorList, TextureList textureList) {
        for (Avatar body : (Iterable<Avatar>) this) body.applyTextures(errorList, textureList);
    }

    public Avatar findBody( int id) {
        for (Avatar body : (Iterable<Avatar>) this) if (body.isDefinitionType(id)) return(body);
        return(null);
    }
}
