/*
 * Immutable description of a tool: a name, an optional title and description, and input and output
 * JSON schemas. Value equality and hashing cover all five fields. Name must be non-null for equals
 * and hashCode to work, while the other fields may be null.
 */
package unnamed;

import org.json.JSONObject;

public final class ToolDef {

    public final String name;
    public final String title;
    public final String description;
    public final JSONObject inputSchema;
    public final JSONObject outputSchema;

    public ToolDef(String name, String title, String description, JSONObject inputSchema, JSONObject outputSchema) {
        this.name = name;
        this.title = title;
        this.description = description;
        this.inputSchema = inputSchema;
        this.outputSchema = outputSchema;
    }

    @Override
    public boolean equals(Object other) {
        // Identity returns true at once. Any non-ToolDef, including null, returns false.
        if (this != other) {
            if (other instanceof ToolDef) {
                ToolDef otherToolDef = (ToolDef) other;

                // name is compared with equals directly, so a null name throws. The other fields
                // go through Objects2.areEqual, and the schemas rely on JSONObject's own equals.
                if (!this.name.equals(otherToolDef.name) || !Objects2.areEqual(this.title, otherToolDef.title) || !Objects2.areEqual(this.description, otherToolDef.description) || !Objects2.areEqual(this.inputSchema, otherToolDef.inputSchema) || !Objects2.areEqual(this.outputSchema, otherToolDef.outputSchema)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded into a running value multiplied by 31, with null fields counting as
        // 0. When all four optional fields are null, the result is name.hashCode() times 31 to the
        // fourth power, that is times 923521.
        int hash = this.name.hashCode() * 31;
        int fieldHash;
        hash = (hash + (this.title == null ? 0 : this.title.hashCode())) * 31;
        if (this.description == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.description.hashCode();
        }
        hash = (hash + fieldHash) * 31;
        if (this.inputSchema == null) {
            fieldHash = 0;
        } else {
            fieldHash = this.inputSchema.hashCode();
        }

        hash = (hash + fieldHash) * 31;
        int result;
        if (this.outputSchema == null) {
            result = 0;
        } else {
            result = this.outputSchema.hashCode();
        }
        return hash + result;
    }

    @Override
    public String toString() {
        return "ToolDef(name=" + this.name + ", title=" + this.title + ", description=" + this.description + ", inputSchema=" + this.inputSchema + ", outputSchema=" + this.outputSchema + ")";
    }
}
