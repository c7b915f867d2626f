/*
 * Represents one binary XML attribute whose buffer stores three ints: a namespace reference at
 * offset 0, a name reference at offset 4 and a value string reference at offset 8. Each reference
 * is mirrored by a BaseRef registered with the string holder it names. The name reference also
 * links the attribute into a ResourceUsage that supplies its resource id. The namespace reference
 * is cached as a ScanSession in packageRef, with the attribute listed in that session's scanTasks.
 * Methods that rewrite an offset first detach the old BaseRef, write the new int, then create and
 * register a fresh one, so holder reference lists stay in step with the buffer.
 */
package unnamed;

import com.reandroid.arsc.chunk.PackageBlock;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Natural order puts attributes that have a resource id first, sorted by id, and the rest after
 * them, sorted by name.
 */
public final class XmlAttribute extends ResourceNode implements Comparable {
    /**
     * Registered reference to the holder named by the namespace int at offset 0; it is rebuilt
     * whenever that int changes.
     */
    public BaseRef namespaceNode;
    /**
     * Registered reference to the holder named by the name int at offset 4.
     */
    public BaseRef nameNode;
    /**
     * Cached session for the namespace reference; while it is set, this attribute sits in its
     * scanTasks, so it is always removed there before the field is cleared or replaced.
     */
    public ScanSession packageRef;
    /**
     * Registered reference to the holder named by the value string int at offset 8.
     */
    public BaseRef valueNode;
    /**
     * Reference this attribute has put into its ResourceUsage's users list; null while the
     * attribute is not linked.
     */
    public BaseRef entryLink;

    public XmlAttribute(int offset, int size) {
        super(offset, size);
    }

    /**
     * Returns the plain name unless resolve is set and a session with a non-null name is found for
     * the namespace reference; in that case the result is prefix:name. A negative namespace
     * reference means no prefix.
     */
    public final String getPrefixedName(boolean resolve) {
        String name = getName();
        if (name != null && resolve) {
            int i = BaseBlock.readIntAt(0, this.buffer);
            String prefix = null;
            ScanSession ref;
            if (i >= 0) {
                ref = this.packageRef;
                // The cached session is used only if its id still equals the reference; otherwise
                // the table is searched, and the result is not stored back in packageRef.
                if (ref == null || ref.id.value != i) {
                    PackageIndex table = this.getResourceTable();
                    if (table != null) {
                        ref = table.findScanSession(i);
                    } else {
                        ref = null;
                    }
                }
            } else {
                ref = null;
            }
            if (ref != null) {
                prefix = ref.getName();
            }
            if (prefix == null) {
                return name;
            }
            return JsonResponses.concat(prefix, ":", name);
        }
        return name;
    }

    /**
     * Picks the local part by resource id: id 0 uses the unprefixed name, an id whose package info
     * has a name uses that name, and any other id is formatted with the "r0x" prefix. With resolve
     * set, a non-null getPackageName result is prepended as pkg:local.
     */
    public final String getQualifiedName(boolean resolve) {
        int id = this.getResourceId();
        String a;
        if (id == 0) {
            a = this.getPrefixedName(false);
            if (resolve) {
                String pkg = this.getPackageName();
                if (pkg != null) {
                    return JsonResponses.concat(pkg, ":", a);
                }
            }
            return a;
        }
        PackageInfo b = this.getPackageInfo();
        if (b != null && b.getName() != null) {
            a = b.getName();
            if (resolve && a != null) {
                String pkg = this.getPackageName();
                if (pkg != null) {
                    return JsonResponses.concat(pkg, ":", a);
                }
            }
            return a;
        }
        a = MiscUtils2.formatUnknownId(id, "r0x");
        if (resolve) {
            String pkg = this.getPackageName();
            if (pkg != null) {
                return JsonResponses.concat(pkg, ":", a);
            }
        }
        return a;
    }

