/*
 * Immutable value holding a credited project's name, role and url, with field-by-field equality
 * and a hash built from the same three fields.
 */
package unnamed;

public final class CreditProject {
    public final String name;
    public final String role;
    public final String url;

    public CreditProject(String str, String str2, String str3) {
        name = str;
        role = str2;
        url = str3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CreditProject)) {
            return false;
        }
        CreditProject c = (CreditProject) obj;
        // Every field is compared with equals, so two instances are equal only when the name, the
        // role and the url all match.
        if (!name.equals(c.name) || !role.equals(c.role) || !url.equals(c.url)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The name's hash times 31 goes into HashCombiner.combine together with role, and the
        // url's hash is added to that result.
        return url.hashCode() + HashCombiner.combine(role, name.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "CreditProject(name=" + name + ", role=" + role + ", url=" + url + ")";
    }
}
