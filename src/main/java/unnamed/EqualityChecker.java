/*
 * Compares two value types after unwrapping both, under a config built from the default refiner
 * context. isEqual asks TypeComparison for type equality. isSameOrEqual builds its config with the
 * first argument set to true, returns true for identical unwrapped values, and otherwise asks
 * whether the first is a subtype of the second.
 */
package unnamed;

public final class EqualityChecker implements Defaults3
{
	public final Refiner context;
	public final Overrides comparator;

	public EqualityChecker()
	{
		this.context = Refiner.DEFAULT;
		this.comparator = new Overrides(Overrides.DEFAULT_STRATEGY);
	}

	public final boolean isEqual(ValueType valueSwitch1, ValueType valueChecker2)
	{
		KeyType key = AppHelpers.createDefaultConfig(false, null, this.context, 6);
		UnwrappedValue first = valueSwitch1.unwrap();
		UnwrappedValue second = valueChecker2.unwrap();

		return TypeComparison.isEqualTypes(key, first, second);
	}

	public final boolean isSameOrEqual(ValueType valueSwitch1, ValueType valueChecker2)
	{
		KeyType key = AppHelpers.createDefaultConfig(true, null, this.context, 6);
		UnwrappedValue first = valueSwitch1.unwrap();
		UnwrappedValue second = valueChecker2.unwrap();

		if (first == second) return true;

		TypeContext config = key.config;
		TypeComparison comparison = TypeComparison.INSTANCE;

		return comparison.isSubtypeOf(key, config, first, second);
	}
}
