/*
 * Key that pairs an int mode with a ClassNameRef scope. Equality requires both to match after the
 * base key check.
 */
package unnamed;

public final class Restriction extends StringKey {
  public final int mode;
  public final ClassNameRef scope;

	public Restriction(int mode, ClassNameRef name) {
		// Every instance passes the same base key, so instances are told apart only by mode and
		// scope.
		super(ClassNameRef.DEFAULT.key);
		this.scope = name;
		this.mode = mode;
	}

  public final int getMode() {
    return this.mode;
  }
	
	public final ClassNameRef getScope() {
		return this.scope;
	}

  public final boolean matchesKey(Object o) {
    if (super.matchesKey(o)) {
      Restriction restriction = (Restriction) o;
      return this.mode == restriction.mode && this.scope.equals(restriction.scope);
    }
    return false;
  }

	public final String toString() {
    int mode = this.mode;
		// Mode 2 prints only the mode name, while other modes append the scope.
		if (mode == 2) {
			return TextUtil.nameOf(mode);
		}
    return TextUtil.nameOf(mode) + this.scope;
	}

  public final boolean isTerminal() {
    return true;
  }
}
