/**
 * Action triggered by a board item; execute reports whether it acted.
 */
public interface ItemAction {
    boolean execute(Match3Item actItem);
}
