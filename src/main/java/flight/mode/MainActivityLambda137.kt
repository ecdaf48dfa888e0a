package flight.mode

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import flight.mode.services.SharedStoryTemplate

/**
 * template and featured are fixed for this instance, so a different card needs a new instance; the
 * Composer and int are passed on unchanged.
 */
private class MainActivityLambda137(private val template: SharedStoryTemplate,private val onSelect: (SharedStoryTemplate) -> Unit,private val featured: Boolean,private val onClick: () -> Unit,private val onLongClick: () -> Unit) : Function3<ColumnScope, Composer?, Int, Unit> {
override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int)=mainActivityContent137(template,onSelect,featured,onClick,onLongClick,p1, p2, p3)
 }