    /**
     * Derives the package prefix from the namespace session name, the package info or the top byte
     * of the resource id, in that order of preference depending on which of them are available.
     */
    public final String getPackageName() {
        int id = this.getResourceId();
        boolean matches = false;
        int namespaceRef = BaseBlock.readIntAt(0, this.buffer);
        ScanSession ref;
        if (namespaceRef >= 0) {
            ref = this.packageRef;
            if (ref == null || ref.id.value != namespaceRef) {
                PackageIndex table = this.getResourceTable();
                if (table != null) {
                    ref = table.findScanSession(namespaceRef);
                } else {
                    ref = null;
                }
            }
        } else {
            ref = null;
        }
        // The namespace name is resolved the same way as in getPrefixedName and is null when no
        // session is found.
        String namespaceName = ref != null ? ref.getName() : null;
        if (id != 0) {
            PackageInfo info = this.getPackageInfo();
            if (info != null) {
                PackageBlock pkg = info.packageBlock;
                ResourceEntry table = pkg.E1();
                // The namespace name can stand in for the package only when E1 is null or holds at
                // most one element; otherwise A1() of the package is returned.
                if (table == null || table.size() <= 1) {
                    // A package named android accepts only the namespace name android; any other
                    // package accepts any valid namespace name except android.
                    if ("android".equals(pkg.getName())) {
                        matches = "android".equals(namespaceName);
                    } else if (!"android".equals(namespaceName)) {
                        matches = NameChecks.isValidName(namespaceName);
                    }
                    if (matches) {
                        return namespaceName;
                    }
                }
                return pkg.A1();
            }
            if (id == 0) {
                return null;
            }
            // the highest byte of a resource id is the package id
            int packageIndex = id >> 24 & 255;
            // Example: id 0x01010000 gives byte 1 and "android", id 0x7f010000 gives byte 0x7f and
            // "app", and a top byte of 0 gives null.
            if (packageIndex == 1) {
                return "android";
            }
            if (packageIndex != 0) {
                return "app";
            }
            return null;
        }
        // Without a resource id, the namespace name is kept only if both it and the namespace URI
        // pass their name checks.
        if (!NameChecks.isValidName(namespaceName) || !NameChecks.isValidNamespace(getNamespaceUri())) {
            return null;
        }
        return namespaceName;
    }

    /**
     * Looks up the holder named by offset 4 and returns its ResourceUsage. A negative reference, a
     * missing table or a missing holder gives null. A holder of any other type makes the cast
     * throw.
     */
    public final ResourceUsage getEntry() {
        int i = BaseBlock.readIntAt(4, this.buffer);
        NameHolder h;
        ResourceTable table;
        if (i >= 0 && (table = this.getTable()) != null) {
            h = table.getHolder(i);
        } else {
            h = null;
        }
        ResourceNameHolder res = (ResourceNameHolder) h;
        return res == null ? null : res.usage;
    }

    /**
     * Narrows the inherited table to ResourceTableCache and returns null for any other kind, so
     * callers treat a non-cache table as no table.
     */
    @Override
    public final ResourceTableCache getTable() {
        ResourceTable table = super.getTable();
        return table instanceof ResourceTableCache ? (ResourceTableCache) table : null;
    }

    /**
     * Reads the string of the holder named at offset 0; the result is null when the reference is
     * negative, no table exists or no holder is found.
     */
    public final String getNamespaceUri() {
        NameHolder h;
        int i = BaseBlock.readIntAt(0, this.buffer);
        if (this.getTable() != null && i >= 0) {
            h = this.getTable().getHolder(i);
        } else {
            h = null;
        }
        return h == null ? null : h.getString();
    }

    @Override
    public final int compareTo(Object other) {
        return compareWith((XmlAttribute) other);
    }

    /**
     * Example: ids 0x01010003 and 0x7f010000 compare as -1 through the signed int comparison. Ids
     * of 0 and 0x01010003 give 1, so the id-less attribute sorts last. Two attributes without an
     * id compare by name, with null treated as the empty string.
     */
    public final int compareWith(XmlAttribute target) {
        int a = this.getResourceId();
        int b = target.getResourceId();
        if (a == 0 && b != 0) {
            return 1;
        } else if (b == 0 && a != 0) {
            return -1;
        } else {
            if (a != 0) {
                return Integer.compare(a, b);
            } else {
                String nameA = this.getName();
                String nameB = target.getName();
                return (nameA == null ? "" : nameA).compareTo(nameB == null ? "" : nameB);
            }
        }
    }

