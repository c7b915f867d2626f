/*
 * Renders one of two composable bodies bound to a text state holder, chosen by the constructor
 * that built it. Navigator first gives mode 0, a node holding a localized prompt, a spacer and a
 * text field. State first gives mode 1, a panel with a label. Both bodies create their state
 * callback once through the composer's remembered-value slot and reuse it on later recompositions.
 */
package unnamed;

public final class ConditionalContent implements Continuation3 {
   public final int mode;
   public final LocaleStrings navigator;
   public final MutableValue titleState;

   /**
    * Argument order alone selects mode 1; the stored fields are the same as in the other
    * constructor.
    */
   public ConditionalContent(MutableValue titleState, LocaleStrings navigator) {
      this.mode = 1;
      this.titleState = titleState;
      this.navigator = navigator;
   }

   public ConditionalContent(LocaleStrings navigator, MutableValue titleState) {
      this.mode = 0;
      this.navigator = navigator;
      this.titleState = titleState;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      int mode = this.mode;
      UnitValue fallback = UnitValue.INSTANCE;
      ObjectFactory marker = RememberMarkers.EMPTY;
      LocaleStrings navigator = this.navigator;
      MutableValue titleState = this.titleState;
      switch(mode) {
         case 0: {
            Composer2 composer = (Composer2) first;
            int changed = (Integer) second;
            // changed & 1, and whether its low two bits differ from 2, decide whether to build the
            // body; otherwise the group is skipped as a whole.
            if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
               ColumnPolicy columnPolicy = RememberUtil.rememberValue(Objects2.TOP, KeyType.START, composer, 0);
               int keyHash = Long.hashCode(composer.compoundKeyHash);
               DefaultMode locals = composer.currentLocals();
               IdentityModifier modifier = IdentityModifier.INSTANCE;
               ComposerLambda materialized = AppHelpers.wrapWithGroup(composer, modifier);
               NodeFactory factory = NodeSetters.CONSTRUCTOR;
               // The node is created while the composer is inserting and reused otherwise; the
               // NodeUpdater calls that follow apply to that node, so they must stay between
               // startNode and endNode.
               composer.startNode();
               if (composer.inserting) {
                  composer.createNode(factory);
               } else {
                  composer.useNode();
               }

               NodeUpdater.set(NodeSetters.SET_MEASURE_POLICY, composer, columnPolicy);
               NodeUpdater.set(NodeSetters.SET_LOCALS, composer, locals);
               Integer boxedKeyHash = keyHash;
               NodeUpdater.set(NodeSetters.SET_KEY_HASH, composer, boxedKeyHash);
               NodeUpdater.init(composer, NodeSetters.INIT_HOOK);
               NodeUpdater.set(NodeSetters.SET_MODIFIER, composer, materialized);
               // The prompt text is picked by navigator.useChinese, and its style is the body
               // style read from the current typography set.
               tr5.b(navigator.useChinese ? "\u7c98\u8d34\u5bfc\u51fa\u7684 YAML\uff08token \u884c\u53ef\u9009\uff09\u3002" : "Paste exported YAML (token optional).", null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((TypographySet) composer.consume(ColorSchemeSelector.DEFAULT_SCHEME)).bodyStyle, composer, 0, 0, 131070);
               Objects2.spacer(composer, SizeModifiers.height(modifier, 8.0F));
               // The field shows whatever titleState holds at this composition.
               String value = (String) titleState.getValue();
               Object remembered = composer.rememberedValue();
               // A match with RememberMarkers.EMPTY marks the first composition, and only then is
               // a StateSetter created and stored, so later passes reuse the same callback
               // instance.
               if (remembered == marker) {
                  remembered = new StateSetter(titleState, 0);
                  composer.updateRememberedValue(remembered);
               }

               // The field gets a fixed height of 160 built on SizeModifiers.BASE.
               ColorConverter.textField(value, (Invokable) remembered, SizeModifiers.height(SizeModifiers.BASE, 160.0F), false, null, null, null, null, null, null, null, false, 0, 0, null, null, composer, 432, 0, 8388600);
               composer.endNode(true);
            } else {
               composer.skipToGroupEnd();
            }
            return fallback;
         }
         default: {
            Composer2 composer = (Composer2) first;
            int changed = (Integer) second;
            if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
               Object remembered = composer.rememberedValue();
               if (remembered == marker) {
                  // Uses the same remember pattern as mode 0, but the stored callback is a
                  // StateAction on titleState, handed to the panel as its supplier.
                  remembered = new StateAction(titleState, 18);
                  composer.updateRememberedValue(remembered);
               }

               // The panel's label is a LabelContent block built from navigator.
               ValueUtils.renderPanelDefault((Supplier2) remembered, null, false, null, null, null, Comparators.composableBlock(1205209847, new LabelContent(navigator, 20), composer), composer, 805306374, 510);
            } else {
               composer.skipToGroupEnd();
            }

            return fallback;
         }
      }
   }
}
