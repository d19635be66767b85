/*
 * Shows the announcements screen: a list of announcements supplied by a view model, with a
 * progress bar and an empty-state icon and text. When the view is created, the back button and the
 * list are set up first. Then the view model's live data is observed, and loading starts only if
 * the network is up, going through the storage-permission check in the dispatcher file. Each
 * live-data update fills the adapter and marks the first announcement as seen. Rows are bound by
 * announcement type and file type, and their clicks open a photo viewer, a video player or a link,
 * while call-to-action clicks are reported on a background thread.
 */
package com.mitevan.view.announcements

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mitevan.R
import com.mitevan.controller.ImageLoader
import com.mitevan.controller.WebserviceController
import com.mitevan.data.room.model.Announcement
import com.mitevan.utilities.ConnectionDetector
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView
import com.mitevan.view.ChromeManager
import com.mitevan.view.PhotoViewerFragment
import com.mitevan.view.RecyclerViewActions
import com.mitevan.view.WebViewFragment
import com.mitevan.view.common.adapter.AbstractItemViewEntity
import com.mitevan.view.common.adapter.MasterAdapter
import com.mitevan.view.common.adapter.RecyclerExtensions.setUp
import com.mitevan.view.common.base.AnimationType
import com.mitevan.view.common.base.BaseController

import java.io.File

class AnnouncementsFragment : BaseController(), RecyclerViewActions {

    /**
     * Null until onCreate assigns it; every use is null-safe, so any call made before then does
     * nothing.
     */
    private var viewModel: AnnouncementsViewModel? = null
    /**
     * Built in initView over an empty list, then refilled through update on each live-data change.
     */
    var adapter: MasterAdapter<AnnouncementsViewModel.AnnouncementViewEntity>? = null

    override val layout: Int
        get() = R.layout.announcements

    /**
     * initView runs before initViewModel so the adapter exists before observation begins;
     * otherwise the null-safe adapter update in updateUI would be skipped.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        initView(view)
        initViewModel(view)
        return view
    }

    /**
     * Public so the permission dispatcher can call it once permissions are held or granted.
     */
    fun getAnnouncements() {
        viewModel?.getAnnouncements()
    }

    override fun onCreate() {
        super.onCreate()
        viewModel = viewModelProvider().get(AnnouncementsViewModel::class.java)
    }

    private fun initViewModel(view: View) {
        // The observer is bound to the fragment's lifecycle and captures this inflated view, so
        // every update targets it.
        viewModel?.liveData?.observe(this, Observer { holder -> updateUI(view, holder) })
        loadAnnouncements(view)

    }

    private fun loadAnnouncements(view: View) {
        // When offline, the progress bar and the empty-state views are all hidden, and the list
        // keeps whatever it already shows.
        if (ConnectionDetector.checkNetworkAvailability()) {
            view.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            getAnnouncementsWithPermissionCheck()
        } else {
            toggleView(view, false)
        }
    }

    private fun updateUI(view: View, dataHolder: AnnouncementsViewModel.DataHolder) {
        val announcements = dataHolder.announcements
        // A null list changes nothing, so the progress bar stays as it was; an empty list shows
        // the empty state instead.
        if (announcements != null) {
            if (announcements.size > 0) {
                toggleView(view, false)
                adapter?.update(announcements)
                // Only the first element's id is passed; for example, a list with ids 7 then 5
                // passes 7.
                viewModel?.updateToSeen(announcements[0].announcementId)
            } else {
                toggleView(view, true)
            }
        }
    }

    private fun initView(view: View) {
        view.findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
        // Each row is bound through onBindListView, and the list stays empty until live data
        // arrives.
        adapter = view.findViewById<RecyclerView>(R.id.recyclerAnnouncements).setUp(ArrayList(), { announcementViewEntity -> onBindListView(this, announcementViewEntity) }, linearLayoutManager = LinearLayoutManager(activity))
        toggleView(view, false)
    }