    /**
     * Finds or creates the ResourceUsage for id in the ResourcePool reached through the table's
     * Pool attachment, then points the name reference at that usage's offset. If no pool holder is
     * reachable, nothing changes.
     */
    @Override
    public final void assignResourceId(int id) {
        ResourceUsage usage;
        Pool pool;
        PackageIndex table = this.getResourceTable();
        PoolHolder holder = null;
        if (table != null && (pool = (Pool) table.getAttachment(Pool.class)) != null) {
            holder = pool.holder;
        }
        if (holder != null) {
            ResourcePool pool1 = (ResourcePool) holder.pool;
            pool1.prepare();
            HashMap<Integer, ResourceUsage> map = pool1.usages;
            usage = map.get(id);
            // A new usage is added to the pool, marked dirty and also stored in the map, so a
            // later call with the same id reuses it instead of adding a second one.
            if (usage == null) {
                usage = new ResourceUsage(id);
                pool1.addUsage(usage);
                pool1.dirty = true;
                map.put(id, usage);
            }
            this.setResourceIdRef(usage.offset);
        }
    }

    /**
     * Restores name and id first. When a namespace_uri is given, it then points the namespace
     * reference at the matching node's slot before the base reads the remaining attributes.
     */
    @Override
    public final void readAttributes(AttributeMap attributes) {
        String idValue = attributes.getString("name", "");
        int id = attributes.getInt(0, "id");
        this.setNameAndId(id, idValue);
        ScanSession ref = null;
        String id2 = attributes.getString("namespace_uri", null);
        if (id2 != null) {
            // A URI the table does not know falls back to the default scope's node for that URI
            // with an empty name.
            LineAwareNode node = this.getResourceTable().findNodeByNamespace(id2);
            if (node == null) {
                node = this.getResourceTable().getDefaultScope().findNodeByNamespaceAndName(id2, "");
            }
            int i = node.traceSlot.value;
            // Only a different slot triggers a rewrite. The old holder is found while the buffer
            // still holds the old reference, so it can drop the old namespace ref after the new
            // value is written.
            if (i != BaseBlock.readIntAt(0, this.buffer)) {
                int oldRef = BaseBlock.readIntAt(0, this.buffer);
                NameHolder old;
                ResourceTable table;
                if (oldRef >= 0 && (table = this.getTable()) != null) {
                    old = table.getHolder(oldRef);
                } else {
                    old = null;
                }
                BaseBlock.writeIntAt(this.buffer, 0, i);
                if (old != null) {
                    old.removeRef(this.namespaceNode);
                }
                this.namespaceNode = this.createNodeRef(0);
                // The attribute leaves the old session's scanTasks and joins the session found for
                // the new reference, which keeps packageRef and scanTasks consistent.
                ScanSession current = this.packageRef;
                if (current != null) {
                    this.packageRef = null;
                    current.scanTasks.remove(this);
                }
                int newRef = BaseBlock.readIntAt(0, this.buffer);
                if (newRef >= 0) {
                    ScanSession cached = this.packageRef;
                    if (cached != null && cached.id.value == newRef) {
                        ref = cached;
                    } else {
                        PackageIndex table1 = this.getResourceTable();
                        if (table1 != null) {
                            ref = table1.findScanSession(newRef);
                        }
                    }
                }
                if (ref != null) {
                    this.packageRef = ref;
                    ref.scanTasks.add(this);
                }
            }
        }
        super.readAttributes(attributes);
    }

    /**
     * Returns the Pool attached to the enclosing PackageIndex, or null when there is no such
     * ancestor.
     */
    @Override
    public final PoolBase findPool() {
        PackageIndex table = this.getResourceTable();
        return table != null ? (Pool) table.getAttachment(Pool.class) : null;
    }

    /**
     * For a STRING value the data int is a string index, so the value reference follows it. Any
     * other type writes -1, which setValueStringRef stores with no holder ref.
     */
    @Override
    public final void refreshValueRef() {
        if (this.getValueType() == ValueKind.STRING) {
            this.setValueStringRef(this.getValueData());
        } else {
            this.setValueStringRef(-1);
        }
    }

    @Override
    public final void onDetach(AttributeNode node) {
        this.detachNode(node);
    }

