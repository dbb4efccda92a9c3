/*
 * Drives the book through its launcher Activity under Robolectric and checks what a reader sees
 * and hears. A fresh activity is built before each test, and every MediaPlayer it creates is
 * recorded. Helpers click, swipe or drag the seek bar, then advance the main looper so posted work
 * runs before the asserts. Tests keep the card index from getCurrentCard, counted from 0, apart
 * from the shown page number, which is one higher.
 */
package com.lanvinor.storybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.KreatifMuslim.Wirid_dan_Doa_Doa_Pilihan.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/* Runs the jobs through the launcher Activity, as a reader starts the app */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	SimpleCardLayout book;
	List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void start() {
		// Every data source reports a 1000 ms duration and no preparation delay, so narration
		// prepares at once and can reach the STARTED state.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Players are kept in creation order, so tests take the last entry as the one narrating
		// the current card.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// setup() runs the activity through create, start and resume, so the book is built and set
		// to its first card.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		book = activity.cardLayout;
	}

	private void click(View view) {
		view.performClick();
		// Idling for one second lets anything the click posted to the main looper run before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void swipe(float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// The events go through the activity's dispatchTouchEvent, where the gesture detector sees
		// them: a down, a move at the midpoint and an up within 20 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
				(fromX + toX) / 2, (fromY + toY) / 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void seekTo(int progress) {
		SeekBar seekBar = book.holder.pageSeekBar;
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// The start, change and stop calls copy a real drag. The label test below shows that a
		// change on its own only relabels the bar, and the book moves when the drag ends.
		listener.onStartTrackingTouch(seekBar);
		listener.onProgressChanged(seekBar, progress, true);
		listener.onStopTrackingTouch(seekBar);
	}

	private int shownPage() {
		// This is the page number of the current card, not its index: index 2 shows page 3.
		return book.cCurrentCard.getPageNumber();
	}

	private boolean playing(MediaPlayer player) {
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void startOpensPageOne() {
		assertEquals(0, book.getCurrentCard());
		assertEquals("page1.jpg", book.cCurrentCard.getImageUrl());
		BitmapDrawable image = (BitmapDrawable) book.holder.cardBackgroundImage.getDrawable();
		// A width of 64 pixels shows that the first page's image was loaded from the assets.
		assertEquals(64, image.getBitmap().getWidth());
		assertEquals("Halaman 1 dari 58", book.holder.pageCurrent.getText().toString());
		assertEquals(View.VISIBLE, book.iWillReadButton.getVisibility());
		assertEquals(View.VISIBLE, book.readToMeButton.getVisibility());
		assertEquals(View.GONE, book.holder.menuContent.getVisibility());
		assertEquals(activity.getString(R.string.menu_show), book.holder.menuButton.getText().toString());
	}

	@Test
	public void bookComesFromThePagesInAssets() {
		// Only pages 2 and 3 have narration, and every other card's audio file is null. The seek
		// bar's maximum is the last index, 57 for 58 cards.
		assertEquals(58, book.cards.size());
		for (Card card : book.cards) {
			int page = card.getPageNumber();
			assertEquals("page" + page + ".jpg", card.getImageUrl());
			assertEquals(page == 2 || page == 3 ? "page" + page + "_narrate.mp3" : null, card.getAudioFile());
		}
		assertEquals(57, book.holder.pageSeekBar.getMax());
	}

	@Test
	public void iWillReadMovesToPageTwoInSilence() {
		click(book.iWillReadButton);
		assertEquals(2, shownPage());
		assertEquals(View.GONE, book.iWillReadButton.getVisibility());
		// No recorded player may be in the STARTED state, so this path stays silent.
		for (MediaPlayer player : players) {
			assertFalse(playing(player));
		}
	}

	@Test
	public void readToMeMovesToPageTwoAndNarratesIt() {
		click(book.readToMeButton);
		assertEquals(2, shownPage());
		assertTrue(playing(players.get(players.size() - 1)));
	}

	@Test
	public void narrationFollowsTheCardAndStopsOnPause() {
		click(book.readToMeButton);
		MediaPlayer pageTwo = players.get(players.size() - 1);
		seekTo(2);
		assertEquals(3, shownPage());
		MediaPlayer pageThree = players.get(players.size() - 1);
		// Moving from index 1 to index 2 ends page two's player and starts a new one for page
		// three, and pausing the activity ends that one too.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(pageTwo).getState());
		assertTrue(playing(pageThree));

		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(pageThree).getState());
	}

	@Test
	public void swipeTurnsPagesWithinTheBook() {
		// On the opening card a 200 px rightward swipe leaves the index at 0. After that card, a
		// rightward swipe goes one index forward and a leftward swipe one index back.
		swipe(50, 100, 250, 100);
		assertEquals(0, book.getCurrentCard());

		click(book.iWillReadButton);
		swipe(50, 100, 250, 100);
		assertEquals(2, book.getCurrentCard());
		assertEquals(3, shownPage());
		swipe(250, 100, 50, 100);
		assertEquals(1, book.getCurrentCard());
		assertEquals(2, shownPage());

		// A swipe that travels 300 px down and only 200 px across is ignored.
		swipe(50, 100, 250, 400);
		assertEquals(1, book.getCurrentCard());

		// From the last index, 57, a forward swipe does not move the book.
		seekTo(57);
		swipe(50, 100, 250, 100);
		assertEquals(57, book.getCurrentCard());
		assertEquals(58, shownPage());
	}

	@Test
	public void menuButtonTogglesTheMenuAndACardChangeHidesIt() {
		// The button shows and hides the menu panel and swaps its label between the show and hide
		// strings. A card change closes an open panel and resets the label.
		click(book.holder.menuButton);
		assertEquals(View.VISIBLE, book.holder.menuContent.getVisibility());
		assertEquals(activity.getString(R.string.menu_hide), book.holder.menuButton.getText().toString());
		click(book.holder.menuButton);
		assertEquals(View.GONE, book.holder.menuContent.getVisibility());
		assertEquals(activity.getString(R.string.menu_show), book.holder.menuButton.getText().toString());

		click(book.holder.menuButton);
		click(book.iWillReadButton);
		assertEquals(View.GONE, book.holder.menuContent.getVisibility());
		assertEquals(activity.getString(R.string.menu_show), book.holder.menuButton.getText().toString());
	}

	@Test
	public void seekBarLabelsSectionsAndJumpsOnRelease() {
		// Each entry is the first index of a section. Changing the progress without a tracking
		// touch only changes the label to that section's name.
		int[] firsts = { 0, 1, 2, 16, 21, 25, 33, 37, 41, 45, 50, 53, 57 };
		String[] labels = { "Menu", "Mula", "Wirid Lepas Sembahyang", "Doa Lepas Sembahyang",
				"Doa Pelihara Sultan & Brunei Darussalam", "Doa Selamat Majlis Rasmi", "Doa Selamat",
				"Doa Kesyukuran", "Doa Tolak Bala", "Doa Hajat", "Doa Lepas Jamuan", "Doa Penutup",
				"Penghargaan" };
		SeekBar seekBar = book.holder.pageSeekBar;
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		for (int i = 0; i < firsts.length; i++) {
			listener.onProgressChanged(seekBar, firsts[i], true);
			assertEquals(labels[i], book.holder.pageCurrent.getText().toString());
		}

		// Ending the drag at 20 jumps to index 20, shown as page 21, and the bar keeps that
		// progress.
		seekTo(20);
		assertEquals(20, book.getCurrentCard());
		assertEquals(21, shownPage());
		assertEquals(20, seekBar.getProgress());
	}

	@Test
	public void webSiteButtonOpensThePage() {
		// The click must start a VIEW intent for the site's address with FLAG_ACTIVITY_NEW_TASK
		// set, which is read back from the application shadow's record of started activities.
		click(book.holder.visitWebSite);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://page.example/"), intent.getData());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
