/*
 * Binds one media entry into a flat Groupie list row. bind fills the title, description, duration
 * and Glide-loaded thumbnail and wires three tap targets. The row asks the activity to play the
 * entry, the read link opens a Unicode book or a PDF already stored on disk through openPdf, and
 * the dots menu downloads the entry's video when the tracker has no copy and the network is
 * available. Each bind replaces the listeners on the views, so a reused row acts on the item it
 * was last bound to.
 */
package com.belteza.mediaplayer.adapter;

import android.content.SharedPreferences;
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
import com.belteza.mediaplayer.databinding.VideoItemBinding;
import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.ui.VideoPlayerActivity;
import com.belteza.mediaplayer.util.DownloadManager;
import com.belteza.mediaplayer.util.DownloadManagerProvider;
import com.belteza.mediaplayer.util.VideoPlayerLauncher;
import com.belteza.networks.ApiClient;
import com.belteza.pdfviewer.options.PDFViewerOptions;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.xwray.groupie.databinding.BindableItem;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;

public class VideoAdapter extends BindableItem<VideoItemBinding> {

	private VideoPlayerActivity activity;
	private MediaItem video;
	private VideoPlayerLauncher videoManager;
	private DownloadManager downloader;
	/**
	 * Preference key whose stored string selects the PDF reading mode in openPdf.
	 */
	String readingModeKey = "pref_reading_mode";

	private static final DecimalFormat decimalFormat = new DecimalFormat("00.00");
	public VideoAdapter(VideoPlayerActivity activity, MediaItem video,VideoPlayerLauncher videoManager) {
		this.activity = activity;
		this.video = video;
		this.videoManager = videoManager;
		// The download tracker is looked up once per item from the activity and used later by the
		// popup menu listener.
		downloader = DownloadManagerProvider.getInstance(activity).getDownloadTracker();
	}

	@Override
	public int getLayout() {
		return R.layout.item_video;
	}

	@Override
	public void bind(final VideoItemBinding binding, int pos) {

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

		// Both branches set visibility, so a row view reused from an entry with a book link loses
		// the link when this entry has no file type.
		if (!TextUtils.isEmpty(fileType)) {
			binding.readBookLink.setVisibility(View.VISIBLE);
			binding.readBookLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The match is exact and case-sensitive: a type of "Unicode" or "pdf" reaches
					// neither branch, and the tap does nothing.
					if (fileType.equals("UNICODE")) {
						UnicodeViewerConfig.create(activity)
								.setFileCode(video.getFileCode())
								.setTitle(video.getBookTitle())
								.setToolbarPosition(UnicodeViewerConfig.ToolbarPosition.POSITION_TOOLBAR)
								.setStartPage(video.getStartPage()).open();
					} else if (fileType.equals("PDF")) {
						// Opens the PDF only if a file named by the sanitized URL exists under
						// videoManager.getTitle().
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
				// The popup is anchored to the dots view and inflated fresh on each tap, so each
				// menu shows the current entry's options.
				final PopupMenu popup = new PopupMenu(activity, binding.verticalDots);
				popup.getMenuInflater().inflate(R.menu.video_popup_menu, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.video_download) {
							// The same parsed playback URL serves as the key for the downloaded
							// check and as the download source. A stored copy only raises a toast,
							// and a missing network raises another toast instead of a download.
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
						// Returns true for every item, so taps on items other than video_download
						// are consumed with no action.
						return true;
					}
				});
				popup.show();
			}
		});
	}

	/**
	 * Looks up the saved reading mode, defaulting to page slide when unset, converts it with
	 * fromValue, and opens the PDF viewer on the stored file at the entry's start page with page
	 * flip enabled.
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