    @Override
    public final String toString() {
        boolean data = true;
        String name = this.getPrefixedName(data);
        if (name != null) {
            int id = this.getResourceId();
            if (id != 0) {
                name = JsonResponses.startBuilder(name, "(@").append(MiscUtils2.formatHex(id, 8)).append(")").toString();
            }
            ValueKind kind = this.getValueType();
            String value;
            if (kind == ValueKind.STRING) {
                value = this.getValueString();
            } else if (kind == ValueKind.BOOLEAN) {
                // Any nonzero data prints as true; only 0 prints false.
                boolean a = this.getValueData() == 0 ? false : data;
                value = String.valueOf(a);
            } else if (kind == ValueKind.DEC) {
                value = String.valueOf(this.getValueData());
            } else {
                value = "[" + kind + "] " + MiscUtils2.formatHex(this.getValueData(), 8);
            }

            // Only the STRING branch can leave value null, for example when the string is missing;
            // the raw data int is then printed after the kind.
            if (value != null) {
                return name + "=\"" + value + "\"";
            } else {
                return name + "[" + kind + "]=\"" + this.getValueData() + "\"";
            }
        } else {
            StringBuilder sb = new StringBuilder();
            StringConcat.appendHeader(XmlAttribute.class, sb, ": ");
            return sb.append(this.offset).append("{NamespaceReference=").append(BaseBlock.readIntAt(0, this.buffer)).append(", NameReference=").append(BaseBlock.readIntAt(4, this.buffer)).append(", ValueStringReference=").append(BaseBlock.readIntAt(8, this.buffer)).append(", ValueSize=").append(this.getValueSize()).append(", ValueTypeByte=").append(this.getValueTypeByte() & 255).append(", Data=").append(this.getValueData()).append("}").toString();
        }
    }

    /**
     * Acts only when the name reference actually changes. The entry link is dropped before the
     * write because getEntry reads offset 4 and must still see the old usage. Then the name ref
     * and entry link are rebuilt for the new value.
     */
    public final void setResourceIdRef(int num) {
        if (num != BaseBlock.readIntAt(4, this.buffer)) {
            this.unlinkFromEntry(this.getEntry());
            this.detachNode(this.nameNode);
            BaseBlock.writeIntAt(this.buffer, 4, num);
            this.nameNode = this.createNodeRef(4);
            this.linkToEntry();
        }
    }

    /**
     * After the base write, rebuilds every link derived from the buffer: value string linkage by
     * type, the three holder refs, the entry link and the scan session.
     */
    @Override
    public final void writeBlock(ReadContext context) {
        super.writeBlock(context);
        // A non-STRING value names no string, so unlinkAll drops those links. A STRING value is
        // attached to the table only while the table is not sealed.
        if (this.getValueType() != ValueKind.STRING) {
            this.unlinkAll();
        } else {
            ResourceTable table2 = this.getTable();
            if (table2 != null) {
                if (!table2.sealed) {
                    this.attachTo(table2);
                }
            }
        }
        // Each ref is detached before it is recreated, so no holder keeps a stale reference to
        // this attribute.
        this.detachNode(this.namespaceNode);
        this.namespaceNode = this.createNodeRef(0);
        this.detachNode(this.nameNode);
        this.nameNode = this.createNodeRef(4);
        this.detachNode(this.valueNode);
        this.valueNode = this.createNodeRef(8);
        this.linkToEntry();
        // The scan session is re-resolved from the freshly written namespace int, with the same
        // remove-then-add pattern used elsewhere.
        ScanSession ref = null;
        ScanSession current = this.packageRef;
        if (current != null) {
            this.packageRef = null;
            current.scanTasks.remove(this);
        }
        int i = BaseBlock.readIntAt(0, this.buffer);
        if (i >= 0) {
            ScanSession cached = this.packageRef;
            if (cached != null && cached.id.value == i) {
                ref = cached;
            } else {
                PackageIndex table1 = this.getResourceTable();
                if (table1 != null) {
                    ref = table1.findScanSession(i);
                }
            }
        }
        if (ref != null) {
            this.packageRef = ref;
            ref.scanTasks.add(this);
        }
    }

    /**
     * Adds name, resource id and namespace URI under the same keys that readAttributes reads back.
     */
    @Override
    public final AttributeMap toSerializable() {
        AttributeMap attributes = super.toSerializable();
        attributes.put("name", this.getName());
        attributes.put("id", this.getResourceId());
        attributes.put("namespace_uri", this.getNamespaceUri());
        return attributes;
    }

