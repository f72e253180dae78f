package unnamed;

/**
 * Marker for the smart-home list rows (DeviceModel, SceneModel, DeviceGroupModel).
 */
public interface DataModel {
}
