/*
 * Command of kind KeyType.INIT that carries a required item entry and its owning context; toString
 * prints it as INIT{payload}.
 */
package unnamed;

import java.util.Objects;

public final class InitCommand extends Command {

	public final MethodContext2 owner;
	public final ItemEntry payload;

	public InitCommand(MethodContext2 owner, ItemEntry id) {
		this.owner = owner;
		Objects.requireNonNull(id);
		this.payload = id;
	}

	@Override
	public final Transform getKind() {
		return KeyType.INIT;
	}

	@Override
	public final String toString() {
		return "INIT{" + this.payload + "}";
	}
}
