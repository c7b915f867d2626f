/*
 * A scaffold measure policy. It subcomposes and measures the top bar, snackbar, fab, bottom bar
 * and main content in that order. From the insets and slot sizes it works out the fab's left
 * position and the snackbar and fab vertical offsets. It then stores the derived insets in
 * scaffoldState before measuring the main content. Finally it lays everything out at the incoming
 * maximum width and height through a ScaffoldMeasureBlock.
 */
package unnamed;

public final class ScaffoldContent implements Continuation3 {
    public final IntrinsicMeasurable2 insets;
    public final Continuation3 topBarContent;
    public final Continuation3 snackbarContent;
    public final Continuation3 fabContent;
    public final int fabPosition;
    public final Continuation3 bottomBarContent;
    public final ScaffoldState scaffoldState;
    public final Continuation3 mainContent;

    public ScaffoldContent(IntrinsicMeasurable2 paddingValues, Continuation3 content, Continuation3 content2, Continuation3 content3, int fabPosition, Continuation3 content4, ScaffoldState scaffoldState, Continuation3 content5) {
        this.insets = paddingValues;
        this.topBarContent = content;
        this.snackbarContent = content2;
        this.fabContent = content3;
        this.fabPosition = fabPosition;
        this.bottomBarContent = content4;
        this.scaffoldState = scaffoldState;
        this.mainContent = content5;
    }