    /**
     * Registers a new BaseRef for the int at the given offset with the holder that int names. It
     * returns null for a negative offset, a missing table or a missing holder, and callers store
     * that null as their field.
     */
    public final BaseRef createNodeRef(int offset) {
        if (offset >= 0) {
            ResourceTable table = this.getTable();
            if (table != null) {
                NameHolder target = table.getHolder(BaseBlock.readIntAt(offset, this.buffer));
                if (target != null) {
                    BaseRef ref = new BaseRef(this, offset);
                    target.addRef(ref);
                    return ref;
                }
            }
        }
        return null;
    }

    /**
     * Keeps at most one users entry per attribute. If entryLink is set and a user already belongs
     * to this attribute, nothing changes. Otherwise any old link is removed and a new ref at
     * offset 4 is added, with the list created on first use.
     */
    public final void linkToEntry() {
        ResourceUsage usage = this.getEntry();
        if (usage != null) {
            if (this.entryLink != null && usage.users != null) {
                Iterator iterator = usage.users.iterator();
                while (iterator.hasNext()) {
                    ReferenceNode o = (ReferenceNode) iterator.next();
                    // already linked to this entry
                    if (o.getOwner(XmlAttribute.class) == this) {
                        return;
                    }
                }
            }
            this.unlinkFromEntry(usage);
            BaseRef ref = new BaseRef(this, 4);
            if (usage.users == null) {
                usage.users = new ReferenceList(0);
            }

            usage.users.add(ref);
            this.entryLink = ref;
        }
    }

    /**
     * Removes the ref through the table; a null ref or a missing table makes this a no-op.
     */
    public final void detachNode(ReferenceNode ref) {
        if (ref != null && this.getTable() != null) {
            this.getTable().removeReference(ref);
        }
    }

