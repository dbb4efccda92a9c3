/*
 * Shows a sequence of page images from the app's assets as full-screen cards, with optional
 * narration audio. At construction, the assets folder named pages is scanned. Image names give
 * each card its page number and image, and matching narration files are attached to those cards;
 * the resulting list sizes the page seek bar. The zero-based currentCard index selects the card
 * whose page number is currentCard + 1. Swipes, the seek bar and the two reading-mode buttons
 * change that index and go through animateCard, which slides the view and calls setCard to load
 * the image and start narration.
 */
package com.lanvinor.storybook;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.KreatifMuslim.Wirid_dan_Doa_Doa_Pilihan.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Also serves as the gesture listener, but only onFling reacts; the other callbacks report the
 * event as unhandled or do nothing.
 */
public class SimpleCardLayout extends RelativeLayout implements GestureDetector.OnGestureListener {

	/**
	 * Asset subfolder that holds both the page images and the narration files.
	 */
	private final String PAGES_FOLDER = "pages";

	/**
	 * A fling must travel further than this horizontally, in the event coordinates' pixels, to
	 * turn a card.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;

	/**
	 * A fling that drifts further than this vertically is ignored.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;

	/**
	 * Minimum horizontal fling speed, in pixels per second, needed to turn a card.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	/**
	 * Zero-based position in cards; the card shown is the one whose page number is currentCard +
	 * 1, so 0 shows page 1.
	 */
	int currentCard;

	/**
	 * Card currently displayed; null until animateCard first finds a card with a matching page
	 * number.
	 */
	Card cCurrentCard = null;

	/**
	 * Filled once during construction, in asset listing order rather than sorted by page.
	 */
	ArrayList<Card> cards;

	Holder holder;

	// Activity Context
	Context context;

	/**
	 * Exit slide chosen by the last getCard call; null until then, so earlier switches happen
	 * without animation.
	 */
	Animation exitAnim = null;

	// Holds variable corresponding to UI
	static class Holder {
		ImageView cardBackgroundImage;
		ImageView cardImage;
		TextView pageCurrent;
		SeekBar pageSeekBar;
		Button menuButton;
		Button visitWebSite;
		LinearLayout menuContent;
	}
	
	Button iWillReadButton;
	Button readToMeButton;
	private MediaPlayer mediaPlayer;
	/**
	 * When true, setCard starts narration on pages that have audio; the two buttons on page 1 set
	 * it.
	 */
	boolean readToMe = true;

	public SimpleCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleCardLayout(Context context) {
		super(context);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.card, this, true);

		// Assigned before the scan below, which reads the assets through this context.
		this.context = context;

		// Get All files and folders from Assets
		getFilesFromAssets();
		// Must run after getFilesFromAssets, because it sizes the seek bar from cards.
		getViews();
		// Created up front so that stopPlayBack has a player to release before the first narration
		// plays.
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Jumps straight to a card with no slide animation, because animateCard receives a null
	 * direction.
	 */
	public void setCurrentCard(int currentCard) {
		this.currentCard = currentCard;
		animateCard(null);
	}

	public int getCurrentCard() {
		return currentCard;
	}

