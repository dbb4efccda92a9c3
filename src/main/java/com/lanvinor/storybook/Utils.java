package com.lanvinor.storybook;

import java.util.Locale;

/* Contains methods to verify image and audio files and parse page numbers */
public class Utils {

	// Supported file endings
	private static final String[] imageEndings = { ".jpeg", ".jpg" };
	/**
	 * Audio names must end in "_narrate.mp3". setPageData relies on that underscore to split off
	 * the page prefix.
	 */
	private static final String[] audioEndings = { "_narrate.mp3" };

	/* Method is to verify if the files are images or not */
	public static boolean isImage(String image) {
		boolean isImage = false;
		for (String ending : imageEndings) {
			// Locale.ENGLISH keeps lowercasing the same under locales like Turkish, where "I"
			// lowercases differently.
			if (image.toLowerCase(Locale.ENGLISH).endsWith(ending)) {
				isImage = true;
				break;
			}
		}
		return isImage;
	}

	/*
	 * Method is to verify if the audio file name ending corresponds to the one
	 * supported
	 */
	public static boolean isAudioFile(String audio) {
		boolean isAudio = false;
		for (String ending : audioEndings) {
			if (audio.toLowerCase(Locale.ENGLISH).endsWith(ending)) {
				isAudio = true;
				break;
			}
		}
		return isAudio;
	}

	/*
	 * Parses the page number from a name preceded by the word "page";
	 * returns -1 if the name is not valid
	 */
	public static int getPageNumber(String pageTitle) {
		// The match is case-sensitive, so "Page3" gives -1, as do "page" or "pagex". "page-2"
		// gives -2, which callers reject with page >= 0.
		int page = -1;
		if (pageTitle.startsWith("page")) {
			String value = pageTitle.substring(4);
			try {
				page = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return page;
	}
}
