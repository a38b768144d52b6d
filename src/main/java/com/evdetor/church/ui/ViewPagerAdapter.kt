/*
 * Backs a pager with one zoomable image page per URL in mImgUrl. Each page is inflated, its
 * PhotoView is handed to loadImage with the URL at that position, and the inflated view itself
 * serves as the page's key object.
 */
package com.evdetor.church.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.github.chrisbanes.photoview.PhotoView
import com.evdetor.church.R
import com.evvarel.glideutil.loadImage

class ViewPagerAdapter(
    private val context: Context,
    var getUrl: ArrayList<String>,
    var getImgNo: Int
) :
    PagerAdapter() {

    var mImgUrl = getUrl
    var mImgNo = getImgNo
    private var layoutInflater: LayoutInflater? = null

    override fun getCount(): Int {
        // The page count follows mImgUrl, so an empty list gives no pages.
        return mImgUrl.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison works because instantiateItem returns the inflated view as the key.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = layoutInflater!!.inflate(R.layout.viewpager_activity, null)
        val image = view.findViewById<PhotoView>(R.id.adapter_gallery_image)
        loadImage {
            imageView = image
            url = mImgUrl[position]
        }
        // The view is attached to the container before it is returned; destroyItem later removes
        // that same object.
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
