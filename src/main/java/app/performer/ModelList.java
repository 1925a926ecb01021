/*
 * Holds the ViewAsset objects made from IniFile sections whose names have the "vnu" extension.
 * Lookups go by id and return the first match or null.
 */
package app.performer;

import common.util.FileUtil;
import common.util.IniFile;

import java.util.Vector;

public class ModelList extends Vector {
    GameContext context;

    public ModelList(GameContext context) {
        this.context = context;
    }

    /**
     * Empties the list first. A section whose ViewAsset constructor throws is printed and skipped,
     * so the other assets still load.
     */
    void loadFromConfig(IniFile config) {
        this.removeAllElements();
        for (String assetName : config.getSectionNames()) {
            if (!FileUtil.hasExtension(assetName, "vnu")) continue;
            try {
                ViewAsset rVAsset = new ViewAsset(this.context, config, assetName);
                this.add(rVAsset);
                continue;
            } catch (Exception rViewAssetError) {
                rViewAssetError.printStackTrace();
                continue;
            }
        }
    }

    public ViewAsset findById(int assetId) {
        for (ViewAsset ast : (Iterable<ViewAsset>) this) {
            if (!ast.hasId(assetId)) continue;
            return ast;
        }
        return null;
    }
}
