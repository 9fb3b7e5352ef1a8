package ISPack.ISUtil;

/**
 * Marker of the Image Server constants; the constants are written as literals.
 */
public interface JPISConstants
{
}
