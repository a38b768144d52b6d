/*
 * Runs the app's web front end inside one WebView and connects it to the device. onCreate sets up
 * a notification channel, stores the package version in mAppVersion, configures the WebView
 * through initWebViewSetting, loads the URL from the launch intent or the default home page, and
 * requests location permissions. Page scripts reach native code through the AndroidBridge object
 * registered as "android". The main WebViewClient sends non-web links to other apps and, when a
 * payment app is missing, shows an install dialog chosen by DIALOG_CARDNM. File uploads pass from
 * onShowFileChooser to onActivityResult through mFilePathCallback, and downloads are queued only
 * after agreePermission gets storage permissions.
 */
package com.evdetor.church.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.evdetor.church.App
import com.evdetor.church.R
import com.evdetor.church._model.Struct
import com.evdetor.church._utils.Common
import com.evdetor.church._utils.LogManager
import com.evdetor.church._utils.SharedPreference
import com.evdetor.church.databinding.ActivityMainBinding
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable

class MainActivity : AppCompatActivity() {
    /**
     * Holds the last ISP install dialog built in onCreateDialog, and is reassigned each time that
     * dialog is rebuilt.
     */
    private var mAlertDialog: AlertDialog? = null
    /**
     * Dialog ids for showDialog and onCreateDialog; each id maps to one branch in onCreateDialog.
     */
    private var DIALOG_PROGRESS_WEBVIEW = 0
    private val DIALOG_PROGRESS_MESSAGE = 1
    private val DIALOG_ISP = 2
    private val DIALOG_CARDAPP = 3
    /**
     * The setter calls removeDialog so the cached card-app dialog is dropped. Without it,
     * showDialog would reuse the dialog built for the previous card name, because onCreateDialog
     * runs only once per id until that id is removed.
     */
    private var DIALOG_CARDNM = ""
        set(value) { field = value; removeDialog(DIALOG_CARDAPP) }

