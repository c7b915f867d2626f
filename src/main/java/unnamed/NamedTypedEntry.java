/*
 * An entry with a name field and a type field, registered with the base under slots 2 and 3.
 * readFields fills them from a FieldReadContext, and copyFrom fills them from another entry's
 * field keys. writeTo prints descriptor, owner name, name and type only when the entry is
 * complete. Equality and hashing use access flags and the resolved name and type strings.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;

public class NamedTypedEntry extends BaseEntry {
	public final TypedField nameField = new TypedField(ItemKind.NAME);
	public final TypedField typeField = new TypedField(ItemKind.TYPE);

	public NamedTypedEntry(int owner, int index) {
		// The base constructor receives owner + 2, not owner itself.
		super(owner + 2, index);
		this.registerField(2, this.nameField);
		this.registerField(3, this.typeField);
	}

	@Override
	public void writeTo(CodeWriter writer) throws IOException {
		// Synthetic entries, and entries missing either field, write nothing.
		if (this.isComplete()) {
			this.getKind().descriptor.writeTo(writer);
			writer.write(this.owner.name);
			writer.writeSeparator(", ", 0, 2);
			this.nameField.writeTo(writer);
			writer.writeChar(':');
			this.typeField.writeTo(writer);
		}

	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other != null && this.getClass() == other.getClass()) {
			NamedTypedEntry that = (NamedTypedEntry) other;
			// Compared by exact class, access flags and the resolved strings, not by the field
			// objects.
			if (this.getAccessFlags() == that.getAccessFlags() && Objects.equals(this.getName(), that.getName()) && Objects.equals(this.getType(), that.getType())) {
				return true;
			}
		}

		return false;
	}

	public final String getName() {
		StringNode node = (StringNode) this.nameField.value;
		return node != null ? node.getStringValue() : null;
	}

	public final String getType() {
		TypeNode node = (TypeNode) this.typeField.value;
		return node != null ? node.getName() : null;
	}

	@Override
	public int hashCode() {
		// Uses the same values as equals, combined as (flags * 31 + name) * 31 + type, where a
		// null string adds 0.
		int result = this.getAccessFlags() * 31;
		String name = this.getName();
		if (name != null) {
			result += name.hashCode();
		}

		result *= 31;
		String type = this.getType();
		if (type != null) {
			result += type.hashCode();
		}

		return result;
	}

	@Override
	public void readFields(ReadContext context) throws IOException {
		super.readFields(context);
		FieldReadContext fieldContext = (FieldReadContext) context;
		this.nameField.setValue(fieldContext.name);
		this.typeField.setValue(fieldContext.type);
	}

	@Override
	public String toString() {
		return super.toString() + ", " + this.nameField + ":" + this.typeField;
	}

	@Override
	public EntryKind getKind() {
		return EntryKind.NAMED;
	}

	@Override
	public boolean isComplete() {
		return !this.isSynthetic() && this.nameField.value != null && this.typeField.value != null;
	}

	@Override
	public void copyFrom(Entry other) {
		super.copyFrom(other);
		NamedTypedEntry that = (NamedTypedEntry) other;
		// Takes the other entry's field keys through getKey, not its field objects.
		this.nameField.setValue(that.nameField.getKey());
		this.typeField.setValue(that.typeField.getKey());
	}
}