    @Override // unnamed.Continuation3
    public final Object invoke(Object obj, Object obj2) {
        MeasureScope measureScope2 = (MeasureScope) obj;
        Constraints constraints = (Constraints) obj2;
        long j = constraints.packed;
        int iMaxWidth = Constraints.maxWidth(j);
        int iMaxHeight = Constraints.maxHeight(j);
        // A copy of the incoming constraints is made. The top bar, bottom bar and main content are
        // measured with it, and it is the base for the offset constraints of the snackbar and fab.
        long j2CopyMaxDimensions = Constraints.copy(j, 0, 0, 0, 0, 10);
        Environment2 layoutDirection = measureScope2.getLayoutDirection();
        IntrinsicMeasurable2 paddingValues = this.insets;
        // iMaxWidthAt is added on the left of the fab position, iMinWidthAt is taken off the
        // right, and iMaxWidth2 is used vertically.
        int iMaxWidthAt = paddingValues.maxWidthAt(measureScope2, layoutDirection);
        int iMinWidthAt = paddingValues.minWidthAt(measureScope2, measureScope2.getLayoutDirection());
        int iMaxWidth2 = paddingValues.maxWidth(measureScope2);
        Size sizeMeasure = ((Measurable) CollectionUtils.first(measureScope2.subcompose(this.topBarContent, ScaffoldSlot.TopBar))).measure(j2CopyMaxDimensions);
        Measurable snackbarMeasurable = (Measurable) CollectionUtils.first(measureScope2.subcompose(this.snackbarContent, ScaffoldSlot.Snackbar));
        // The snackbar and fab are measured against constraints offset by the negated sums. With
        // insets 16 and 16 horizontally and 24 vertically, the offsets are -32 and -24.
        int horizontalOffset = -iMaxWidthAt - iMinWidthAt;
        int verticalOffset = -iMaxWidth2;
        Size sizeMeasure2 = snackbarMeasurable.measure(Bits.offsetConstraints(horizontalOffset, verticalOffset, j2CopyMaxDimensions));
        Size sizeMeasure3 = ((Measurable) CollectionUtils.first(measureScope2.subcompose(this.fabContent, ScaffoldSlot.Fab))).measure(Bits.offsetConstraints(horizontalOffset, verticalOffset, j2CopyMaxDimensions));
        int i = sizeMeasure3.width;
        int fabPosition = this.fabPosition;
        FabPlacement fabPlacement;
        // A fab measured as 0×0 counts as absent, which leaves fabPlacement null.
        if (i == 0 && sizeMeasure3.height == 0) {
            fabPlacement = null;
        } else {
            int i2 = sizeMeasure3.height;
            int left;
            // Position 0 places the fab 16dp in from the start edge: the left side in Ltr,
            // otherwise the right side. Positions 2 and 3 mirror this to the end edge. Any other
            // value centres it: with width 400, fab 56 and no insets, left = (400−56)/2 = 172.
            if (fabPosition == 0) {
                if (measureScope2.getLayoutDirection() == Environment2.Ltr) {
                    left = measureScope2.toPx(16.0f) + iMaxWidthAt;
                } else {
                    left = iMaxWidth - measureScope2.toPx(16.0f) - i - iMinWidthAt;
                }
            } else if (fabPosition != 2 && fabPosition != 3) {
                left = (iMaxWidth - i + iMaxWidthAt - iMinWidthAt) / 2;
            } else if (measureScope2.getLayoutDirection() != Environment2.Ltr) {
                left = measureScope2.toPx(16.0f) + iMaxWidthAt;
            } else {
                left = iMaxWidth - measureScope2.toPx(16.0f) - i - iMinWidthAt;
            }
            fabPlacement = new FabPlacement(left, i2, 2);
        }
        Size sizeMeasure4 = ((Measurable) CollectionUtils.first(measureScope2.subcompose(this.bottomBarContent, ScaffoldSlot.BottomBar))).measure(j2CopyMaxDimensions);
        boolean z = sizeMeasure4.width == 0 && sizeMeasure4.height == 0;
        Integer numValueOf;
        if (fabPlacement != null) {
            int i3 = fabPlacement.width;
            // With a bottom bar present and position not 3, the fab offset is bottom-bar height +
            // fabPlacement.width + 16dp. Otherwise it is 16dp + fabPlacement.width + the insets'
            // maxWidth.
            if (!z && fabPosition != 3) {
                numValueOf = sizeMeasure4.height + i3 + measureScope2.toPx(16.0f);
            } else {
                numValueOf = measureScope2.toPx(16.0f) + i3 + paddingValues.maxWidth(measureScope2);
            }
        } else {
            numValueOf = null;
        }
        int i5 = sizeMeasure2.height;
        // A zero-height snackbar gets offset 0. Otherwise the offset is its height plus the fab
        // offset, or else the bottom-bar height, or else the insets' maxWidth. Example: snackbar
        // 48, no fab, bottom bar 80 gives 128.
        int iValue = i5 != 0 ? (numValueOf != null ? numValueOf.intValue() : !z ? sizeMeasure4.height : paddingValues.maxWidth(measureScope2)) + i5 : 0;
        BarInsets barInsets = new BarInsets(paddingValues, measureScope2);
        // A missing (0×0) top bar or bottom bar falls back to the inset defaults. Otherwise that
        // bar's height, converted to dp, becomes the top or bottom inset.
        float fDefaultTop = (sizeMeasure.width == 0 && sizeMeasure.height == 0) ? barInsets.defaultTop() : measureScope2.toDp(sizeMeasure.height);
        float fDefaultBottom = z ? barInsets.defaultBottom() : measureScope2.toDp(sizeMeasure4.height);
        float fCalculateLeft = Illuminant.calculateLeft(barInsets, measureScope2.getLayoutDirection());
        float fCalculateRight = Illuminant.calculateRight(barInsets, measureScope2.getLayoutDirection());
        InsetValues scaffoldInsetValues = new InsetValues(fCalculateLeft, fDefaultTop, fCalculateRight, fDefaultBottom);
        // This is written before the main content is subcomposed and measured below, so that
        // measurement happens after the update.
        this.scaffoldState.insetsState.setValue(scaffoldInsetValues);
        Size sizeMeasure5 = ((Measurable) CollectionUtils.first(measureScope2.subcompose(this.mainContent, ScaffoldSlot.MainContent))).measure(j2CopyMaxDimensions);
        ScaffoldMeasureBlock scaffoldMeasureBlock = new ScaffoldMeasureBlock(sizeMeasure5, sizeMeasure, sizeMeasure2, iMaxWidth, paddingValues, measureScope2, iMaxHeight, iValue, sizeMeasure4, fabPlacement, sizeMeasure3, numValueOf);
        // The layout always takes the full max width and height, whatever the slot sizes.
        return measureScope2.layout(iMaxWidth, iMaxHeight, MeasureDefaults.INSTANCE, scaffoldMeasureBlock);
    }
}
