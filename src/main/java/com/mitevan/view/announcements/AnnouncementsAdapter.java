/*
 * Shows announcements in a RecyclerView, one card per item with an icon, a title, an optional
 * subtitle, body text, an image or video preview and a call-to-action button. The adapter owns the
 * list, and each mutator changes it and then calls notifyDataSetChanged so every row rebinds.
 * onBindViewHolder resets each recycled row, then shows only the parts that the announcement's
 * type, fields and file state call for. A click goes first to the hosting RecyclerViewActions. The
 * holder then opens the store page, a web view, a photo viewer or an external video player. It
 * builds media paths from the last segment of the announcement's file name under the announcements
 * folder.
 */
package com.mitevan.view.Announcements;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.controller.WebserviceController;
import com.mitevan.model.Announcement;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.ChromeManager;
import com.mitevan.view.PhotoViewerFragment;
import com.mitevan.view.RecyclerViewActions;
import com.mitevan.view.WebViewFragment;
import com.mitevan.view.announcements.AnnouncementsFragment;
import com.mitevan.view.common.base.AnimationType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter class for announcements. Create a actual view with it's subviews and load data.
 */
public class AnnouncementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Receives click and long-click callbacks. Binding and the click handlers also cast it to
	 * AnnouncementsFragment for its activity, strings and screen navigation, so it must be one.
	 */
	RecyclerViewActions fragment;
	/**
	 * Public, and read directly by the holders using their adapter position. It is created once in
	 * the constructor and afterwards only mutated, never replaced.
	 */
	public ArrayList<Announcement> announcements;

	/**
	 * Copies the elements into the existing list instead of replacing it. Passing this adapter's
	 * own list leaves it empty, because clear runs before the loop.
	 */
	public void setData(List<Announcement> announcements) {
		this.announcements.clear();
		for(Announcement announcement : announcements) {
			this.announcements.add(announcement);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		announcements.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends the item, then re-sorts the whole list by announcementId parsed as an int, largest
	 * first: ids "3", "10", "7" end up as 10, 7, 3. A non-numeric id makes parseInt throw
	 * NumberFormatException.
	 */
	public void addWithSort(Announcement announcement) {
		announcements.add(announcement);
		Collections.sort(announcements, new Comparator<Announcement>() {
			@Override
			public int compare(Announcement lhs, Announcement rhs) {
				int lhsInt = Integer.parseInt(lhs.announcementId);
				int rhsInt = Integer.parseInt(rhs.announcementId);
				return lhsInt < rhsInt ? 1 : (lhsInt > rhsInt ? -1 : 0);
			}
		});
		notifyDataSetChanged();

	}

	public void add(Announcement announcement) {
		announcements.add(announcement);
		notifyDataSetChanged();
	}

	/**
	 * Inserts at the top, shifting every existing item down by one.
	 */
	public void addPositionZero(Announcement announcement) {
		announcements.add(0, announcement);
		notifyDataSetChanged();
	}

	/**
	 * An out-of-range index throws IndexOutOfBoundsException from the list.
	 */
	public void remove(int postion) {
		announcements.remove(postion);
		notifyDataSetChanged();
	}

	public AnnouncementsAdapter(RecyclerViewActions fragment) {
		announcements = new ArrayList<>();
		this.fragment = fragment;
	}

	/**
	 * Holds one card's views and a back reference to its adapter, which it uses to look up its
	 * announcement by position when clicked.
	 */
	public final static class AnnouncementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		public TextView announcementTitle;
		public TextView announcementSubTitle;
		public TextView callToAction;
		public TextView description;
		public ImageView announcementIcon;
		public ImageView playIcon;
		public AnnouncementsAdapter announcementsAdapter;

		RoundedImageView image;

		public AnnouncementViewHolder(View rowView, AnnouncementsAdapter announcementsAdapter) {
			super(rowView);
			this.announcementsAdapter = announcementsAdapter;
			// Any failure while finding views or attaching listeners is only logged, so some
			// fields may stay null for that row.
			try {
				this.announcementTitle = (TextView) rowView.findViewById(R.id.announcementTitle);
				this.announcementSubTitle = (TextView) rowView.findViewById(R.id.announcementSubTitle);
				this.callToAction = (TextView) rowView.findViewById(R.id.callToAction);
				this.description = (TextView) rowView.findViewById(R.id.description);
				this.announcementIcon = (ImageView) rowView.findViewById(R.id.announcementIcon);
				this.image = (RoundedImageView) rowView.findViewById(R.id.image);
				this.playIcon = (ImageView) rowView.findViewById(R.id.playIcon);
				rowView.setTag(rowView);

				// Only the image, the play icon and the call-to-action button get this click
				// listener.
				image.setOnClickListener(this);
				playIcon.setOnClickListener(this);
				callToAction.setOnClickListener(this);
			} catch(Exception e) {
				Log.exception(e);
			}
		}

		/**
		 * Reports the click to the web service on a new thread. The adapter position is read when
		 * the thread runs, not when the user clicked.
		 */
		public void CallToAction() {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					WebserviceController.getInstance().callToActionClicked(announcementsAdapter
							.announcements.get(getAdapterPosition()).announcementId);

				}
			});
			thread.start();
		}

		@Override
		public void onClick(View v) {
			// The host is told of every click first, with the layout position, before the
			// view-specific action below.
			announcementsAdapter.fragment.listItemOnClick(v, getLayoutPosition(), false);
			switch(v.getId()) {
				case R.id.callToAction:
					// UPDATE announcements open the app's store page; others open their
					// callToActionURL in a web view titled with callToActionName. Either way,
					// CallToAction then reports the click.
					if(announcementsAdapter.announcements.get(getAdapterPosition()).type == Announcement.Type.UPDATE) {
						ChromeManager.openLink(((AnnouncementsFragment) announcementsAdapter
								.fragment).getActivity(), "https://play.google.com/store/apps/details?id=com.mitevan");

					} else {
						((AnnouncementsFragment) announcementsAdapter.fragment)
								.startScreen(WebViewFragment.newInstance(announcementsAdapter
										.announcements.get(getAdapterPosition()).callToActionURL,
												announcementsAdapter.announcements
														.get(getAdapterPosition()).callToActionName),
														AnimationType.Horizontal);
					}
					CallToAction();
					break;
				case R.id.image:
					// The local path keeps only the part of fileName after its last slash:
					// "media/2/pic.jpg" becomes pic.jpg under sdCardDirectory + BLABLA_PATH +
					// ANNOUNCEMENTS_PATH. A name with no slash gives lastIndexOf -1, so
					// substring(0) keeps the whole name.
					if(announcementsAdapter.announcements.get(getAdapterPosition()).fileType.equals(Announcement.FileType.IMAGE)) {

						((AnnouncementsFragment) announcementsAdapter.fragment)
								.startScreen(PhotoViewerFragment.newInstance(FilesController
										.sdCardDirectory + FilesController.BLABLA_PATH + FilesController
										.ANNOUNCEMENTS_PATH + File.separator + announcementsAdapter
										.announcements.get(getAdapterPosition()).fileName
										.substring(announcementsAdapter.announcements
												.get(getAdapterPosition()).fileName
												.lastIndexOf("/") + 1)), AnimationType.FADE);
					} else if(announcementsAdapter.announcements.get(getAdapterPosition()).fileType.equals(Announcement.FileType.VIDEO)) {
						try {
							Intent i = new Intent();
							String mimetype = "video/*";
							String path = FilesController.sdCardDirectory + FilesController
									.BLABLA_PATH + FilesController.ANNOUNCEMENTS_PATH + File
									.separator + announcementsAdapter.announcements
									.get(getAdapterPosition()).fileName.substring(announcementsAdapter
											.announcements.get(getAdapterPosition()).fileName
											.lastIndexOf("/") + 1);

							i.setAction(Intent.ACTION_VIEW);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								Uri uri = FileProvider.getUriForFile(((AnnouncementsFragment)announcementsAdapter
										.fragment).getActivity(), BlaBlaApplication.getInstance()
										.getPackageName() + ".provider", new File
										(path));
								i.setDataAndType(uri, mimetype);
								i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							} else {
								// Older releases accept the raw file URI.
								i.setDataAndType(Uri.parse("file://" + path), mimetype);
							}
							((AnnouncementsFragment)announcementsAdapter.fragment).startActivity(i);
						} catch(Exception e) {
							Log.exception(e);
						}
					}
					break;
				case R.id.playIcon:
					// The play icon opens the same video file as tapping a video's image, and
					// builds its path the same way.
					try {
						Intent i = new Intent();

						i.setAction(android.content.Intent.ACTION_VIEW);
						String path = FilesController.sdCardDirectory + FilesController
								.BLABLA_PATH + FilesController.ANNOUNCEMENTS_PATH + File
								.separator + announcementsAdapter.announcements.get
										(getAdapterPosition()).fileName.substring(announcementsAdapter.announcements
										.get(getAdapterPosition()).fileName
										.lastIndexOf("/") + 1);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri uri = FileProvider.getUriForFile(((AnnouncementsFragment)announcementsAdapter
									.fragment).getActivity(), BlaBlaApplication.getInstance()
									.getPackageName() + ".provider", new File
									(path));
							i.setDataAndType(uri, "video/*");
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							((AnnouncementsFragment)announcementsAdapter.fragment).getActivity().revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} else {
							i.setDataAndType(Uri.parse("file://" + path), "video/*");

						}
						((AnnouncementsFragment)announcementsAdapter.fragment).startActivity(i);
					} catch (Exception e) {
						Log.exception(e);
					}

					break;
			}

		}

		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed.
			announcementsAdapter.fragment.onLongClick(v, getLayoutPosition());
			return false;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; the parent is passed
		// only for its layout parameters.
		View StringView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
				.announcements_item, viewGroup, false);
		return new AnnouncementViewHolder(StringView, this);

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Description, image, play icon and button are hidden first and the row made visible,
		// because a recycled holder still shows the previous announcement's state.
		Announcement announcementInfo = announcements.get(position);
		AnnouncementViewHolder holder = (AnnouncementViewHolder) viewHolder;
		holder.description.setVisibility(View.GONE);
		holder.image.setVisibility(View.GONE);
		holder.playIcon.setVisibility(View.GONE);
		holder.callToAction.setVisibility(View.GONE);
		viewHolder.itemView.setVisibility(View.VISIBLE);

		if(announcementInfo.title != null) {
			holder.announcementTitle.setText(announcementInfo.title);
		}
		// UPDATE always shows the button with the update string as its label; the other types only
		// set their icon here.
		if(announcementInfo.type == Announcement.Type.UPDATE) {
			holder.announcementIcon.setImageResource(R.drawable.ic_announcements_update);
			holder.callToAction.setVisibility(View.VISIBLE);
			holder.callToAction.setText(((AnnouncementsFragment)fragment).getString(R.string.update));
		} else if((announcementInfo.type == Announcement.Type.OFFERS)) {
			holder.announcementIcon.setImageResource(R.drawable.announcements_offers);
		} else if((announcementInfo.type == Announcement.Type.NEWS)) {
			holder.announcementIcon.setImageResource(R.drawable.ic_announcements_news);
		} else if((announcementInfo.type == Announcement.Type.UP)) {
			holder.announcementIcon.setImageResource(R.drawable.ic_announcements_up);
		} else if((announcementInfo.type == Announcement.Type.DOWN)) {
			holder.announcementIcon.setImageResource(R.drawable.ic_announcements_down);
		}
		// A callToActionName equal to the text "null" counts as no name and leaves the button as
		// set above. A real null hides the button except for UPDATE.
		if(announcementInfo.callToActionName != null) {
			if(!announcementInfo.callToActionName.equals("null")) {
				holder.callToAction.setVisibility(View.VISIBLE);
				holder.callToAction.setText(announcementInfo.callToActionName);
			}
		} else {
			if(announcementInfo.type != Announcement.Type.UPDATE) holder.callToAction.setVisibility(View.GONE);
		}
		// The HTML body is converted to plain text, so markup styling is dropped. A body that is
		// exactly "<br>" is treated as empty.
		if(announcementInfo.body != null) {
			Spanned spanned = Html.fromHtml(announcementInfo.body);
			String strSpanned = spanned.toString();
			if(!announcementInfo.body.equals("<br>")) {
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setText(strSpanned);
			}
		} else {
			holder.description.setVisibility(View.GONE);
		}
		if(announcementInfo.subTitle != null) {
			holder.announcementSubTitle.setVisibility(View.VISIBLE);
			holder.announcementSubTitle.setText(announcementInfo.subTitle);
		} else {
			holder.announcementSubTitle.setVisibility(View.GONE);
		}
		// An image announcement hides its whole row until fileStatus is downloaded. Even then, the
		// image loads only if the file exists on disk.
		if(announcementInfo.fileType == Announcement.FileType.IMAGE) {
			if(announcementInfo.fileStatus != Announcement.FileStatus.downloaded) {
				viewHolder.itemView.setVisibility(View.GONE);
			} else {
				viewHolder.itemView.setVisibility(View.VISIBLE);
				File file = new File(FilesController.sdCardDirectory + FilesController
						.BLABLA_PATH + FilesController.ANNOUNCEMENTS_PATH + File.separator +
						announcementInfo.fileName.substring
						(announcementInfo.fileName
						.lastIndexOf("/") + 1));
				if(file.exists()) {
					ImageLoader.loadImage(file.getPath(), holder.image, null,
							false, 0, ((AnnouncementsFragment) fragment).getActivity());
				}
			}
			holder.image.setVisibility(View.VISIBLE);
			holder.playIcon.setVisibility(View.GONE);
		} else if(announcementInfo.fileType == Announcement.FileType.VIDEO) {
			holder.image.setVisibility(View.VISIBLE);
			holder.playIcon.setVisibility(View.VISIBLE);
			if(announcementInfo.secondfFileName != null) {
				File file = new File(FilesController.sdCardDirectory + FilesController
						.BLABLA_PATH + FilesController.ANNOUNCEMENTS_PATH + File.separator +
						announcementInfo.secondfFileName.substring
						(announcementInfo.secondfFileName.lastIndexOf("/") + 1));
				if(file.exists()) {
					ImageLoader.loadImage(file.getPath(), holder.image, null,
							false, 0, ((AnnouncementsFragment)fragment).getActivity());
				}
			}
		} else if(announcementInfo.fileType == Announcement.FileType.TEXT) {
			holder.image.setVisibility(View.GONE);
			holder.playIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Ids equal positions, so an item's id changes whenever items are inserted or removed before
	 * it.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemCount() {
		return announcements.size();
	}
}
