/*
 * Shows a swipeable set of images whose addresses arrive as one "|"-separated intent extra, and
 * keeps a page counter in step with the pager. The download button saves the current page's image
 * to the public Downloads folder through DownloadManager, but only while both storage permissions
 * are granted. imgPos is set by the page listener and ties both the counter and the download to
 * the visible page. The close button just finishes the activity.
 */
package com.evdetor.church.ui

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.webkit.URLUtil
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.evdetor.church.R

class ImageViewerActivity : AppCompatActivity() {
    var getImgUrl: String = ""
    var getImgNo: Int = 0
    val getImage = ArrayList<String>()
    internal lateinit var viewpager:MyViewPager
    internal lateinit var posTxt:TextView
    internal lateinit var closeBtn:Button
    internal lateinit var downBtn:Button
    var imgPos: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imageviewer)
        getImgUrl = intent.getStringExtra("imgUrl")?:""
        // Defaults to 0 when the extra is absent and is passed to the adapter unchanged.
        getImgNo = getIntent().getIntExtra("imgNo", 0)
        viewpager = findViewById(R.id.viewpager)
        downBtn =  findViewById(R.id.downbtn)
        closeBtn = findViewById(R.id.closebtn)
        posTxt =  findViewById(R.id.postxt)
        // split always returns at least one element, so imgSize is at least 1. For example,
        // "a.jpg|b.jpg" gives 2 and the counter "1/2", while an empty extra gives one empty
        // address.
        val imgSize = getImgUrl.split("|").size
        posTxt.text = "1/"+imgSize
        if (imgSize>0) {
            for (i in 0 until imgSize) {
                getImage.add(getImgUrl.split("|")[i])
            }
        }

        val viewPagerAdapter = ViewPagerAdapter(this, getImage, getImgNo)
        viewpager.setAdapter(viewPagerAdapter)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the leftmost page on screen, so a forward swipe from page 0 updates
                // imgPos and the counter to 1 only once the scroll settles.
                imgPos = position
                posTxt.text = (position+1).toString()+"/"+imgSize
            }
            override fun onPageSelected(position: Int) {}
        })
        downBtn.setOnClickListener {
            Log.d("test","imagedown!!")
            // Both read and write must be granted. Otherwise this tap only asks for them with
            // request code 1, and the download happens on a later tap.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                val imageUrl = getImage.get(imgPos)
                download(imageUrl)
            } else {
                ActivityCompat.requestPermissions(this,arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),1)

            }
        }

        closeBtn.setOnClickListener{
            Log.d("test", "close!!!")
            finish()
        }

    }


    private fun download(imageUrl: String) {
        Toast.makeText(applicationContext,"현재 이미지를 다운받습니다.",Toast.LENGTH_SHORT).show()
        run {
            val request = DownloadManager.Request(Uri.parse(imageUrl))
            request.setDescription("Downloading requested image....")
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // With no content disposition or MIME type, the name comes from the URL path, e.g.
            // ".../photo.jpg" gives "photo.jpg".
            val fileName = URLUtil.guessFileName(imageUrl, null, null)

            request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, fileName)
            request.setTitle("Image Download : $fileName")
            // enqueue hands the job to the system service, so the download continues after this
            // activity closes, and a notification stays after it completes.
            val downloadmanager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadmanager.enqueue(request)
        }
    }
}