    private fun getCardInstallAlertDialog(coCardNm: String): AlertDialog {
        val CARDNM = Hashtable<String, String>()
        CARDNM["HYUNDAE"] = "현대 앱카드"
        CARDNM["SAMSUNG"] = "삼성 앱카드"
        CARDNM["LOTTE"] = "롯데 앱카드"
        CARDNM["LOTTEAPPCARD"] = "롯데 앱카드"
        CARDNM["SHINHAN"] = "신한 앱카드"
        CARDNM["KB"] = "국민 앱카드"
        CARDNM["HANASK"] = "하나SK 통합안심클릭"
        val CARDAPP = Hashtable<String, String>()
        CARDAPP["HYUNDAE"] = "market://details?id=com.hyundaicard.appcard"
        CARDAPP["SAMSUNG"] = "market://details?id=kr.co.samsungcard.mpocket"
        CARDAPP["LOTTE"] = "market://details?id=com.lotte.lottesmartpay"
        CARDAPP["LOTTEAPPCARD"] = "market://details?id=com.lcacApp"
        CARDAPP["SHINHAN"] = "market://details?id=com.shcard.smartpay"
        CARDAPP["KB"] = "market://details?id=com.kbcard.cxh.appcard"
        CARDAPP["HANASK"] = "market://details?id=com.ilk.visa3d"
        // Install opens the store page and leaves the activity running. Cancel shows a toast and
        // finishes the activity, which ends the payment flow.
        return AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("알림")
            .setMessage(
                (CARDNM[coCardNm]
                        + " 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
            )
            .setPositiveButton("설치") { dialog, which ->
                val uri = Uri.parse(CARDAPP[coCardNm])
                val localIntent = Intent(Intent.ACTION_VIEW, uri)
                Log.i("pay-debug", "<INIPAYMOBILE> Call : $uri")
                try {
                    startActivity(localIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        this@MainActivity,
                        CARDNM[coCardNm] + "설치 url이 올바르지 않습니다",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            .setNegativeButton("취소") { dialog, which ->
                Toast.makeText(
                    this@MainActivity,
                    "(-1)결제를 취소 하셨습니다.",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
            .create()
    }

    /**
     * Called by the framework the first time showDialog is used for an id. The result is cached
     * until removeDialog, so each branch builds the dialog just once per cache cycle.
     */
    override fun onCreateDialog(id: Int): Dialog {
        if (id == DIALOG_PROGRESS_WEBVIEW) {
            // Creates an indeterminate, non-cancelable progress dialog, so the user cannot dismiss
            // it while it is showing.
            val dialog = ProgressDialog(this)
            dialog.setMessage("로딩중입니다. \n잠시만 기다려주세요.")
            dialog.setIndeterminate(true)
            dialog.setCancelable(false)
            return dialog
        } else if (id == DIALOG_PROGRESS_MESSAGE) {
            // left to the default implementation below
        } else if (id == DIALOG_ISP) {
            // The ISP dialog is built only when the ISP payment app could not be started from
            // shouldOverrideUrlLoading. Both buttons finish the activity after acting.
            mAlertDialog = AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage("모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                .setPositiveButton("설치") { dialog, which ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")))
                    finish()
                }
                .setNegativeButton("취소") { dialog, which ->
                    Toast.makeText(
                        this@MainActivity,
                        "(-1)결제를 취소 하셨습니다.",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
                .create()
            return mAlertDialog!!
        } else if (id == DIALOG_CARDAPP) {
            // Reads DIALOG_CARDNM as it stands when the dialog is first built. The field's setter
            // clears the cached dialog, so a new card name produces a new dialog.
            return getCardInstallAlertDialog(DIALOG_CARDNM)
        }
        // DIALOG_PROGRESS_MESSAGE and any unknown id reach this call.
        return super.onCreateDialog(id)
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        WebView.setWebContentsDebuggingEnabled(true)
        // Notification channels exist only from API 26. The id and the name are both "church", and
        // the push code is expected to post to that same id. Calling createNotificationChannel
        // again with the same values on every launch changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = "church"
            val description = "church"
            val importance = NotificationManager.IMPORTANCE_HIGH //Set the importance level

            val mChannel = NotificationChannel(name, name, importance)
            mChannel.description = description

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }

        // Reads this package's own info. versionName goes into mAppVersion, which onPageFinished
        // later passes to the page's setVersion function.
        val packageInfo =
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        mAppVersion = packageInfo.versionName
        val strBuf = StringBuffer()
        strBuf.append("PackageName = ").append(packageInfo.packageName).append("\n")
            .append("VersionCode = ").append(packageInfo.versionCode).append("\n")
            .append("VersionName = ").append(packageInfo.versionName).append("\n")
            .append("Permissions = ").append(packageInfo.permissions)
        Log.d("test", strBuf.toString())

        // The WebView has to be configured before the first loadUrl, so that JavaScript, the
        // clients and the bridge are in place for the first page.
        initWebViewSetting()
        // urlFromIntent accepts only http or https URLs from the "url" extra; anything else falls
        // back to the default home page.
        if (intent.hasExtra("url")) {
            loadUrl(urlFromIntent(intent))
        } else {
            loadUrl("https://www.webapp.example")
        }
        // Returning true consumes long presses, so the WebView's own long-press handling, such as
        // the text selection menu, does not start.
        binding.webView.setOnLongClickListener { v -> true }

        // mRequestPermissions lines up index by index with permissions. A slot holds the
        // permission name only when that permission is currently denied, and stays null otherwise.
        val permissions = mPermissions.toTypedArray()
        val mRequestPermissions = arrayOfNulls<String>(permissions.size)
        //*************** 런타임 권한 체크 ***************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //마시멜로( 안드로이드 6.0) 이상 권한 체크
            // Example: if fine location is denied and coarse is granted, mRequestPermissions
            // becomes [ACCESS_FINE_LOCATION, null].
            var i = 0
            val len = permissions.size
            while (i < len) {
                val permission = permissions[i]
                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                    mRequestPermissions[i] = permission
                }
                i += 1
            }
            // For each non-null slot, this asks for every denied permission at once. The request
            // uses code 1000, which onRequestPermissionsResult checks.
            for (i in 0 until len) {
                if (mRequestPermissions[i] != null) {
                    ActivityCompat.requestPermissions(this, mRequestPermissions.filterNotNull().toTypedArray(), 1000)
                }
            }
        }
    }

    /**
     * Handles the location request made in onCreate, which uses request code 1000.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1000) {
            val denyList =
                ArrayList<Int?>()
            // An empty grantResults array, such as when the request is interrupted, leaves
            // denyList empty, so no dialog appears.
            if (grantResults.isNotEmpty()) {
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        denyList.add(grantResult)
                    }
                }
            }
            // One explanatory dialog is shown however many permissions were denied, and it only
            // dismisses itself; nothing asks for the permissions again.
            if (denyList.isNotEmpty()) {
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle("위치 권한")
                dialog.setMessage("지도 관련 정보를 활용하기 위해서는 이 권한이 필요합니다.")
                dialog.setNeutralButton("확인") { dialog, id -> dialog.dismiss() }
                dialog.create().show()
            }
        }
    }


    /**
     * Runs when the activity is already open and receives a new intent, for example from a
     * notification. It reloads the WebView with the validated "url" extra, or with the home page
     * when there is none.
     */
    override fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            if (intent.hasExtra("url")) {
                loadUrl(urlFromIntent(intent))
            } else if (!intent.hasExtra("url")) {
                loadUrl("https://www.webapp.example")
            }
        }
    }


