package com.evdetor.church

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evdetor.church.ui.ImageViewerActivity
import com.evdetor.church.ui.MyViewPager
import com.evvarel.glideutil.GlideWrapper
import com.evvarel.glideutil.downloadImage
import com.evvarel.glideutil.loadImage
import com.evvarel.glideutil.loadImageWithBitmap
import com.github.chrisbanes.photoview.PhotoView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class ImageTest {
    /**
     * TemporaryFolder gives each test a fresh directory, deleted afterwards, to hold download
     * targets.
     */
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val icon = File("src/main/res/drawable/app_icon_512.png").absoluteFile
    private val iconUrl = "file://${icon.path}"

    @Test
    fun viewerShowsEachImageAndDownloadsTheCurrentOne() {
        // Three urls joined by '|', the form the viewer's imgUrl extra takes; only the first is a
        // local file the test can load, and the shown check below needs just one page with a
        // drawable.
        val urls = "$iconUrl|http://www.webapp.example/b.png|http://www.webapp.example/c.png"
        val intent = Intent(app, ImageViewerActivity::class.java).putExtra("imgUrl", urls).putExtra("imgNo", 0)
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()
        val pager = viewer.findViewById<MyViewPager>(R.id.viewpager)
        val position = viewer.findViewById<TextView>(R.id.postxt)
        // With imgNo 0, the position text is one-based over the url count, so it reads "1/3".
        assertEquals("1/3", position.text.toString())
        assertEquals(3, pager.adapter!!.count)
        // ViewPager keeps only some pages as children, so the check scans whichever page views
        // exist for a PhotoView with a drawable rather than relying on a fixed index.
        val shown = { (0 until pager.childCount).any { pager.getChildAt(it).findViewById<PhotoView>(R.id.adapter_gallery_image).drawable != null } }
        idleUntil(shown)
        // idleUntil gives up silently after its 200 tries, so this assertion is what fails when
        // the image never arrives.
        assertTrue(shown())

        // Passing false for smoothScroll switches page at once, so the position text updates
        // without any idling.
        pager.setCurrentItem(1, false)
        assertEquals("2/3", position.text.toString())
        // Without storage permissions, the first click only requests them, READ before WRITE, and
        // enqueues nothing.
        viewer.findViewById<Button>(R.id.downbtn).performClick()
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(viewer).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Once the permissions are granted, the same click enqueues the url of the current page
        // (index 1), not the first one.
        viewer.findViewById<Button>(R.id.downbtn).performClick()
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        assertEquals("http://www.webapp.example/b.png", shadowOf(downloads.getRequest(0)).uri.toString())

        viewer.findViewById<Button>(R.id.closebtn).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun glideHelpersLoadIntoTheirViewWithTheirSettings() {
        // Only checks that the call returns without an exception when imageView is unset; nothing
        // else is asserted about it.
        loadImage { url = iconUrl } // no view: nothing to load into
        // layout gives the view a 32x32 size so Glide can resolve its target size without waiting
        // for a layout pass.
        val view = ImageView(app).apply { layout(0, 0, 32, 32) }
        var ready = false
        loadImageWithBitmap {
            imageView = view
            url = iconUrl
            requestListener = object : RequestListener<Bitmap> {
                // Returning false from either callback lets Glide carry on and set the resource on
                // the view, which idleUntil then waits for.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean) = false
                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    ready = true
                    return false
                }
            }
        }
        idleUntil { view.drawable != null }
        assertTrue(ready)
        // loadImageWithBitmap decodes to a Bitmap, which reaches the ImageView wrapped as a
        // BitmapDrawable.
        assertTrue(view.drawable is BitmapDrawable)
    }

    @Test
    fun downloadImageCopiesTheImageAndSaysWhetherItWorked() {
        // Wraps the suspend downloadImage: Dispatchers.Unconfined runs the coroutine on the
        // calling thread until it first suspends, and idleUntil pumps the main looper until the
        // result is set; null means it never finished within idleUntil's tries.
        fun download(init: GlideWrapper<File>.() -> Unit): Boolean? {
            var answer: Boolean? = null
            CoroutineScope(Dispatchers.Unconfined).launch { answer = app.downloadImage(init) }
            idleUntil { answer != null }
            return answer
        }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(icon.readBytes())))
            server.enqueue(MockResponse().setResponseCode(404))
            val copy = File(folder.root, "copy.png")
            assertEquals(true, download { url = server.url("/icon.png").toString(); storageFile = copy })
            assertArrayEquals(icon.readBytes(), copy.readBytes())
            // Without a storageFile, the helper answers false.
            assertEquals(false, download { url = server.url("/icon.png").toString() })
            // A 404 answer gives false, and no file may be left behind at the target path.
            assertEquals(false, download { url = server.url("/missing.png").toString(); storageFile = File(folder.root, "none.png") })
            assertFalse(File(folder.root, "none.png").exists())
        }
    }
}
