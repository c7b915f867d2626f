/*
 * Declares extension fields on several message types and registers them with a registry. The
 * static block builds each descriptor once at class load, pairing the default instance of the
 * extended message with a field number, a wire type and the value class. registerExtensions then
 * adds each descriptor, so a registry must be passed through it before it knows any of these
 * extensions.
 */
package unnamed;

public abstract class ExtensionDescriptors {
    public static final ExtensionField intExtension;
    public static final ExtensionField rootMessageExtension;
    public static final ExtensionField contentMessageExtension;
    public static final ExtensionField pageMessageExtension;
    public static final ExtensionField itemMessageExtension;
    public static final ExtensionField itemMessageExtension152;
    public static final ExtensionField itemMessageExtension153;
    public static final ExtensionField headerMessageExtension;
    public static final ExtensionField nestedExtension;
    public static final ExtensionField footerMessageExtension;
    public static final ExtensionField linkMessageExtension;
    public static final ExtensionField metaMessageExtension;

    static {
        // Only scalar extension here: field 151 on IntTaggedMessage, typed INT32 and read as
        // Integer.
        intExtension = AbstractMessage2.newExtension(IntTaggedMessage.defaultInstance, 0, null, 151, WireFieldType.INT32, Integer.class);

        RootMessage ContentDefsSet = RootMessage.defaultInstance;
        LabelMessage ContentItemLabel = LabelMessage.defaultInstance;

        // Most descriptors reuse field number 150 with a LabelMessage value; they stay apart
        // because each extends a different message type, and an extension number is scoped to the
        // message it extends.
        rootMessageExtension = AbstractMessage2.newMessageExtension(ContentDefsSet, ContentItemLabel, 150, WireFieldType.MESSAGE, LabelMessage.class);

        contentMessageExtension = AbstractMessage2.newMessageExtension(ContentMessage.defaultInstance, ContentItemLabel, 150, WireFieldType.MESSAGE, LabelMessage.class);

        pageMessageExtension = AbstractMessage2.newMessageExtension(PageMessage.defaultInstance, ContentItemLabel, 150, WireFieldType.MESSAGE, LabelMessage.class);

        // BuiltMessage carries four extensions, on numbers 150, 152, 153 and 151
        // (headerMessageExtension), so these numbers must stay distinct within that type.
        itemMessageExtension = AbstractMessage2.newMessageExtension(BuiltMessage.defaultInstance, ContentItemLabel, 150, WireFieldType.MESSAGE, LabelMessage.class);

        itemMessageExtension152 = AbstractMessage2.newMessageExtension(BuiltMessage.defaultInstance, ContentItemLabel, 152, WireFieldType.MESSAGE, LabelMessage.class);
        itemMessageExtension153 = AbstractMessage2.newMessageExtension(BuiltMessage.defaultInstance, ContentItemLabel, 153, WireFieldType.MESSAGE, LabelMessage.class);
        PageTypeMessage ContentPageTypes = PageTypeMessage.defaultInstance;
        // Unlike its neighbours this descriptor goes through newExtension, passes
        // PageTypeMessage's default instance twice, and yields a PageTypeMessage value on field
        // 151.
        headerMessageExtension = AbstractMessage2.newExtension(BuiltMessage.defaultInstance, ContentPageTypes, ContentPageTypes, 151, WireFieldType.MESSAGE, PageTypeMessage.class);

        nestedExtension = AbstractMessage2.newMessageExtension(RepeatedFieldMessage.defaultInstance, ContentItemLabel, 150, WireFieldType.MESSAGE, LabelMessage.class);

        footerMessageExtension = AbstractMessage2.newMessageExtension(OptionList.defaultInstance, ContentItemLabel, 150, WireFieldType.MESSAGE, LabelMessage.class);

        linkMessageExtension = AbstractMessage2.newMessageExtension(Option.defaultInstance, ContentItemLabel, 150, WireFieldType.MESSAGE, LabelMessage.class);

        metaMessageExtension = AbstractMessage2.newMessageExtension(MetaMessage.defaultInstance, ContentItemLabel, 150, WireFieldType.MESSAGE, LabelMessage.class);
    }

    /**
     * Adds all twelve descriptors declared above; a newly declared extension has to be added here
     * as well or a registry filled by this method will not know it.
     */
    public static void registerExtensions(ExtensionRegistry registry) {
        registry.add(intExtension);
        registry.add(rootMessageExtension);
        registry.add(contentMessageExtension);
        registry.add(pageMessageExtension);
        registry.add(itemMessageExtension);
        registry.add(itemMessageExtension152);
        registry.add(itemMessageExtension153);
        registry.add(headerMessageExtension);
        registry.add(nestedExtension);
        registry.add(footerMessageExtension);
        registry.add(linkMessageExtension);
        registry.add(metaMessageExtension);
    }
}
