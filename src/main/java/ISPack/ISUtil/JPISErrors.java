package ISPack.ISUtil;

/**
 * Marker of the Image Server error codes; the codes are written as literals.
 */
public interface JPISErrors
{
}