    /**
     * Every time the screen returns to the front, the launcher badge count is reset to 0.
     */
    override fun onResume() {
        super.onResume()

        //앱 실행 후 뱃지 카운트를 0으로 초기화한다.
        val launcherClassName = Common.getLauncherClassName(this)

        // Sends the BADGE_COUNT_UPDATE broadcast with the package and launcher class name. Only
        // launchers that listen for this action react to it.
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", 0)
        intent.putExtra("badge_count_package_name", applicationContext.packageName)
        intent.putExtra("badge_count_class_name", launcherClassName)
        applicationContext.sendBroadcast(intent)
    }

    /**
     * Handles the back button in three tiers: go back in WebView history, or load backUrl instead
     * when it is set, or exit after a second press within FINISH_INTERVAL_TIME. The history
     * entries are only logged.
     */
    override fun onBackPressed() {
        val webBackForwardList = binding.webView.copyBackForwardList()
        // History 사이즈 가져오기
        val historySize = webBackForwardList.size
        // 현재 History 인덱스 위치 가져오기
        val currentHistory = webBackForwardList.currentItem
        Log.d(
            "current-history",
            "history size : $historySize , ${currentHistory?.url}"
        )
        for (loop in 0 until historySize) {
            Log.d(
                "current-history",
                "history idx : $loop , ${webBackForwardList.getItemAtIndex(loop).url}"
            )
        }
        // When backUrl is non-empty, the WebView loads it as a new page and does not go back. That
        // adds a history entry rather than removing one.
        if (binding.webView.canGoBack()) {
            if (!TextUtils.isEmpty(backUrl)) {
                binding.webView.loadUrl(backUrl!!)
                return
            }
            binding.webView.goBack()
        } else {
            // 2초 이내에 뒤로가기 버튼을 한번 더 클릭시 앱 종료
            val tempTime = System.currentTimeMillis()
            // On the first press backPressedTime is 0, so the interval equals the current epoch
            // milliseconds, which is far above 2000. The first press therefore only shows the
            // toast.
            val intervalTime = tempTime - backPressedTime
            // Example: a press at 10000 ms stores 10000. A press at 11500 gives an interval of
            // 1500, which is at most 2000, so the activity closes. A press at 12500 gives 2500, so
            // the timer restarts and the toast shows again. The 0 <= check rejects negative
            // intervals when the clock moved backwards.
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                super.onBackPressed()
            } else {
                backPressedTime = tempTime
                Toast.makeText(applicationContext, "뒤로 버튼을 한 번 더 누르면 앱이 종료됩니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }



    private fun loadUrl(url: String) {
        binding.webView.loadUrl(url)

    }

    private fun urlFromIntent(intent: Intent): String {
        val url = intent.getStringExtra("url")
        return if (url != null && URLUtil.isNetworkUrl(url)) url else "https://www.webapp.example"
    }
    /**
     * Creates an empty .jpg file in the shared Pictures directory, with a name prefix built from
     * the current time.
     */
    @SuppressLint("SimpleDateFormat")
    private fun create_image(): File {

        val timeStamp = SimpleDateFormat("yyyy_mm_ss").format(Date())
        val imageFileName = "file_" + timeStamp + "_"
        // createTempFile inserts generated characters between the prefix and the ".jpg" suffix, so
        // two calls in the same time window still get distinct files.
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
        )

    }
    /**
     * Configures the main WebView: settings, the JavaScript bridge, a download handler, a chrome
     * client for popups, file choosers and JS dialogs, and finally the WebViewClient that routes
     * URLs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebViewSetting() {
        // Starts the cookie sync used on older platforms; CustomWebViewClient calls
        // CookieSyncManager.sync below API 21.
        CookieSyncManager.getInstance().startSync()


        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.loadWithOverviewMode = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.saveFormData = true
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.setSupportZoom(true)
        // The anonymous WebViewClient assigned at the end of this method replaces this one. The
        // client set last is the one the main WebView uses.
        binding.webView.webViewClient = CustomWebViewClient()
        // Exposes AndroidBridge to page scripts as window.android. Only methods marked
        // @JavascriptInterface can be called from JavaScript.
        binding.webView.addJavascriptInterface(AndroidBridge(), "android")


        binding.webView.settings.setAllowFileAccess(true);
        binding.webView.settings.setAllowFileAccessFromFileURLs(false);
        binding.webView.settings.setDefaultTextEncodingName("UTF-8");
        // LOAD_NO_CACHE makes every load go to the network and not use the HTTP cache.
        binding.webView.settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true;
        // Together with javaScriptCanOpenWindowsAutomatically, this makes window.open and
        // target=_blank links call onCreateWindow instead of loading in the same view.
        binding.webView.settings.setSupportMultipleWindows(true);
        // Turns a WebView download into a DownloadManager request. The request is only queued
        // later, in agreePermission, after the storage permissions are granted.
        binding.webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val request = DownloadManager.Request(Uri.parse(url))
            request.setMimeType(mimetype)
            // Passes the WebView's cookies for this URL and its user agent, so the download
            // request carries the same session as the page.
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
            request.addRequestHeader("User-Agent", userAgent)
            request.setDescription("Downloading file...")
            // The Content-Disposition header loses its last character before URLUtil.guessFileName
            // runs. The same expression feeds the title and the destination name, so the two
            // match.
            request.setTitle(
                URLUtil.guessFileName(
                    url,
                    contentDisposition?.dropLast(1),
                    mimetype
                )
            )
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Saves the file under the public Downloads directory with the guessed name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDisposition?.dropLast(1), mimetype)
            )
            agreePermission(request)
        })
        // Chrome client for the main WebView. It handles geolocation prompts, popup windows, file
        // chooser requests and JavaScript alert and confirm dialogs.
        binding.webView.webChromeClient = object : WebChromeClient() {
            // Holds the popup WebView from the latest onCreateWindow call. The cancel listener and
            // onCloseWindow destroy whichever view it points to at that moment.
            lateinit var newWebView: WebView
            // Grants geolocation to every origin that asks. The third argument, true, makes the
            // WebView remember the grant.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                callback?.invoke(origin, true, true)
            }
            // Shows a popup window as a full-screen dialog containing its own WebView, and hands
            // that WebView back to the engine through the WebViewTransport in resultMsg. Returning
            // true tells the WebView that a window was supplied.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val dialog = Dialog(this@MainActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.activity_pop)
                // Cancelling the dialog with back or an outside touch destroys the popup WebView,
                // so it does not stay alive after the dialog is gone.
                dialog.setOnCancelListener { newWebView.destroy()}
                dialog.setCancelable(true)
                val mWebView = dialog.findViewById<WebView>(R.id.webPopView)
                val webSettings: WebSettings = mWebView.settings
                webSettings.javaScriptEnabled = true
                // Starts the popup on the opener's current URL. Once sendToTarget runs, the engine
                // loads the URL the page actually asked to open into this same view.
                mWebView.loadUrl(view?.url ?: "")
                // Saved before the transport handoff below, which reads newWebView.
                this.newWebView = mWebView


                // Popups get the same download handling as the main WebView, so files linked
                // inside a popup also go through agreePermission.
                mWebView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                    val request = DownloadManager.Request(Uri.parse(url))
                    request.setMimeType(mimetype)
                    request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                    request.addRequestHeader("User-Agent", userAgent)
                    request.setDescription("Downloading file...")
                    request.setTitle(
                        URLUtil.guessFileName(
                            url,
                            contentDisposition?.dropLast(1),
                            mimetype
                        )
                    )
                    request.allowScanningByMediaScanner()
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition?.dropLast(1), mimetype)
                    )
                    agreePermission(request)
                })
                val window = dialog.window
                val lp: WindowManager.LayoutParams? = window?.attributes
                lp?.gravity = Gravity.CENTER //화면정중앙, xml따로 만들어주는 번거로움 없이!
                // FLAG_BLUR_BEHIND replaces all the window's existing flags. The MATCH_PARENT
                // layout then makes the dialog fill the screen.
                lp?.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND
                window?.attributes = lp
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                //다이얼로그 세팅 끝
                dialog.show()

                // The engine expects the new WebView in transport.webView. sendToTarget delivers
                // it so the requested page starts loading in the popup.
                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                // An empty WebViewClient keeps popup navigation inside the popup WebView instead
                // of handing links to an external browser. The URL routing of the main client does
                // not apply here.
                newWebView.webViewClient = object :WebViewClient(){

                }
                // Runs when the popup's script calls window.close(). It closes the dialog and
                // destroys the popup WebView.
                newWebView.webChromeClient = object :WebChromeClient(){
                    override fun onCloseWindow(window: WebView) {
                        dialog.dismiss()
                        window.destroy()
                        newWebView.destroy()
                    }
                }


                return true
            }
            // Stores the WebView's callback in mFilePathCallback and opens an image picker.
            // onActivityResult then delivers the chosen URIs to that callback.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                mFilePathCallback = filePathCallback
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val intent = fileChooserParams.createIntent()
                    intent.action=Intent.ACTION_GET_CONTENT
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type="image/*"
                    intent.putExtra(
                        Intent.EXTRA_ALLOW_MULTIPLE,true
                    )



                    // Uses request code FILECHOOSER_RESULTCODE (1), which onActivityResult matches
                    // to find the pending callback.
                    startActivityForResult(
                        Intent.createChooser(
                            intent,
                            "Image Browser"
                        ),
                        FILECHOOSER_RESULTCODE
                    )
                } else {
                    TODO("VERSION.SDK_INT < LOLLIPOP")
                }
                // Returning true promises that the callback will be answered. The WebView will not
                // open another chooser until onReceiveValue is called.
                return true
            }

            // Replaces the page's alert() with a native dialog. Because the dialog cannot be
            // cancelled, the only way out is OK, which resolves the JsResult. An unresolved
            // JsResult would keep the page's script waiting.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                AlertDialog.Builder(this@MainActivity)
                    .setMessage(message)
                    .setPositiveButton(
                        android.R.string.ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                result.confirm()
                            }
                        }
                    )
                    .setCancelable(false)
                    .create()
                    .show()
                return true
            }

            // Same approach for confirm(): OK calls result.confirm and No calls result.cancel, so
            // the script's confirm() returns true or false.
            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
                AlertDialog.Builder(this@MainActivity)
                    .setMessage(message)
                    .setPositiveButton(
                        android.R.string.ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                result.confirm()
                            }
                        }
                    )
                    .setNegativeButton(
                        android.R.string.no,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                result.cancel()
                            }
                        }
                    )
                    .setCancelable(false)
                    .create()
                    .show()
                return true
            }

        }
        // The URL-routing client that stays on the main WebView. It handles sms, tel and
        // app-intent links, the payment-app fallbacks, and the version hand-off to the index page.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // The exact index page URL gets the app version through the page's setVersion
                // function. Other pages get nothing.
                if (url == "https://www.webapp.example/index.html") {
                    binding.webView.loadUrl("javascript:setVersion('$mAppVersion')")
                }
                Log.i("test", " put web token111!! " + url)
                // Writes cookies to persistent storage after each page, so the login session
                // survives the process being killed.
                CookieManager.getInstance().flush()

            }

            private fun doDebug(msg: String?) {
                Log.i("pay-debug", "HeroSearchDetailWebviewPurchaseActivity SampleWebView $msg")
            }

            // 새페이지를 요청한다.
            override fun shouldOverrideUrlLoading(webview: WebView?, url: String?): Boolean {
                // Returning true means the app handled the URL. Each branch that keeps the
                // navigation in the WebView calls loadUrl itself.
                if (url != null) {
                    // sms: and tel: links open the messaging app and the dialer with the number
                    // filled in; nothing is sent or dialled automatically.
                    if (url.startsWith("sms:")) {
                        val uri: Uri = Uri.parse(url)
                        startActivity(Intent(Intent.ACTION_SENDTO, uri))
                        return true
                    } else if (url.startsWith("tel:")) {
                        val uri: Uri = Uri.parse(url)
                        startActivity(Intent(Intent.ACTION_DIAL, uri))
                        return true
                    } else if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith(
                            "javascript:"
                        )
                    ) {
                        var intent: Intent
                        try {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            Log.d("<INICIS_TEST>", "intent getDataString : " + intent.dataString)
                        } catch (e: Exception) {
                            Log.e("<INICIS_TEST>", "URI syntax error : " + url + ":" + e.message)
                            return false
                        }
                        try {
                            // Only the parsed data string is sent, as a plain ACTION_VIEW intent.
                            // The package, extras and component from the URI are not used. The
                            // assignment in also makes intent point to this new intent.
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                        intent.dataString
                                    )
                                ).also { intent = it })
                            // After the ISP app starts, this activity finishes.
                            if (url.startsWith("ispmobile://")) {
                                finish()
                            }
                            return true
                        } catch (e: Exception) {
                            // Reached when no app handles the link, and also for any other
                            // exception from startActivity. Each branch chooses a fallback from
                            // the original URL or the intent's data string.
                            if (url.startsWith("ispmobile://")) {
                                webview!!.loadData(
                                    "<html><body></body></html>",
                                    "text/html",
                                    "euc-kr"
                                )
                                // Clears the payment page to an empty document before showing the
                                // install dialog, so the page does not stay half-loaded behind it.
                                // Returning false lets the WebView process the URL too.
                                showDialog(DIALOG_ISP)
                                return false
                            } else if (intent.dataString?.startsWith("hdcardappcardansimclick://") == true) { // 현대앱카드
                                // Setting DIALOG_CARDNM first clears the cached card dialog.
                                // showDialog then rebuilds it with this key's name and store link.
                                // The branches below follow the same pattern, one per data-string
                                // prefix.
                                DIALOG_CARDNM = "HYUNDAE"
                                doDebug("INIPAYMOBILE INIPAYMOBILE, 현대앱카드설치 ")
                                webview!!.loadData(
                                    "<html><body></body></html>",
                                    "text/html",
                                    "euc-kr"
                                )
                                showDialog(DIALOG_CARDAPP)
                                return false
                            } else if (intent.dataString?.startsWith("shinhan-sr-ansimclick://") == true) { // 신한앱카드
                                DIALOG_CARDNM = "SHINHAN"
                                doDebug("INIPAYMOBILE INIPAYMOBILE, 신한카드앱설치 ")
                                webview!!.loadData(
                                    "<html><body></body></html>",
                                    "text/html",
                                    "euc-kr"
                                )
                                showDialog(DIALOG_CARDAPP)
                                return false
                            } else if (intent.dataString?.startsWith("mpocket.online.ansimclick://") == true) { // 삼성앱카드
                                DIALOG_CARDNM = "SAMSUNG"
                                doDebug("INIPAYMOBILE INIPAYMOBILE, 삼성카드앱설치 ")
                                webview!!.loadData(
                                    "<html><body></body></html>",
                                    "text/html",
                                    "euc-kr"
                                )
                                showDialog(DIALOG_CARDAPP)
                                return false
                            } else if (intent.dataString
                                    ?.startsWith("lottesmartpay://") == true
                            ) { // 롯데모바일결제
                                DIALOG_CARDNM = "LOTTE"
                                doDebug("INIPAYMOBILE INIPAYMOBILE, 롯데모바일결제 설치 ")
                                webview!!.loadData(
                                    "<html><body></body></html>",
                                    "text/html",
                                    "euc-kr"
                                )
                                showDialog(DIALOG_CARDAPP)
                                return false
                            } else if (intent.dataString
                                    ?.startsWith("lotteappcard://") == true
                            ) { // 롯데앱카드
                                DIALOG_CARDNM = "LOTTEAPPCARD"
                                doDebug("INIPAYMOBILE INIPAYMOBILE, 롯데앱카드 설치 ")
                                webview!!.loadData(
                                    "<html><body></body></html>",
                                    "text/html",
                                    "euc-kr"
                                )
                                showDialog(DIALOG_CARDAPP)
                                return false
                            } else if (intent.dataString?.startsWith("kb-acp://") == true) { // KB국민 앱카드
                                DIALOG_CARDNM = "KB"
                                doDebug("INIPAYMOBILE INIPAYMOBILE, KB카드앱설치 ")
                                webview!!.loadData(
                                    "<html><body></body></html>",
                                    "text/html",
                                    "euc-kr"
                                )
                                showDialog(DIALOG_CARDAPP)
                                return false
                            } else if (intent.dataString?.startsWith("hanaansim://") == true) { // 하나SK안심
                                DIALOG_CARDNM = "HANASK"
                                doDebug("INIPAYMOBILE INIPAYMOBILE, 하나카드앱설치 ")
                                webview!!.loadData(
                                    "<html><body></body></html>",
                                    "text/html",
                                    "euc-kr"
                                )
                                showDialog(DIALOG_CARDAPP)
                                return false
                            } else if (intent.dataString
                                    ?.startsWith("droidxantivirusweb") == true
                            ) {
                                // For this prefix, the store is opened on a search for the related
                                // package instead of an install dialog.
                                doDebug("<INIPAYMOBILE> ActivityNotFoundException, droidxantivirusweb 문자열로 인입될시 마켓으로 이동되는 예외 처리: ")
                                startActivity(
                                    Intent(Intent.ACTION_VIEW).setData(
                                        Uri.parse("market://search?q=net.nshc.droidxantivirus")
                                    )
                                )
                                return true
                            } else if (url.startsWith("intent://")) {
                                doDebug("<INIPAYMOBILE> Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ")
                                try {
                                    val excepIntent = Intent.parseUri(
                                        url,
                                        Intent.URI_INTENT_SCHEME
                                    )

                                    // getPackage returns null when the URI has no package part,
                                    // and the search query then holds the text "null".
                                    val packageNm = excepIntent.getPackage()
                                    doDebug("<INIPAYMOBILE> excepIntent getPackage : $packageNm")
                                    startActivity(
                                        Intent(Intent.ACTION_VIEW).setData(
                                            Uri.parse("market://search?q=$packageNm")
                                        )
                                    )

                                    return true
                                } catch (e1: URISyntaxException) {
                                    doDebug("<INIPAYMOBILE> INTENT:// 인입될시 예외 처리  오류 : $e1")
                                    return true
                                }
                            }
                            // Any other unhandled scheme is swallowed: true stops the WebView from
                            // loading it, and nothing else happens.
                            return true
                        }
                    }
                    // http, https and javascript: URLs are loaded by hand into the same WebView,
                    // and true is returned. Navigation therefore stays in the app and never
                    // reaches an external browser.
                    webview?.loadUrl(url)
                    return true
                }
                // A null URL is also reported as handled, so nothing loads.
                return true
            }
        }
    }

    /**
     * Client that lets the WebView load every URL itself and saves cookies after each page.
     * initWebViewSetting replaces it with its own client before that method returns.
     */
    private inner class CustomWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.i("test", " put web token222!! " + url)
            // Below API 21, cookies are saved through CookieSyncManager; from API 21 on, through
            // CookieManager.flush.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
        /**
         * Returning false makes the WebView load the URL itself, with no routing to other apps.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }
    }

    /**
     * Pending file-chooser callback. It is set in onShowFileChooser and cleared in
     * onActivityResult after one delivery.
     */
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code for the image chooser. It is distinct from the 1000 used for the location
     * permission request.
     */
    val FILECHOOSER_RESULTCODE = 1
    /**
     * Answers the pending file chooser. FileChooserParams.parseResult returns null when the user
     * cancels or no data comes back, and the WebView treats null as "no file chosen".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Kotlin picks a member function before an extension, so this call reaches
                // ValueCallback.onReceiveValue and not the empty Any extension declared below.
                mFilePathCallback?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                );
            }
            // Cleared after each result, so a stale callback is never answered twice.
            mFilePathCallback = null
        }
    }

    /**
     * Uses Dexter to ask for external storage read and write permissions, then hands the prepared
     * download request to DownloadManager.
     */
    private fun agreePermission(request: DownloadManager.Request) {
        // 권한을 허용했을 경우
        //권한을 차례대로 받는다
        ///동의한 권한을 받아 파일을 다운한다.
        Dexter.withActivity(this)
            //다운로드 받을 파일에 권한을 받아와야 한다
            // 파일 쓰기 권한 , 파일 읽기 권한
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )

            .withListener(object : MultiplePermissionsListener {

                // The request is queued only when every listed permission is granted. If any is
                // denied, the download is dropped without a message.
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        try {
                            val downloadManager: DownloadManager =
                                getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            // enqueue starts the background download. Any exception from the
                            // service or the request shows the failure toast instead.
                            downloadManager.enqueue(request)
                            Toast.makeText(
                                applicationContext,
                                "파일을 다운로드 합니다.",
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: Exception) {
                            Toast.makeText(applicationContext, "파일을 다운로드하지 못했습니다.", Toast.LENGTH_LONG).show()
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {

                }

            }).check()

    }

    /**
     * Saves the WebView's back/forward history in the bundle so it can be restored when the
     * activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.webView.saveState(outState)
    }

    /**
     * Restores the history saved by onSaveInstanceState. This runs after onCreate has already
     * started loading its own URL.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        binding.webView.restoreState(savedInstanceState)
    }

    /**
     * An empty extension on Any. Calls on a ValueCallback still resolve to the callback's member
     * function.
     */
    private fun Any.onReceiveValue(resultsArray: Array<Uri>) {}


    /**
     * 백버튼을 두번 클릭했을 때 앱이 종료되도록 함
     */
    private var backPressedTime: Long = 0
    /**
     * Window, in milliseconds, for the second back press that closes the app.
     */
    private val FINISH_INTERVAL_TIME: Long = 2000
    /**
     * When set, pressing back loads this URL instead of going back in history.
     */
    private var backUrl: String? = null
    var canGoBack = false

    /**
     * Target type for Gson in subTopic and unsubTopic. It expects JSON such as
     * {"topic":["a","b"]}.
     */
    inner class ResultResponse{
        lateinit var topic:ArrayList<String>
    }

    /**
     *  RPC 통신 및 결과 처리
     *  @AndroidBridge
     *  WebView 에서 Native(스마트폰 기기)로 값을 전달해 줄 때는 JavascriptInterface 이름을 사용한다 (웹에서 호출한 이름)
     */
    private inner class AndroidBridge {

        /**
         * The WebView calls these methods on its own background thread, not the UI thread. For
         * that reason, any UI or WebView work below is posted to the main looper or through
         * binding.webView.post.
         */
        @JavascriptInterface
        fun updateApp(result:String){
            Log.i(javaClass.simpleName, "updateApp : $result")
        }
        /**
         * Expects JSON such as {"callback":"onVer"} and calls that page function with the app
         * version as its single quoted argument. Malformed JSON or a missing "callback" key is
         * caught and logged.
         */
        @JavascriptInterface
        fun getAppVer(result:String){
            Log.i(javaClass.simpleName, "getAppVer : $result")
            try {
                val callback = JSONObject(result).getString("callback")
                if (!TextUtils.isEmpty(callback)) {
                    // loadUrl has to run on the UI thread, so it is posted to the WebView instead
                    // of being called from the bridge thread.
                    binding.webView.post { binding.webView.loadUrl("javascript:$callback('${Common.getAppVersion(this@MainActivity)}')") }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        /**
         * Subscribes this device to each topic named in the JSON array. The topic field is
         * lateinit, so if the JSON has no "topic" key, reading its size throws
         * UninitializedPropertyAccessException.
         */
        @JavascriptInterface
        fun subTopic(result:String){
            Log.i(javaClass.simpleName, "subTopic : $result")
            // Gson fills the field by reflection without running Kotlin's constructor checks, so
            // lateinit only fails when the field is read.
            val resultObj = Gson().fromJson(result, ResultResponse::class.java)
            Log.i(javaClass.simpleName, "subTopic size : ${resultObj.topic.size}")
            resultObj.topic.forEach { item ->
                Log.i(javaClass.simpleName, "subTopic item : $item")
                FirebaseMessaging.getInstance().subscribeToTopic(item)
            }
        }
        /**
         * Reverse of subTopic, with the same JSON shape and the same failure when "topic" is
         * missing.
         */
        @JavascriptInterface
        fun unsubTopic(result:String){
            Log.i(javaClass.simpleName, "unsubTopic : $result")
            val resultObj = Gson().fromJson(result, ResultResponse::class.java)
            Log.i(javaClass.simpleName, "unsubTopic size : ${resultObj.topic.size}")
            resultObj.topic.forEach { item ->
                Log.i(javaClass.simpleName, "unsubTopic item : $item")
                FirebaseMessaging.getInstance().unsubscribeFromTopic(item)
            }
        }
        /**
         * Stores the logged-in user's id and then gives the page the device's push token by
         * calling its setFcm function with "AND" and the token.
         */
        @JavascriptInterface
        fun login(data: String = "") {
            println("확인")
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                LogManager.log("login: $data")
                // A JSON string "null" makes Gson return null. The ?: "" then stores an empty id.
                val info = Gson().fromJson(data, Struct.ClassInfo::class.java)
                try {
                    // Because of try/finally, setFcm is sent even if parsing the id or saving it
                    // throws.
                    App.prefs.setId(info?.id ?: "")
                } finally {
                    val url = "javascript:setFcm('AND','" + SharedPreference.getFcmToken(this@MainActivity) + "')"
                    // the push token is left out of the log
                    Log.d("setFcm-url", "javascript:setFcm('AND', ...)")
                    binding.webView.post {
                        binding.webView.loadUrl(url)
                    }
                }

            }
        }


        /**
         * Clears the stored user id to an empty string on the main thread. Topic subscriptions and
         * the push token are left as they are.
         */
        @JavascriptInterface
        fun logout() {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post {
                LogManager.log("logout: ")
                App.prefs.setId("")
            }
        }


        /**
         * Opens ImageViewerActivity with the image URL and index the page passed in.
         */
        @JavascriptInterface
        fun setImgList(imgUrl:String, imgNo:Int){

            val intent =  Intent(applicationContext, ImageViewerActivity::class.java)
            intent.putExtra("imgUrl", imgUrl)
            intent.putExtra("imgNo", imgNo)
            startActivity(intent)
        }

        /**
         * Only the exact string "updateGo" shows the update prompt; any other value is ignored.
         */
        @JavascriptInterface
        fun setMessage(updateGo:String){
            if (updateGo == "updateGo") {
                // The builder is created on the bridge thread, but show() is posted to the main
                // looper, because dialogs have to be shown from the UI thread.
                val builder: AlertDialog.Builder = AlertDialog.Builder(ContextThemeWrapper(this@MainActivity, R.style.Theme_AppCompat_Light_Dialog))
                builder.setTitle("알림")
                builder.setMessage("업데이트 후 이용가능합니다.\n확인시 마켓으로 이동합니다.")

                builder.setPositiveButton("확인")
                { dialog, _ ->
                    Log.d("test","confirm")
                    // The store page for this app opens only when the activity's intent is
                    // non-null. Cancel closes the activity, so the app cannot be used without
                    // updating.
                    intent?.apply {
                        start(Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse("market://details?id=com.evdetor.church")
                            Log.d("test"," data === "+data)
                        })
                    }
                }

                builder.setNegativeButton("취소"){ dialog, _ ->
                    Log.d("test","cancel")
                    finish()
                }

                Handler(Looper.getMainLooper()).post { builder.show() }
            }
        }


        /**
         * Adds FLAG_ACTIVITY_NEW_TASK before starting. It returns true whether or not an intent
         * was given.
         */
        private fun start(intent: Intent?): Boolean {
            if (intent != null) {
                startActivity(intent.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
            return true
        }
    }
    /**
     * Filled from the package versionName in onCreate and passed to setVersion on the index page.
     */
    var mAppVersion: String = ""
    /**
     * Inflated on first access, which is the setContentView call in onCreate. Every later use
     * shares this one layout and WebView.
     */
    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }
    /**
     * Location permissions checked and requested in onCreate, for the page's map features.
     */
    val mPermissions: ArrayList<String> = arrayListOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )


}