    /**
     * Removes entryLink from the usage's users and nulls the list once it is empty. When no users
     * remain, the usage and its resource holder are removed from their pools, with the index reset
     * first. Nothing happens unless the attribute is linked and a usage is given.
     */
    public final void unlinkFromEntry(ResourceUsage usage) {
        Pool pool;
        PoolHolder holder;
        if (this.entryLink != null && usage != null) {
            if (usage.users != null) {
                usage.users.remove(this.entryLink);
                if (usage.users.size() == 0) {
                    usage.users = null;
                }
            }
            this.entryLink = null;
            if (usage.users == null || usage.users.count == 0) {
                PackageIndex table1 = this.getResourceTable();
                if (table1 == null) {
                    pool = null;
                } else {
                    pool = (Pool) table1.getAttachment(Pool.class);
                }
                holder = pool == null ? null : pool.holder;
                if (holder != null) {
                    if (usage.entry != null && usage.offset >= 0) {
                        if (usage.users == null || usage.users.count == 0) {
                            ResourceNameHolder resource = usage.getResource();
                            // The holder is removed only when it is not shared, so other users of
                            // the same name keep it.
                            if (resource != null && resource.entry != null && resource.offset >= 0 && !resource.isShared()) {
                                pool = (Pool) holder.getAttachment(Pool.class);
                                ResourceTable table2 = pool == null ? null : pool.resourceTable;
                                if (table2 != null) {
                                    usage.setIndex(0);
                                    ((ResourcePool) holder.pool).remove(usage);
                                    table2.pool.remove(resource);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every link the attribute holds: the unlinkAll links, the scan session, the three
     * holder refs and the entry link. The entry is unlinked last and still resolves, because
     * offset 4 in the buffer is left unchanged.
     */
    public final void clearReferences() {
        this.unlinkAll();
        ScanSession current = this.packageRef;
        if (current != null) {
            this.packageRef = null;
            current.scanTasks.remove(this);
        }
        this.detachNode(this.namespaceNode);
        this.detachNode(this.nameNode);
        this.detachNode(this.valueNode);
        this.namespaceNode = null;
        this.nameNode = null;
        this.valueNode = null;
        this.unlinkFromEntry(this.getEntry());
    }

    /**
     * Reads the string of the holder named at offset 4; the result is null for a negative
     * reference, no table or no holder.
     */
    public final String getName() {
        NameHolder h;
        int i = BaseBlock.readIntAt(4, this.buffer);
        if (this.getTable() != null && i >= 0) {
            h = this.getTable().getHolder(i);
        } else {
            h = null;
        }
        return h == null ? null : h.getString();
    }

    /**
     * Does nothing when both name and id already match. Otherwise it drops the name ref and entry
     * link, asks the table for a block matching id and name, and points the name reference at that
     * block's offset. If the lookup finds nothing, the buffer keeps its old reference and the
     * attribute stays unlinked.
     */
    @Override
    public final void setNameAndId(int id, String name) {
        if (!RectFactory.equalsOrBothNull(name, this.getName()) || id != this.getResourceId()) {
            this.detachNode(this.nameNode);
            this.unlinkFromEntry(this.getEntry());
            ResourceTableCache table = this.getTable();
            BaseBlock res = table == null ? null : table.lookup(id, name);
            if (res != null) {
                this.setResourceIdRef(res.offset);
                // The ref and link are rebuilt here as well because setResourceIdRef skips
                // everything when the offset is unchanged, which would leave the name ref detached
                // after the step above.
                this.detachNode(this.nameNode);
                this.nameNode = this.createNodeRef(4);
                this.linkToEntry();
            }
        }
    }

    /**
     * The id is the linked usage's value. 0 means no id, which the naming, ordering and namespace
     * methods treat as a plain named attribute.
     */
    @Override
    public final int getResourceId() {
        ResourceUsage entry = this.getEntry();
        return entry != null ? entry.value : 0;
    }

    public final PackageIndex getResourceTable() {
        return (PackageIndex) this.findAncestor(PackageIndex.class);
    }

    /**
     * Skips the work when the key already matches and a live ref exists. Otherwise, given a table,
     * it writes the holder's offset and registers a new ref, or writes the raw key with no ref
     * when no holder exists. Without a table nothing changes.
     */
    public final void setValueStringRef(int key) {
        NameHolder holder;
        if (key == BaseBlock.readIntAt(8, this.buffer) && this.valueNode != null) {

        } else {
            ResourceTable table = this.getTable();
            if (table != null) {
                holder = table.getHolder(key);
                this.detachNode(this.valueNode);
                if (holder == null) {
                    BaseBlock.writeIntAt(this.buffer, 8, key);
                    this.valueNode = null;
                } else {
                    BaseBlock.writeIntAt(this.buffer, 8, holder.offset);
                    this.valueNode = new BaseRef(this, 8);
                    holder.addRef(this.valueNode);
                }
            }
        }
    }

    /**
     * Keeps the stored URI when it fits the resource id, else substitutes a standard URI. With id
     * 0 only a valid namespace is kept. Top byte 0 keeps empty or valid URIs, byte 1 keeps only
     * the android URI, and other bytes keep a valid non-android URI that passes
     * isAndroidNamespace.
     */
    public final String getResolvedNamespaceUri() {
        String namespaceName = this.getNamespaceUri();
        int id = this.getResourceId();
        PackageInfo info;
        if (id == 0) {
            if (NameChecks.isValidNamespace(namespaceName)) {
                return namespaceName;
            }
        } else {
            info = this.getPackageInfo();
            int packageIndex = id >> 24 & 255;
            boolean b = true;
            if (packageIndex == 0) {
                if (!UtilsKt.isNullOrEmpty(namespaceName) && !NameChecks.isValidNamespace(namespaceName)) {
                    b = false;
                }
            } else if (packageIndex == 1) {
                b = "http://schemas.android.com/apk/res/android".equals(namespaceName);
            } else if ("http://schemas.android.com/apk/res/android".equals(namespaceName) || !NameChecks.isAndroidNamespace(namespaceName) || !NameChecks.isValidNamespace(namespaceName)) {
                b = false;
            }

            if (b) {
                return namespaceName;
            } else {
                // Example: id 0x7f010000 with the android URI stored is rejected and becomes
                // res-auto. With package info, only z1() == 1 and a package named android give the
                // android URI. Without info, byte 1 gives android, other nonzero bytes give
                // res-auto and byte 0 gives null.
                String name = "http://schemas.android.com/apk/res-auto";
                if (info != null) {
                    PackageBlock pkg = info.packageBlock;
                    if (pkg.z1() == 1 && "android".equals(pkg.getName())) {
                        return "http://schemas.android.com/apk/res/android";
                    }
                    return name;
                } else {
                    if (id != 0) {
                        if (packageIndex == 1) {
                            return "http://schemas.android.com/apk/res/android";
                        } else if (packageIndex != 0) {
                            return "http://schemas.android.com/apk/res-auto";
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Empty strings are treated as null. With both arguments null, the namespace reference is
     * cleared to -1. Otherwise a node is looked up by namespace and name, namespace alone or name
     * alone, and its slot is written. The result is true only when the reference changed.
     */
    public final boolean resolveAndSetReference(String namespaceUri, String name) {
        boolean empty1 = UtilsKt.isNullOrEmpty(namespaceUri);
        ScanSession ref = null;
        if (empty1) {
            namespaceUri = null;
        }
        if (UtilsKt.isNullOrEmpty(name)) {
            name = null;
        }
        if (namespaceUri == null && name == null) {
            // Already cleared: nothing to detach or re-resolve, so report no change.
            if (-1 == BaseBlock.readIntAt(0, this.buffer)) {
                return false;
            }
            int i = BaseBlock.readIntAt(0, this.buffer);
            NameHolder old;
            ResourceTable table;
            if (i >= 0 && (table = this.getTable()) != null) {
                old = table.getHolder(i);
            } else {
                old = null;
            }
            // The old holder was fetched before this write so it can still drop the namespace ref.
            BaseBlock.writeIntAt(this.buffer, 0, -1);
            if (old != null) {
                old.removeRef(this.namespaceNode);
            }
            this.namespaceNode = this.createNodeRef(0);
            ScanSession current = this.packageRef;
            if (current != null) {
                this.packageRef = null;
                current.scanTasks.remove(this);
            }
            int newRef = BaseBlock.readIntAt(0, this.buffer);
            if (newRef >= 0) {
                ScanSession cached = this.packageRef;
                if (cached != null && cached.id.value == newRef) {
                    ref = cached;
                } else {
                    PackageIndex table1 = this.getResourceTable();
                    if (table1 != null) {
                        ref = table1.findScanSession(newRef);
                    }
                }
            }
            if (ref != null) {
                this.packageRef = ref;
                ref.scanTasks.add(this);
            }
            return true;
        }
        PackageIndex table = this.getResourceTable();
        if (table != null) {
            LineAwareNode node;
            if (namespaceUri != null && name != null) {
                node = table.findNodeByNamespaceAndName(namespaceUri, name);
            } else if (namespaceUri != null) {
                node = table.findNodeByNamespace(namespaceUri);
            } else {
                node = table.findNodeByName(name, null);
            }
            if (node != null) {
                int i = node.traceSlot.value;
                // The same slot means no change, so the existing refs and session stay as they
                // are.
                if (i == BaseBlock.readIntAt(0, this.buffer)) {
                    return false;
                }
                int oldRef = BaseBlock.readIntAt(0, this.buffer);
                NameHolder old;
                ResourceTable stringTable;
                if (oldRef >= 0 && (stringTable = this.getTable()) != null) {
                    old = stringTable.getHolder(oldRef);
                } else {
                    old = null;
                }
                BaseBlock.writeIntAt(this.buffer, 0, i);
                if (old != null) {
                    old.removeRef(this.namespaceNode);
                }
                this.namespaceNode = this.createNodeRef(0);
                // Same remove-then-add session update as in writeBlock, keyed on the new slot.
                ScanSession current = this.packageRef;
                if (current != null) {
                    this.packageRef = null;
                    current.scanTasks.remove(this);
                }
                int newRef = BaseBlock.readIntAt(0, this.buffer);
                if (newRef >= 0) {
                    ScanSession cached = this.packageRef;
                    if (cached != null && cached.id.value == newRef) {
                        ref = cached;
                    } else {
                        PackageIndex table1 = this.getResourceTable();
                        if (table1 != null) {
                            ref = table1.findScanSession(newRef);
                        }
                    }
                }
                if (ref != null) {
                    this.packageRef = ref;
                    ref.scanTasks.add(this);
                }
                return true;
            }
        }
        return false;
    }
}
