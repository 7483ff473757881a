/*
 * Shows each ClaimFile as a grid cell with its file name and a thumbnail of the image at its
 * imagePath. getView inflates the cell, fills in the name and makes the image open a viewer dialog
 * when clicked. It then decodes the image on a one-thread executor and posts the bitmap back
 * through a main-looper Handler to setThumbnail. The host Activity must implement
 * ApiResultListener, because the constructor casts it.
 */
package app.claim.adapter

import app.claim.ClaimFile
import app.ui.ApiResultListener
import app.ui.ImageViewerFactory
import com.minolia.ottobuddy.R

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import java.util.concurrent.Executors

class ClaimFileAdapter(private val activity: Activity, private val files: List<ClaimFile>) : BaseAdapter() {

    private val className: String?

    private val inflater: LayoutInflater
    private val listener: ApiResultListener

    init {
        className = ClaimFileAdapter::class.simpleName
        inflater = LayoutInflater.from(activity)
        // The cast throws ClassCastException at construction if the activity does not implement
        // ApiResultListener.
        listener = activity as ApiResultListener
    }

    override fun getCount(): Int {
        return files.size
    }

    override fun getItem(position: Int): Any {
        // Callers get the Int position back, not the ClaimFile, so they must index files
        // themselves.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new layout is inflated on every call, so each cell gets its own click listener and its
        // own thumbnail task.
        val vi = inflater.inflate(R.layout.custom_gridview, null)
        val singleFile = files[position]

        val textFileName = vi.findViewById<TextView>(R.id.textFileName)
        textFileName.text = singleFile.fileName

        val photoView = vi.findViewById<ImageView>(R.id.imageImage)
        // The listener captures singleFile, so a click opens the image of this cell's file even
        // after other cells are built.
        photoView.setOnClickListener { openImageDialog(singleFile, it) }

        // background task to get the thumbnail of the photo
        val executor = Executors.newSingleThreadExecutor()
        // The Handler is bound to the main looper, so work posted from the executor thread runs on
        // the UI thread, where views may be changed.
        val handler = Handler(Looper.getMainLooper())
        // Each cell gets a fresh executor; calling shutdown right after submitting still lets the
        // queued decode run, but the executor takes no new tasks.
        executor.execute { loadThumbnail(singleFile, handler, photoView) }
        // the thread ends once the thumbnail is decoded
        executor.shutdown()

        return vi
    }

    private fun openImageDialog(file: ClaimFile, view: View?) {
        // Any fragment already tagged "dialog" is removed in the same transaction, so only one
        // viewer with that tag is shown at a time.
        val ft = activity.getFragmentManager().beginTransaction()
        val prev = activity.getFragmentManager().findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // With the transaction on the back stack, pressing back undoes it and dismisses the
        // viewer.
        ft.addToBackStack(null)

        // Create and show the dialog.
        val newFragment = ImageViewerFactory.newInstance(file.imagePath, activity)
        newFragment.show(ft, "dialog")
    }

    private fun loadThumbnail(singleFile: ClaimFile, handler: Handler, photoView: ImageView) {

        Log.e(className, "claim intimation image view background task")
        // decodeFile returns null when the path cannot be decoded, and setThumbnail accepts that
        // null.
        val myBitmap = BitmapFactory.decodeFile(singleFile.imagePath)
        // display the bitmap on the UI thread
        handler.post { setThumbnail(photoView, myBitmap) }
    }

    private fun setThumbnail(photoView: ImageView, myBitmap: Bitmap?) {
        photoView.setImageBitmap(myBitmap)
    }
}
