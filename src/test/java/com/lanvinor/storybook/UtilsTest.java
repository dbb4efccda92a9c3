/*
 * Checks the file-name rules for the book: images are found by a jpg or jpeg extension in any
 * case, narration only by the _narrate.mp3 ending, and page numbers by the lowercase page prefix.
 */
package com.lanvinor.storybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void nameRulesAcceptPagesAndNarrationAndRejectTheRest() {
		assertTrue(Utils.isImage("page1.jpg"));
		assertTrue(Utils.isImage("page2.JPEG"));
		assertFalse(Utils.isImage("notes.txt"));
		assertFalse(Utils.isImage("page2_narrate.mp3"));

		assertTrue(Utils.isAudioFile("page2_narrate.mp3"));
		assertFalse(Utils.isAudioFile("page2.mp3"));
		assertFalse(Utils.isAudioFile("page2.jpg"));

		assertEquals(12, Utils.getPageNumber("page12"));
		// The result is -1 when the prefix is capitalised or when the text after it is not a
		// number or is empty.
		assertEquals(-1, Utils.getPageNumber("Page3"));
		assertEquals(-1, Utils.getPageNumber("pagex"));
		assertEquals(-1, Utils.getPageNumber("page"));
		assertEquals(-1, Utils.getPageNumber("notes"));
	}
}
