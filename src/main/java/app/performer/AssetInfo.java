package app.performer;

import common.util.IniFile;
import com.jme3.math.Vector3f;

/**
 * @brief Esta clase implementa la información de cada sección valida en
 *        realViewAsset.ini.
 * 
 * Cada instancia de AssetInfo corresponde a un modelo 3D.
 */

public class AssetInfo {

  /**
   * The EquipItem this definition belongs to.
   */
  EquipItem parent;

  /** Id del modelo */

  int assetId;

  /** ID del grupo de items equipamento */

  int groupId;

  /** El título del modelo 3D */

  String title;

  /** Información detallada del modelo 3D */

  String description;

  /** Nombre del proveedor del equipamento */

  String vendor;

  /** Ruta web del proveedor */

  String vendorUrl;

  /** Ruta del modelo 3D */

  String path;

  /**
   * Correcciones opcionales de traslación, rotación y escala del modelo.
   */

  Vector3f translation;

  Vector3f rotation;

  Vector3f scale;

  /**
   * Nombre del hueso donde será conectado el equipamento.
   */

  String connectingBodyPart;

  /**
   * Ruta del material.
   */

  String materialPath;

  /**
   * Ruta de las texturas.
   */

  String texturePath;

  /**
   * Prefijo de los archivos de animación.
   */

  String animationPrefix;

  /**
   * @brief Constructor. Se configura la información de cada sección.
   * 
   * @param parent
   * @param ini
   * @param section
   * @throws Exception si la sección no tiene ID.
   */

  public AssetInfo(EquipItem parent, IniFile ini, String section)
      throws Exception {

    // ID is the only required key. -1 is both the default and the missing marker, so an explicit
    // ID of -1 is rejected the same way as a missing ID.
    this.parent = parent;

    // Id del objeto.
    assetId = ini.getInt(section, "ID", -1);

    // Validar el id
    if (assetId == -1)
      throw new Exception("Informaion in realViewAsset.ini"
          + " for " + section + " not found.");

    // Información opcional.
    groupId = ini.getInt(section, "Group", -1);

    // Only Title, Description and Vendor have non-null defaults. Every key read after these
    // defaults to null when absent.
    title = ini.getString(section, "Title", "Untitled");

    description = ini.getString(section, "Description", "");
    vendor = ini.getString(section, "Vendor", "");
    // Defaults to null rather than "", so that hasVendorUrl reports false only when the key is
    // absent.
    vendorUrl = ini.getString(section, "VendorURL", null);

    // Ruta del modelo que se debe cargar (opcional)
    path = ini.getString(section, "Path", null);

    // Correcciones del modelo.
    translation = ini.getVector(section, "Translation", (Vector3f) null);
    // A null correction vector means the model gets no correction on that component.
    rotation = ini.getVector(section, "Rotation", (Vector3f) null);
    scale = ini.getVector(section, "Scale", (Vector3f) null);

    // Hueso donde se debe atachear el objeto. Por ejemplo: RArm
    connectingBodyPart = ini.getString(section, "ConnectingBodyPart", null);

    // Configurar si se debe setear un material personalizado.
    materialPath = ini.getString(section, "MaterialPath", null);

    // Texturas del modelo.
    texturePath = ini.getString(section, "TexturePath", null);

    // Prefijo de la animación
    animationPrefix = ini.getString(section, "animationPrefix", null);
  }

  /**
   * @brief Determina si este modelo tiene seteado un material.
   */

  boolean hasMaterialPath() {

    // True whenever the MaterialPath key was present, even if its value is empty.
    return materialPath != null ? true : false;
  }

  public String getTitle() {

    return title;
  }

  public String getVendor() {

    return vendor;
  }

  public boolean hasVendorUrl() {

    return vendorUrl != null ? true : false;
  }

  public String getVendorUrl() {

    return vendorUrl;
  }

  public String getDescription() {

    return description;
  }
}