	private void getViews() {
		if (holder == null) {
			holder = new Holder();
			holder.cardBackgroundImage = findViewById(R.id.cardBackgroundImage);
			holder.cardImage = findViewById(R.id.cardImage);
			holder.menuButton = findViewById(R.id.menu_button);
			holder.menuContent = findViewById(R.id.main_menu);

			// Menu Button.
			holder.menuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideMenu(true);
				}
			});

			// Page current
			holder.pageCurrent = findViewById(R.id.page_current);

			// Seek Bar
			holder.pageSeekBar = findViewById(R.id.page_seekbar);
			// Seek bar positions match card indices, e.g. 60 cards give positions 0 to 59.
			holder.pageSeekBar.setMax(cards.size() - 1);
			holder.pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				// -1 means no position has been reported yet, so releasing the thumb before any
				// change leaves the card as it is.
				int currentProgress = -1;

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (currentProgress != -1) {
						setCurrentCard(currentProgress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					currentProgress = progress;
					
					// Labels the section for the current position; each branch covers positions
					// from the previous bound up to just below its own, e.g. 18 falls in 16 to 20
					// and shows "Doa Lepas Sembahyang".
					if (progress == 0) {
						holder.pageCurrent.setText("Menu");
					} else if (progress == 1) {
						holder.pageCurrent.setText("Mula");
					} else if (progress < 16) {
						holder.pageCurrent.setText("Wirid Lepas Sembahyang");
					} else if (progress < 21) {
						holder.pageCurrent.setText("Doa Lepas Sembahyang");
					} else if (progress < 25) {
						holder.pageCurrent.setText("Doa Pelihara Sultan & Brunei Darussalam");
					} else if (progress < 33) {
						holder.pageCurrent.setText("Doa Selamat Majlis Rasmi");
					} else if (progress < 37) {
						holder.pageCurrent.setText("Doa Selamat");
					} else if (progress < 41) {
						holder.pageCurrent.setText("Doa Kesyukuran");
					} else if (progress < 45) {
						holder.pageCurrent.setText("Doa Tolak Bala");
					} else if (progress < 50) {
						holder.pageCurrent.setText("Doa Hajat");
					} else if (progress < 53) {
						holder.pageCurrent.setText("Doa Lepas Jamuan");
					} else if (progress < 57) {
						holder.pageCurrent.setText("Doa Penutup");	
					} else {
						holder.pageCurrent.setText("Penghargaan");	
					}
				}
			});

			// Visit Web Site
			holder.visitWebSite = findViewById(R.id.visit_website);
			holder.visitWebSite.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://page.example/"));
					// The new-task flag lets startActivity launch the browser even when context is
					// not an activity.
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(browserIntent);
				}
			});
			
			iWillReadButton = findViewById(R.id.i_will_read_button);
			readToMeButton = findViewById(R.id.read_to_me_button);

			// Tag the view with holder.
			setTag(holder);
		} else { // Get views corresponding to the tag object.
			// A holder already exists here, so it is read back from the tag set in the branch
			// above.
			holder = (Holder) getTag();
		}
	}

	/**
	 * Passing true toggles: the menu is shown only when it is gone and isHide is true, and every
	 * other call hides it. The button label then names the action the next press will take.
	 */
	public void hideMenu(boolean isHide) {
		int visibility = holder.menuContent.getVisibility();
		int resId;
		if (visibility == View.GONE && isHide) {
			holder.menuContent.setVisibility(View.VISIBLE);
			resId = R.string.menu_hide;
		} else {
			holder.menuContent.setVisibility(View.GONE);
			resId = R.string.menu_show;
		}
		holder.menuButton.setText(getResources().getString(resId));
	}

	/* Set Card Data */
	private void setCard() {

		if (cCurrentCard != null) {
			// Page 1 offers the two reading modes. Each button records the choice and moves
			// forward one index, because PREVIOUS increments currentCard, e.g. from 0 to 1, which
			// is page 2.
			if (cCurrentCard.getPageNumber() == 1) {
				iWillReadButton.setVisibility(View.VISIBLE);
				readToMeButton.setVisibility(View.VISIBLE);
				iWillReadButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						readToMe = false;
						getCard(Direction.PREVIOUS);
					}
				});
				readToMeButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						readToMe = true;
						getCard(Direction.PREVIOUS);
					}
				});
			} else {
				if (iWillReadButton != null) {
					iWillReadButton.setVisibility(View.GONE);
				}
				if (readToMeButton != null) {
					readToMeButton.setVisibility(View.GONE);
				}
			}
			Log.d("pages", "" + cCurrentCard.getPageNumber());
			if (cCurrentCard.getImageUrl() != null) {
				try {
					// Update page indicator and seek bar
					holder.pageCurrent.setText("Halaman " + (currentCard + 1) + " dari " + cards.size());
					holder.pageSeekBar.setProgress(currentCard);

					holder.cardImage.setImageBitmap(null);
					holder.menuButton.setText(context.getString(R.string.menu_show));
					// The menu is collapsed each time a new card is shown.
					holder.menuContent.setVisibility(View.GONE);
					// Read image from Assets
					InputStream stream = context.getAssets().open(PAGES_FOLDER + "/" + cCurrentCard.getImageUrl());
					if (stream != null) {
						Log.d("pages", cCurrentCard.getImageUrl()); 
						Bitmap image = BitmapFactory.decodeStream(stream);
						BitmapDrawable backgroundImage = new BitmapDrawable(getResources(), image);
						holder.cardBackgroundImage.setImageDrawable(backgroundImage);
						stream.close();
					} else {
						holder.cardBackgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.texture));
					}

					// Releases the previous player before a new one is made, so the last page's
					// narration stops before this page's narration starts.
					stopPlayBack();

					// Read Audio.
					if (cCurrentCard.getAudioFile() != null && readToMe) {
						Log.d("pages", cCurrentCard.getAudioFile()); 
						try {
							AssetFileDescriptor afd = context.getAssets().openFd(
									PAGES_FOLDER + "/" + cCurrentCard.getAudioFile());
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							afd.close();
							// Prepares synchronously, so playback starts only once the asset is
							// ready.
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (final IOException e) {
					// If the image cannot be opened, the texture drawable is shown in the
					// foreground image view.
					e.printStackTrace();
					holder.cardImage.setImageDrawable(context.getResources().getDrawable(R.drawable.texture));
					Log.d("SimpleCardLayout", "Invalid image format");
				}
			} else {
				holder.cardImage.setImageDrawable(null);
			}
		}
	}
	
	/**
	 * Frees the current player's resources; setCard calls this before creating a new player.
	 */
	public void stopPlayBack() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		} catch (IllegalStateException ie) {
			ie.printStackTrace();
		}
	}

	// Get New card
	private void getCard(Direction direction) {
		// NEXT moves to the lower index and PREVIOUS to the higher one. At either end, the exit
		// animation is still loaded, but the card neither moves nor animates.
		if (direction.equals(Direction.NEXT)) {
			exitAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
			if (currentCard > 0) {
				currentCard--;
				animateCard(direction);
			}
		} else if (direction.equals(Direction.PREVIOUS)) {
			exitAnim = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
			if (currentCard < (cards.size()-1)) {
				currentCard++;
				animateCard(direction);
			}
		}
	}

	public void animateCard(final Direction direction) {
		Log.d("Current Card", ""+currentCard);
		// A null direction, as passed by setCurrentCard, or a missing exit animation switches the
		// card immediately.
		if (exitAnim != null && direction != null) {
			this.startAnimation(exitAnim);
			exitAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The card is swapped only after the exit slide finishes, and then the entry
					// slide runs. If no card has page currentCard + 1, the old card stays but
					// still slides back in.
					for (int i = 0; i < cards.size(); i++) {
						Card card = cards.get(i);
						if (card.getPageNumber() == (currentCard + 1)) {
							cCurrentCard = card;
							setCard();
						}
					}
					Animation enterAnim = null;
					if (direction.equals(Direction.NEXT)) {
						enterAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
					} else if (direction.equals(Direction.PREVIOUS)) {
						enterAnim = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
					}
					SimpleCardLayout.this.startAnimation(enterAnim);
				}
			});
		} else {
			for (int i = 0; i < cards.size(); i++) {
				Card card = cards.get(i);
				if (card.getPageNumber() == (currentCard + 1)) {
					cCurrentCard = card;
					setCard();
				}
			}
		}
	}

	/* Build cards from the pages folder in Assets */
	private void getFilesFromAssets() {
		cards = new ArrayList<Card>();
		try {
			String[] assetFolders = context.getAssets().list("");
			for (String folder : assetFolders) {
				// Only a root entry named pages, in any letter case, is scanned.
				if (folder.toLowerCase().equals(PAGES_FOLDER)) {
					getImages(folder);
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
			Log.d("SimpleCardLayout", "Folder does not exist or Invalid folder name. (images or text)");
		}
	}

	/* Create or update a card for each page image */
	private void getImages(String folder) {
		try {
			String[] images = context.getAssets().list(folder);
			for (String image : images) {
				if (Utils.isImage(image)) {
					// The part before the first dot is parsed, e.g. page12.jpg gives page12 and
					// then 12; isImage guarantees that a dot exists.
					int page = Utils.getPageNumber(image.substring(0, image.indexOf('.')));
					if (page >= 0) {
						// Look for an existing card with this page number
						int index = -1;
						// Keeps the last match, so when two images share a page number, e.g.
						// page3.jpg and page3.jpeg, the one listed later becomes the card's image.
						for (int i = 0; i < cards.size(); i++) {
							Card card = cards.get(i);
							if (card.getPageNumber() == page) {
								index = i;
							}
						}

						// Add card to list
						if (index < 0) {
							Card card = new Card();
							card.setPageNumber(page);
							card.setImageUrl(image);
							cards.add(card);
						} else {
							Card card = cards.get(index);
							card.setImageUrl(image);
						}
					} else {
						Log.d("SimpleCardLayout", "Invalid Page Number");
					}
				}
			}
			// Audio is attached only after every image card exists, because narration files are
			// matched to cards by page number.
			for (Card card : cards) {
				setPageData(folder, card);
			}
		} catch (final IOException e) {
			e.printStackTrace();
			Log.d("SimpleCardLayout", "Images do not exist");
		}
	}

	/* Set Audio Page Data */
	private void setPageData(String folder, Card card) {
		try {
			String[] rawFiles = context.getAssets().list(folder);

			// Audio Control
			for (String audio : rawFiles) {
				if (Utils.isAudioFile(audio)) {
					// The prefix before the first underscore names the page, e.g.
					// page12_narrate.mp3 gives page12. The file goes on this card only when that
					// prefix finds a card with this card's page number; the folder is listed again
					// for every card.
					int index = getIndex(audio.substring(0, audio.indexOf('_')));
					if (index >= 0) {
						Card audioCard = cards.get(index);
						if (audioCard.getPageNumber() == card.getPageNumber()) {
							card.setAudioFile(audio);
						}
					} else {
						Log.d("SimpleCardLayout", "Invalid Audio Page Number");
					}
				}
			}
		} catch (final IOException e) {
			e.printStackTrace();
			Log.d("SimpleCardLayout", "Audio file does not exist");
		}
	}

	/* return index of card corresponding page number */
	private int getIndex(String pageTitle) {
		// Returns the last index whose card has the parsed page number, or -1 when the name does
		// not parse or no card matches.
		int index = -1;
		int page = Utils.getPageNumber(pageTitle);
		if (page >= 0) {
			// Look for the card with this page number
			for (int i = 0; i < cards.size(); i++) {
				Card card = cards.get(i);
				if (card.getPageNumber() == page) {
					index = i;
				}
			}
		}
		return index;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// No fling is handled at index 0, and a vertical drift over 250 cancels it. Otherwise,
			// a horizontal move beyond 60 at a speed over 100 turns the card, e.g. going from x
			// 300 to x 200 is a right-to-left move of 100 and calls NEXT.
			if (currentCard > 0) {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}

				// Right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					getCard(Direction.NEXT);
					return true;

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// left to right swipe
					getCard(Direction.PREVIOUS);
					return true;
				}
			}

		} catch (Exception e) {
		}
		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
