package unnamed;

// Holder left for the compiler's enum switch table
public abstract class SwitchMapHolder {
}
