/*
 * Binds one media entry into a collapsible row of a Groupie list. bind fills the title,
 * description, duration and Glide-loaded thumbnail, then wires four tap targets: the row asks the
 * activity to play the entry, the read link opens a Unicode or locally stored PDF book, the dots
 * menu starts a download, and the toggle icon flips the group. expandState must be set through
 * setExpandableGroup before bind, because bind reads the group's expanded state at once. The
 * activity can call resetExpandIcon to replay the icon animation on the last bound views.
 */
package com.belteza.mediaplayer.adapter;

import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belteza.common.util.HLApplication;
import com.belteza.mediaplayer.R;
import com.belteza.mediaplayer.databinding.ExpandableVideoItemBinding;
import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.ui.VideoPlayerActivity;
import com.belteza.mediaplayer.util.DownloadManager;
import com.belteza.mediaplayer.util.DownloadManagerProvider;
import com.belteza.mediaplayer.util.VideoPlayerLauncher;
import com.belteza.networks.ApiClient;
import com.belteza.pdfviewer.options.PDFViewerOptions;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.ExpandableItem;
import com.xwray.groupie.databinding.BindableItem;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;

public class ExpandableVideoAdapter extends BindableItem<ExpandableVideoItemBinding> implements ExpandableItem {

	private VideoPlayerActivity activity;
	private MediaItem video;
	private VideoPlayerLauncher videoManager;
	private DownloadManager downloader;
	/**
	 * Last bound views, kept so resetExpandIcon can reach them outside bind. Null until the
	 * first bind.
	 */
	private ExpandableVideoItemBinding holder;
	/**
	 * The group this row heads; its isExpanded value picks the icon in bind, animateIcon and
	 * resetExpandIcon, and the toggle listener flips it.
	 */
	private ExpandableGroup expandState;
	private static final DecimalFormat decimalFormat = new DecimalFormat("00.00");
	private static DecimalFormat twoDigitFormat = new DecimalFormat("00");
	/**
	 * Preference key whose stored string selects the PDF reading mode in openPdf.
	 */
	String readingModeKey = "pref_reading_mode";

	public ExpandableVideoAdapter(VideoPlayerActivity activity, MediaItem video, VideoPlayerLauncher videoManager) {
		this.activity = activity;
		this.video = video;
		this.videoManager = videoManager;
		// The download tracker is resolved once per item here, then used by the menu listener both
		// to check for a stored copy and to start a download.
		downloader = DownloadManagerProvider.getInstance(activity).getDownloadTracker();
	}

	@Override
	public int getLayout() {
		return R.layout.item_expandable_video;
	}

	@Override
	public void setExpandableGroup(ExpandableGroup expandState) {
		this.expandState = expandState;
	}

