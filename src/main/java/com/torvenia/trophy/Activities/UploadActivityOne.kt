/*
 * Lets the user pick an MP4 from the gallery, reads its duration and size, compresses it and
 * passes a file path and size on to UploadActivityTwo. The picker is set up in onCreate, and its
 * result comes back through onActivityResult. That method records videoFile, works out its size in
 * megabytes and starts compressVideo. The compression listener's onSuccess stores the output file
 * and its size in kilobytes, then gotoNextActivity picks which file to forward. onFail shows the
 * bottom layout again and hides the loading indicator so another attempt can be made.
 */
package com.torvenia.trophy.Activities

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.torvenia.trophy.R
import com.torvenia.trophy.UploadActivityTwo
import com.torvenia.videocompressor.VideoCompress
import com.wang.avi.AVLoadingIndicatorView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import net.alhazmy13.mediapicker.Video.VideoPicker

class UploadActivityOne : AppCompatActivity() {


    var filePath:String = ""
    /**
     * Stays null until the picker returns a path; the upload image tap checks it before moving on.
     */
    var videoFile: File? = null
    lateinit var uri: Uri
    /**
     * Size of the compressed output in kilobytes, set only in onSuccess.
     */
    var fileSize: Long = 0
    // Activity already declares getMediaController(), so the getter gets its own JVM name
    @get:JvmName("getMediaController_2")
    lateinit var mediaController:MediaController
    var videoFileCompressed:File? = null
    /**
     * Whole megabytes of the picked file, truncated by integer division; gotoNextActivity compares
     * it with 10.
     */
    var videoSizeInMbs: Long = 0
    var timeInSeconds:Float = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_one)

        // The indicator stays hidden until compressVideo starts.
        var avi = findViewById<AVLoadingIndicatorView>(R.id.avi)
        avi.visibility = View.GONE

        findViewById<Button>(R.id.uploadOneActivityBackButtonOutlet).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.uploadOneActivityUploadImageOutlet).setOnClickListener {
            if (videoFile == null){
                Toast.makeText(this,"Record A Video To Continue",Toast.LENGTH_SHORT).show()
            }else{
                moveToNextActivity()
            }
        }

        // Gallery mode, limited to MP4; the chosen path is read in onActivityResult under
        // VIDEO_PICKER_REQUEST_CODE.
        VideoPicker.Builder(this)
                .mode(VideoPicker.Mode.GALLERY)
                .directory(VideoPicker.Directory.DEFAULT)
                .extension(VideoPicker.Extension.MP4)
                .enableDebuggingMode(true)
                .build()
    }

    private fun getUsefullInfoFromVideoFile() {
        val uri = Uri.fromFile(videoFile)

        val metaRetriever = MediaMetadataRetriever()
        metaRetriever.setDataSource(this, uri)

        // The duration comes back as a string of milliseconds; "12345" becomes 12.345 seconds
        // below.
        val timeInMilliSeconds =
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

        timeInSeconds = (timeInMilliSeconds!!.toFloat()) / 1000

        metaRetriever.release()
    }

    /**
     * Forwards the uncompressed path with no videoSize extra, unlike gotoNextActivity.
     */
    private fun moveToNextActivity() {
        finish()
        val intent = Intent(this, UploadActivityTwo::class.java)
        intent.putExtra("videoFileAbsolutePath",videoFile?.absolutePath)
        startActivity(intent)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            VideoPicker.VIDEO_PICKER_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Only the first returned path is used.
                    val mPaths = data.getStringArrayListExtra("EXTRA_VIDEO_PATH")
                    Log.e("mPaths",mPaths!![0])
                    videoFile = File(mPaths[0])
                    getUsefullInfoFromVideoFile()
                    // For example, 15,000,000 bytes / 1024 / 1024 gives 14, so the compressed file
                    // is forwarded; 10.9 MB truncates to 10 and keeps the original.
                    videoSizeInMbs = videoFile?.let { it.length()/1024/1024 } ?: 0
                    println("videoSizeInMbs: " + videoSizeInMbs)
                    compressVideo()
                }
            }
        }

    }

    private fun compressVideo() {

        // The bottom controls are hidden while compressing and shown again only in onFail.
        findViewById<RelativeLayout>(R.id.uploadOneActivityBottomRelativeLayout).visibility = View.GONE
        findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.VISIBLE

        makeDirectory("Trophy/")

        // The output is named from the current local time to the second, inside the directory
        // created just above.
        val outputDestination = "/storage/emulated/0/Trophy/" +
                SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".mp4"
        VideoCompress.compressVideoMedium(videoFile?.absolutePath, outputDestination, object : VideoCompress.CompressListener {

            override fun onStart() {
                println("called - start")
            }
            override fun onSuccess() {

                val file = File(outputDestination)
                filePath = outputDestination
                videoFileCompressed = file
                uri = Uri.parse(outputDestination)
                // For example, 2,560,000 bytes / 1024 gives 2500 KB, the value later sent as
                // videoSize when the compressed file is chosen.
                fileSize = file.length()/1024
                mediaController = MediaController(this@UploadActivityOne)
                Log.e("videopath", "$fileSize" + "kb ,   " + outputDestination)

                gotoNextActivity()

            }

            override fun onFail() {
                Log.e("called", "fail")
                findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.uploadOneActivityBottomRelativeLayout).visibility = View.VISIBLE
                Toast.makeText(this@UploadActivityOne, "Video compression failed", Toast.LENGTH_LONG).show()

            }

            override fun onProgress(percent: Float) {

                // Drops everything from the decimal point onward, so 42.7 prints as "42 %".
                println(percent.toString().substring(0, percent.toString().indexOf(".")) + " %")
            }
        })

    }
    fun gotoNextActivity() {
        var avi = findViewById<AVLoadingIndicatorView>(R.id.avi)
        avi.visibility = View.GONE
        println(videoFileCompressed?.let { it.length()/1024/1024 })
        finish()
        val intent = Intent(this,UploadActivityTwo::class.java)
        // Videos over 10 MB are passed on in their compressed form
        if(videoSizeInMbs>10) {
            intent.putExtra("videoFileAbsolutePath",videoFileCompressed?.absolutePath)
            // The compressed file's size in KB, set in onSuccess.
            intent.putExtra("videoSize",fileSize)
            Log.e("Sizeee",fileSize.toString())
        }
        else {
            intent.putExtra("videoFileAbsolutePath",videoFile?.absolutePath)
            // Here videoSize is the original file's size in kilobytes, or 0 if videoFile is null.
            intent.putExtra("videoSize",videoFile?.let { it.length()/1024 } ?: 0)
            Log.e("Sizeee",fileSize.toString())

        }
        startActivity(intent)
    }


    /**
     * The path is resolved against the external storage root, and the directory is made only when
     * it does not already exist.
     */
    private fun makeDirectory(filePath: String) {

        val customFile = File(
                Environment.getExternalStorageDirectory(), filePath)
        if (!customFile.exists()) {
            customFile.mkdir()
        }
    }
}
