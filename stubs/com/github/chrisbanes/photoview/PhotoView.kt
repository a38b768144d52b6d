// Stand-in for PhotoView, which Maven Central does not serve: a plain ImageView that a layout can
// inflate, without PhotoView's zoom and pan gestures.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
