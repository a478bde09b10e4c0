/**
 * Engine key code table that MG_RENDERER implements; no code reads a constant from it.
 */
public interface MG_KEY_CODES {
}
