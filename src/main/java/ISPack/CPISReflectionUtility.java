package ISPack;

/**
 * Creates instances of classes known only at run time, such as the registered CPISClient implementations.
 */
public final class CPISReflectionUtility
{
	private CPISReflectionUtility(){}

	/**
	 * Creates an instance of the given class through its no-argument constructor.
	 *
	 * @param clazz the class to instantiate
	 * @return the new instance
	 */
	public static <T> T newInstance(Class<T> clazz)
	{
		try
		{
			return clazz.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot create an instance of " + clazz, e);
		}
	}
}
