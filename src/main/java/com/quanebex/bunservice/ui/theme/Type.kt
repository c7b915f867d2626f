package com.quanebex.bunservice.ui.theme

import androidx.compose.material3.Typography

/**
 * The Material 3 default type scale. Screens set weights and sizes at the call site (titles are
 * made bold there), so the scale itself stays as shipped.
 */
val typography = Typography()