    /**
     * Always hides the progress bar. When show is false, the empty views use GONE, so they take no
     * layout space.
     */
    private fun toggleView(view: View, show: Boolean) {
        view.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        if (show) {
            view.findViewById<ImageView>(R.id.emptyIcon).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.no_announcement_txt).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.emptyIcon).visibility = View.GONE
            view.findViewById<TextView>(R.id.no_announcement_txt).visibility = View.GONE
        }
    }

    /**
     * Rows are recycled, so the listeners are set again on each bind to capture the current
     * entity, and the setters below set both the shown and the hidden states.
     */
    private fun onBindListView(view: View, entity: AbstractItemViewEntity) {
        if (entity is AnnouncementsViewModel.AnnouncementViewEntity) {
            view.findViewById<RoundedImageView>(R.id.image).setOnClickListener { imageClick(entity) }
            view.findViewById<AppCompatImageView>(R.id.playIcon).setOnClickListener {
                if (entity.file != null) {
                    openVideo(entity.file)
                }
            }
            view.findViewById<TextView>(R.id.callToAction).setOnClickListener { actionClick(entity) }
            if (entity.title != null)
                view.findViewById<TextView>(R.id.announcementTitle).text = entity.title
            setIcon(view, entity)
            setCallToAction(view, entity)
            setBody(view, entity)
            setSupTitle(view, entity)

            // fileType 0 is an image, 1 a video and 2 text only; any other value leaves the row's
            // visibility and media views as they were before.
            when (entity.fileType) {
                0 -> setImageView(view, entity)
                1 -> setVideoView(view, entity)
                2 -> setTextView(view)
            }
        }
    }

    /**
     * A non-null name always wins; with no name, type 0 shows the default update label and every
     * other type hides the button.
     */
    private fun setCallToAction(view: View, entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        if (entity.callToActionName != null) {
            view.findViewById<TextView>(R.id.callToAction).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.callToAction).text = entity.callToActionName
        } else if (entity.type != 0) {
            view.findViewById<TextView>(R.id.callToAction).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.callToAction).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.callToAction).text = getString(R.string.update)
        }
    }


    private fun setIcon(view: View, entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        // An unknown type yields null and leaves whichever icon the recycled row already had.
        val icon: Int? = when (entity.type) {
            0 -> {
                R.drawable.ic_announcements_update
            }
            1 -> {
                R.drawable.announcements_offers
            }
            2 -> {
                R.drawable.ic_announcements_news
            }
            3 -> {
                R.drawable.ic_announcements_up
            }
            4 -> {
                R.drawable.ic_announcements_down
            }
            else -> {
                null
            }
        }
        if (icon != null) view.findViewById<AppCompatImageView>(R.id.announcementIcon).setImageResource(icon)
    }

    /**
     * With no file, a tap does nothing. Images open full screen by path with a fade; videos go to
     * the external player.
     */
    private fun imageClick(entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        if (entity.file != null) {
            if (entity.fileType == 0) {
                val fragment = PhotoViewerFragment.newInstance(entity.file.path)
                startScreen(fragment, AnimationType.FADE)
            } else if (entity.fileType == 1) {
                openVideo(entity.file)
            }
        }
    }

    private fun openVideo(file: File?) {
        val intent = Intent()

        intent.action = Intent.ACTION_VIEW
        val file1 = file
        if (Build.VERSION.SDK_INT >= 24 && this.applicationContext != null) {
            // The !! throws on a null file, so each caller checks the file for null before
            // calling.
            val uri = FileProvider.getUriForFile(this.applicationContext!!, this.applicationContext!!.packageName + ".provider", file1!!)
            intent.setDataAndType(uri, "video/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            this.applicationContext!!.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.setDataAndType(Uri.parse("file://${file1?.path}"), "video/*")
        }
        // If there is no parent activity, no player is started.
        parentActivity?.startActivity(intent)
    }

    /**
     * Type 0 opens the app's store page through ChromeManager. Other types open the call-to-action
     * URL in an in-app web view titled with its name. In both cases the click is then reported.
     */
    private fun actionClick(entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        if (entity.type == 0 && activity != null) {
            ChromeManager.openLink(activity!!, "https://play.google.com/store/apps/details?id=com.mitevan")
        } else {
            val fragment = WebViewFragment.newInstance(entity.callToActionUrl, entity.callToActionName)
            startScreen(fragment, AnimationType.Horizontal)
        }

        callToAction(entity)
    }

    private fun callToAction(entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        // The network call runs on its own thread to stay off the main thread, and its result is
        // ignored.
        val myThread = Thread { WebserviceController.getInstance().callToActionClicked(entity.announcementId) }
        myThread.start()
    }

    private fun setBody(view: View, entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        if (entity.body != null) {
            view.findViewById<TextView>(R.id.description).visibility = View.VISIBLE
            // Converting the parsed HTML to a String drops its spans, so tags are removed and the
            // text shows without styling.
            val spanned = HtmlCompat.fromHtml(entity.body, HtmlCompat.FROM_HTML_MODE_LEGACY)
            view.findViewById<TextView>(R.id.description).text = spanned.toString()
        } else {
            view.findViewById<TextView>(R.id.description).visibility = View.GONE
        }
    }

    private fun setSupTitle(view: View, entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        if (entity.subTitle != null) {
            view.findViewById<TextView>(R.id.announcementSubTitle).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.announcementSubTitle).text = entity.subTitle
        } else {
            view.findViewById<TextView>(R.id.announcementSubTitle).visibility = View.GONE
        }
    }

    private fun setImageView(view: View, entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        // The whole item is hidden until its image file is available
        if (entity.fileStatus != 0) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            if (entity.file != null)
                ImageLoader.loadImage(entity.file.path, view.findViewById<RoundedImageView>(R.id.image), null, false, 0, applicationContext)
        }
        view.findViewById<RoundedImageView>(R.id.image).visibility = View.VISIBLE
        view.findViewById<AppCompatImageView>(R.id.playIcon).visibility = View.GONE
    }

    private fun setTextView(view: View) {
        view.visibility = View.VISIBLE
        view.findViewById<RoundedImageView>(R.id.image).visibility = View.GONE
        view.findViewById<AppCompatImageView>(R.id.playIcon).visibility = View.GONE
    }

    /**
     * A video row shows secondFile as its thumbnail under a play icon, while file, the video
     * itself, is opened only when tapped.
     */
    private fun setVideoView(view: View, entity: AnnouncementsViewModel.AnnouncementViewEntity) {
        view.visibility = View.VISIBLE
        view.findViewById<RoundedImageView>(R.id.image).visibility = View.VISIBLE
        view.findViewById<AppCompatImageView>(R.id.playIcon).visibility = View.VISIBLE
        if (entity.secondFile != null) {
            ImageLoader.loadImage(entity.secondFile.path, view.findViewById<RoundedImageView>(R.id.image), null, false, 0, applicationContext)
        }
    }

    /**
     * Passes the announcement to the view model for insertion at the front; this does nothing if
     * onCreate has not run yet.
     */
    fun addToPositionZero(announcement: Announcement) {
        viewModel?.addAnnouncementToPositionZero(announcement)
    }
}
