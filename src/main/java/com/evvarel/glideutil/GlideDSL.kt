/*
 * Wraps Glide requests in builder-style functions: the caller's lambda fills a GlideWrapper, then
 * each optional setting it holds is applied to one request. loadImage and loadImageWithBitmap
 * differ only in decoding to a Drawable or a Bitmap, and both load into the wrapper's imageView.
 * downloadImage suspends until Glide fetches a file and copies it to storageFile, returning
 * whether that worked.
 */
package com.evvarel.glideutil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.evvarel.utilslibrary.utils.FileUtils
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 加载图片
 */
fun loadImage(init: GlideWrapper<Drawable>.() -> Unit) {
    val wrapper = GlideWrapper<Drawable>().apply(init)
    // Without a target view no request is made, so a missing imageView does nothing.
    if (wrapper.imageView == null) {
        return
    }
    // requireNotNull cannot fail after the check above; it only narrows the mutable property's
    // type, and the request is tied to that view.
    val requestBuilder = Glide.with(requireNotNull(wrapper.imageView))
        .asDrawable()
        .load(wrapper.url)
    // Each optional setting is applied only when set, so unset wrapper fields leave Glide's
    // defaults in place.
    if (wrapper.requestOptions != null) {
        requestBuilder.apply(requireNotNull(wrapper.requestOptions))
    }
    if (wrapper.transitionOptions != null) {
        requestBuilder.transition(requireNotNull(wrapper.transitionOptions))
    }
    if (wrapper.thumbnail != null) {
        requestBuilder.thumbnail(wrapper.thumbnail)
    }
    if (wrapper.errorBuilder != null) {
        requestBuilder.error(wrapper.errorBuilder)
    }
    if (wrapper.requestListener != null) {
        requestBuilder.listener(wrapper.requestListener)
    }
    requestBuilder.into(requireNotNull(wrapper.imageView))
}

/**
 * 加载位图
 */
fun loadImageWithBitmap(init: GlideWrapper<Bitmap>.() -> Unit) {
    val wrapper = GlideWrapper<Bitmap>().apply(init)
    // Same steps as loadImage, except the request decodes to a Bitmap.
    if (wrapper.imageView == null) {
        return
    }
    val requestBuilder = Glide.with(requireNotNull(wrapper.imageView))
        .asBitmap()
        .load(wrapper.url)
    if (wrapper.requestOptions != null) {
        requestBuilder.apply(requireNotNull(wrapper.requestOptions))
    }
    if (wrapper.transitionOptions != null) {
        requestBuilder.transition(requireNotNull(wrapper.transitionOptions))
    }
    if (wrapper.thumbnail != null) {
        requestBuilder.thumbnail(wrapper.thumbnail)
    }
    if (wrapper.errorBuilder != null) {
        requestBuilder.error(wrapper.errorBuilder)
    }
    if (wrapper.requestListener != null) {
        requestBuilder.listener(wrapper.requestListener)
    }
    requestBuilder.into(requireNotNull(wrapper.imageView))
}

/**
 * 加载文件，关注其返回值判断是否下载成功
 */
suspend fun Context.downloadImage(init: GlideWrapper<File>.() -> Unit): Boolean {
    // The caller stays suspended until one of the branches below calls resume.
    return suspendCancellableCoroutine { continuation ->
        val wrapper = GlideWrapper<File>().apply(init)
        // With no destination file nothing is downloaded and the result is false at once.
        if (wrapper.storageFile == null) {
            continuation.resume(false)
        } else {
            // The request is bound to this Context rather than to a view, and of the wrapper's
            // optional settings only the listener is applied here.
            val requestBuilder = Glide.with(this)
                .asFile()
                .load(wrapper.url)
            if (wrapper.requestListener != null) {
                requestBuilder.listener(wrapper.requestListener)
            }
            requestBuilder.into(object : CustomTarget<File>() {
                // Clearing resumes nothing; the result comes only from onLoadFailed or
                // onResourceReady.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    continuation.resume(false)
                }

                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    // The file Glide fetched is copied to storageFile, and the copy's outcome
                    // becomes the function's result.
                    val isCopySuccess = FileUtils.copyFile(resource, requireNotNull(wrapper.storageFile))
                    continuation.resume(isCopySuccess)
                }
            })
        }
    }
}