	@Override
	public void bind(ExpandableVideoItemBinding binding, int pos) {
		holder = binding;
		// The static arrow comes from the current state so that a rebound row matches its group:
		// an expanded group shows arrow_collapse, a collapsed one shows arrow_expand.
		binding.expandCollapseToggleIcon.setImageResource(
				expandState.isExpanded() ? R.drawable.arrow_collapse : R.drawable.arrow_expand);
		binding.videoTitle.setText(video.getTitle());
		binding.videoDescription.setText(video.getDescription());
		binding.videoDurationText.setText(video.getDuration());
		Glide.with(activity).load(video.getThumbnailUrl()).into(binding.videoThumbnail);
		binding.row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playVideo(video);
			}
		});
		final String fileType = video.getFileType();

		// A null or empty file type hides the read link. Any other value shows it, but only
		// exactly "UNICODE" or "PDF" does anything on tap; "pdf", for example, falls through and
		// the tap is ignored.
		if (!TextUtils.isEmpty(fileType)) {
			binding.readBookLink.setVisibility(View.VISIBLE);
			binding.readBookLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (fileType.equals("UNICODE")) {
						UnicodeViewerConfig.create(activity)
								.setFileCode(video.getFileCode())
								.setTitle(video.getBookTitle())
								.setToolbarPosition(UnicodeViewerConfig.ToolbarPosition.POSITION_TOOLBAR)
								.setStartPage(video.getStartPage()).open();
					} else if (fileType.equals("PDF")) {
						// Only a PDF already stored under videoManager.getTitle(), named by the
						// sanitized file URL, gets opened.
						File file = new File(
								videoManager.getTitle(),
								HLApplication.sanitizeFileName(video.getFileUrl()));
						if (file.exists()) {
							openPdf(file);
						} else {
							// Encode the remote file URL; the result is not used further
							String url = null;
							try {
								url = new URI(null, null, video.getFileUrl(), null).toASCIIString();
							} catch (URISyntaxException e) {
								url = video.getFileUrl().replace(" ", "%20");
							}
						}
					}
				}
			});
		} else {
			binding.readBookLink.setVisibility(View.GONE);
		}
		binding.verticalDots.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final PopupMenu popup = new PopupMenu(activity, binding.verticalDots);
				popup.getMenuInflater().inflate(R.menu.video_popup_menu, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.video_download) {
							// The entry's playback URL, parsed to a Uri, serves both as the key
							// for the downloaded check and as the download source.
							if (downloader.isDownloaded(Uri.parse(video.getUrl()))) {
								Toast.makeText(activity, "This video is already downloaded", Toast.LENGTH_SHORT).show();
							} else {
								boolean isInternetAvailable = ApiClient.isNetworkAvailable();
								if (isInternetAvailable) {
									downloader.download(activity, video.getTitle(), Uri.parse(video.getUrl()), "");
								} else {
									Toast.makeText(activity, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
								}
							}
						}
						// Returning true marks every menu item as handled, including any item
						// other than video_download, which does nothing here.
						return true;
					}
				});
				popup.show();
			}
		});
		binding.expandCollapseToggleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The icon is animated before onToggleExpanded, so it reads the old state: a group
				// that is collapsing, and so still expanded, gets video_expand_animated.
				animateIcon(binding);
				expandState.onToggleExpanded();
				// The activity is notified after the toggle, so it sees the group's new state.
				activity.onGroupToggled(expandState);
			}
		});
	}

	/**
	 * Swaps in an animated drawable and starts it. The cast requires both animated resources to
	 * inflate to an Animatable drawable.
	 */
	private void animateIcon(ExpandableVideoItemBinding binding) {
		binding.expandCollapseToggleIcon.setImageResource(
				expandState.isExpanded() ? R.drawable.video_expand_animated : R.drawable.video_collapse_animated);
		((Animatable) binding.expandCollapseToggleIcon.getDrawable()).start();
	}

	/**
	 * Replays the same animation as animateIcon on the last bound views, choosing the drawable
	 * from the current state without toggling the group.
	 */
	public void resetExpandIcon() {
		holder.expandCollapseToggleIcon.setImageResource(
				expandState.isExpanded() ? R.drawable.video_expand_animated : R.drawable.video_collapse_animated);
		((Animatable) holder.expandCollapseToggleIcon.getDrawable()).start();
	}

	/**
	 * Reads the reading mode from the default shared preferences, falling back to page slide when
	 * nothing is stored. It then opens the PDF viewer on the given file with the book title and
	 * the entry's start page, toolbar positioning and page flip on.
	 */
	private void openPdf(File file) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String reading = prefs.getString(readingModeKey, PDFViewerOptions.ReadingMode.READING_MODE_PAGE_SLIDE.getValue());
		PDFViewerOptions.from(activity).setTitle(video.getBookTitle())
				.setFileName(file.getPath())
				.setReadingMode(PDFViewerOptions.ReadingMode.fromValue(reading))
				.setPosition(PDFViewerOptions.Position.POSITION_TOOLBAR)
				.setPage(video.getStartPage())
				.enablePageFlip()
				.open();
	}
}
