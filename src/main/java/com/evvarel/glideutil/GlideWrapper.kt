package com.evvarel.glideutil

import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.TransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * The settings of one GlideDSL call; T is what the request decodes to (Drawable, Bitmap or File).
 * Unset ones stay null and leave Glide's defaults.
 */
class GlideWrapper<T> {
    var imageView: ImageView? = null
    var url: String? = null
    var requestOptions: RequestOptions? = null
    var transitionOptions: TransitionOptions<*, in T>? = null
    var thumbnail: RequestBuilder<T>? = null
    var errorBuilder: RequestBuilder<T>? = null
    var requestListener: RequestListener<T>? = null
    var storageFile: File? = null
}
