/*
 * Holds one int read through the abstract readValue, and tells subclasses about later changes
 * through onValueChanged.
 */
package unnamed;

public abstract class IntValueSlot extends BaseValue implements ValueHolder4 {

  public int value;

  /**
   * Loading through readFrom stores the value directly and does not trigger onValueChanged.
   */
  @Override
  public void readFrom(ReadContext context) {
    this.value = this.readValue(context);
  }

  @Override
  public final int get() {
    return this.value;
  }

  /**
   * Setting the value it already holds does nothing, so onValueChanged runs only on a real change.
   * For example, 5 to 5 is ignored and 5 to 6 notifies.
   */
  @Override
  public final void setValue(int newValue) {
    if (newValue == this.value) {
      return;
    }
    this.value = newValue;
    this.onValueChanged(newValue);
  }

  @Override
  public String toString() {
    return Integer.toString(this.value);
  }

  /**
   * Subclasses provide how the int is decoded from the context, and what to do after a value
   * change.
   */
  public abstract int readValue(ReadContext context);

  public abstract void onValueChanged(int newValue);

  public IntValueSlot(int start, int end) {
    super(start, end);
  }
}
