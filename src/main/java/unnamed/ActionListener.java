package unnamed;

/**
 * View side of SoundBinderPresenter; the presenter holds it but calls nothing on it.
 */
public interface ActionListener {
}
