/*
 * Names two text categories: editable and static.
 */
package unnamed;

public enum TextType {
	EditableText,
	StaticText
}
