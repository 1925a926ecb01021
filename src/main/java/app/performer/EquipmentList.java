package app.performer;

import app.data.PoseState;
import common.util.FileUtil;
import common.util.IniFile;

import java.util.Vector;

/**
 * @brief Lista de equipo del performer (gorra, mochila, arma, etc),
 * identificado por su id.
 * 
 * Cada elemento corresponde a una sección del ini cuyo nombre empieza con
 * "eqp".
 * 
 */

public class EquipmentList extends Vector {

  GameContext host;

  public EquipmentList(GameContext host) {

    this.host = host;
  }

  /**
   * @brief Cargar el ini con las definiciones de equipo.
   * 
   * @param ini
   */

  void load(IniFile ini) {

    // Clears the list first, so loading again replaces the items instead of appending to them.
    removeAllElements();

    for (String section : ini.getSectionNames()) {

      // Only sections whose name starts with "eqp" become items; all other sections are ignored.
      if (!FileUtil.hasPrefix(section, "eqp"))
        continue;

      // If building an item throws, the stack trace is printed and that section is skipped, while
      // the remaining sections still load.
      try {
        add(new EquipItem(this, ini, section));

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * @brief Aplica las texturas de cada item de equipo.
   * 
   * @param roots
   *          nodos sobre los que se aplica el equipo.
   * @param textureList
   *          lista de texturas.
   */

  void applyAll(Vector roots, TextureList textureList) {

    for (EquipItem item : (Iterable<EquipItem>) this)
      item.applyTextures(roots, textureList);
  }

  /**
   * @brief Retorna la ruta de la animación del item (prefijo del item más
   * el archivo de la animación). Cadena vacía si no hay item.
   * 
   * @param item
   * @param animIndex
   */

  String describeEntry(EquipItem item, int animIndex) {

    if (item == null)
      return "";

    String pathPrefix = item.getPathPrefix();

    String string = PoseState.animationFileFor(animIndex);

    // Plain concatenation with no separator, so the item's prefix must already end the way the
    // animation file name expects.
    return pathPrefix + string;
  }

  /**
   * @brief Retornar instancia según su id, o null si no existe.
   */

  public EquipItem findById(int id) {

    // Returns the first match in list order, so a later item with the same id is never found here.
    for (EquipItem item : (Iterable<EquipItem>) this)
      if (item.hasId(id))
        return item;

    return null;
  }

  /**
   * @brief Retornar lista de items equipamento según el grupo.
   * 
   * @param groupID
   */

  public EquipItem[] findByGroup(int groupID) {

    Vector<EquipItem> list = new Vector<EquipItem>();

    for (EquipItem item : (Iterable<EquipItem>) this) {

      AssetInfo def = item.getDef();

      // Matching items keep their list order; when none match, the result is an empty array, not
      // null.
      if (def.groupId == groupID)

        list.add(item);
    }

    EquipItem[] result = new EquipItem[list.size()];

    list.copyInto(result);

    return result;
  }

  /**
   * @brief Retornar el valor de la animación para el equipo con ese id.
   * 
   * @param equipID
   * @param abbrev
   */

  public float getValueById(int equipID, String abbrev) {

    EquipItem item = findById(equipID);

    return getValueOf(item, abbrev);
  }

  /**
   * @brief Obtener el valor de una instancia equipItem según la animación
   * abreviada. Retorna -1 si no hay item.
   * 
   * @param item
   * @param abbrev
   */

  public float getValueOf(EquipItem item, String abbrev) {

    // -1 marks a missing item, so callers cannot tell it apart from an item whose speed is -1.
    return item == null ? -1 : item.getAnimSpeed(abbrev);
  }

  /**
   * @brief Determina si el equipamento tiene una entrada válida para la
   *        animación solicitada.
   * 
   * @param equipmentID
   * @param animationID
   */

  public boolean hasEntry(int equipmentID, int animationID) {

    EquipItem item = findById(equipmentID);

    if (item == null)
      return false;

    String anim = PoseState.animationFileFor(animationID);

    // An item whose value for this animation is -1 counts as having no entry, the same as an
    // unknown id.
    return getValueOf(item, anim) == -1 ? false : true;
  }
}
