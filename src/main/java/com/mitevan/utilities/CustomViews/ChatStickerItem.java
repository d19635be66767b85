/*
 * Draws one sticker message in a chat list as a custom View: an animated sticker, a round avatar
 * beside it and, for outgoing messages that are expanded, a panel with the delivered and seen
 * times. setMessage must run before the view is drawn or touched. It builds the text layouts, gets
 * or creates the sticker drawable through the chat fragment's cache, registers this view with that
 * drawable and loads the avatar, either through Glide or as a generated text placeholder.
 * showDetails switches the height that onMeasure picks between 110 dp and 190 dp. onDraw places
 * everything from layoutWidth, which onLayout records. onTouchEvent turns a down/up pair into an
 * avatar or sticker callback, and a delayed longClick turns a held press into selection mode.
 */
package com.mitevan.utilities.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitevan.R;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.UserProfile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.AnimatedFileDrawable;
import com.mitevan.utilities.Log;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedDrawable;
import com.mitevan.utilities.Utils;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.BlaBlaService;
import com.mitevan.view.ChatFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ChatStickerItem extends View {
	/**
	 * Static, so one handler serves every row; ACTION_UP and ACTION_CANCEL clear all callbacks on
	 * it, including long clicks posted by other rows.
	 */
	public static Handler longClickHandler = new Handler();
	/**
	 * Set by the first ACTION_DOWN of a gesture so a repeated down does not post a second long
	 * click; cleared on up, on cancel and when the long click runs.
	 */
	boolean firstTouch;
	/**
	 * Set by longClick.run so that the ACTION_UP ending the same press does not also fire a normal
	 * click.
	 */
	boolean longPressed = false;
	longClick longClick;

	public ChatStickerItem(Context context) {
		super(context);
		init();
	}

	public ChatStickerItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	XmppMessage message;
	/**
	 * Static paints shared by all rows; init creates each one only while it is still null, so the
	 * first instance sets them up for the rest.
	 */
	private static TextPaint namePaint;
	private static TextPaint datePaint;
	private static TextPaint timePaint;

	/**
	 * Rebuilt in setMessage for each message with a non-null body; onDraw only draws them while
	 * details are shown.
	 */
	StaticLayout deliveryDateLayout;
	StaticLayout seenDateLayout;
	StaticLayout deliveryTimeLayout;
	StaticLayout seenTimeLayout;
	StaticLayout deliveryAtLayout;
	StaticLayout seenAtLayout;

	Drawable detailsUp;
	Drawable detailsDown;
	Drawable detailsDelivered;
	Drawable detailsSeen;
	Drawable placeHolderDrawable;
	/**
	 * Rectangles of the details panel; onDraw computes them only in the outgoing-message branch.
	 */
	int upLeft, upTop, upRight, upBottom;
	int downLeft, downTop, downRight, downBottom;
	int deliveredLeft, deliveredTop, deliveredRight, deliveredBottom;
	int seenLeft, seenTop, seenRight, seenBottom;
	int textWidth, dateWidth, timeWidth;
	int nameHeight = AndroidUtilities.dp(3);
	public static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
	int profileDrawableSize = AndroidUtilities.dp(35);
	int seenDrawableSize = AndroidUtilities.dp(28);
	int profileDrawableMargin = AndroidUtilities.dp(5);
	/**
	 * Puts the avatar low beside the 110 dp sticker: top is 65 + 3 (nameHeight) = 68 dp and bottom
	 * 68 + 35 = 103 dp.
	 */
	int profileDrawableTopMargin = AndroidUtilities.dp(65);
	int profileLeft, profileTop, profileRight, profileBottom;
	int stickerLeft, stickerTop, stickerRight, stickerBottom;
	RoundedDrawable profileDrawable;
	int stickerSize = AndroidUtilities.dp(110);
	boolean show = false;
	/**
	 * Receives the avatar and sticker taps detected in onTouchEvent, plus the sticker callback
	 * from a long press.
	 */
	public static interface ClickListener {
		void onProfilePicturePressed(ChatStickerItem chatSticker);

		void onStickerPressed(ChatStickerItem chatSticker);
	}

	ClickListener clickListener;
	/**
	 * Can be shared with other rows through ChatFragment.stickersImageCache, so it keeps a
	 * parentViews list of the views it belongs to.
	 */
	AnimatedFileDrawable stickerDrawable;
	boolean avatarPressed;
	boolean stickerPressed;
	/**
	 * Stays zero until the first layout pass, and onDraw's right-aligned positions for outgoing
	 * rows are measured from it.
	 */
	int layoutWidth;
	View expandableView;
	Timer animationTimer;
	/**
	 * Working height and target height for the step-by-step growth driven by MyTimerTask and
	 * setHight.
	 */
	int minHight = AndroidUtilities.dp(110), maxHight = AndroidUtilities.dp(190);
	Handler handler = new Handler();

	/**
	 * Makes the view focusable and creates the shared static paints the first time any instance is
	 * built.
	 */
	public void init() {
		setFocusable(true);
		
		if (namePaint == null) {
			namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			namePaint.setColor(0xFF606060);
			namePaint.setTextSize(AndroidUtilities.dp(16));
			namePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
		if (datePaint == null) {
			datePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			datePaint.setColor(0xFF606060);
			datePaint.setTextSize(AndroidUtilities.dp(13));
			datePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
		if (timePaint == null) {
			timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			timePaint.setColor(0xFFEB306F);
			timePaint.setTextSize(AndroidUtilities.dp(15));
			timePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
		

	}

	/**
	 * The whole body is wrapped in a catch that only logs, so a failure partway through leaves the
	 * row with whatever fields were already set for the new message.
	 */
	public void setMessage(final XmppMessage message) {
		try {
			this.message = message;
			// Clearing the avatar first means onDraw skips it until the new image arrives, instead
			// of showing the previous message's picture.
			profileDrawable = null;
			placeHolderDrawable = null;
			// With a null body nothing else is rebuilt, so the sticker drawable and layouts from
			// the previous message stay in place.
			if(message.body!=null){
				// The cache key is this absolute path, while the file actually decoded below is
				// the app file named body plus ".gif".
				final String stickerName = FilesController.absolutePath + File.separator + message.body;
				detailsUp = BlaBlaHome.getImageManager().getDrawable(R.drawable.upper_section_background);
				detailsDown = BlaBlaHome.getImageManager().getDrawable(R.drawable.bottom_section_background);
				detailsDelivered = BlaBlaHome.getImageManager().getDrawable(R.drawable.delivered_section_icon);
				detailsSeen = BlaBlaHome.getImageManager().getDrawable(R.drawable.seen_section_icon);
				// Fixed column widths; textWidth is set to 0 later for one-to-one incoming rows,
				// but only after the two label layouts below have been built with 90 dp.
				textWidth = AndroidUtilities.dp(90);
				dateWidth = AndroidUtilities.dp(75);
				timeWidth = AndroidUtilities.dp(70);
				deliveryAtLayout = new StaticLayout("Delivered at", namePaint, textWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				seenAtLayout = new StaticLayout("Seen at", namePaint, textWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				String deliveryDate = "";
				String seenDate = "";
				// A time missing from the message shows as indented dashes, and its date stays
				// empty.
				String deliveryTime = "          ---";
				String seenTime = "          ---";
				if (message.deliverytime != null) {
					deliveryTime = BlaBlaService.formatterTime.format(message.deliverytime);
					// A non-empty result from compareWithCurrentDate is shown trimmed; an empty
					// one falls back to the full formatted date.
					String date = Utils.compareWithCurrentDate(message.deliverytime);
					if (!date.equals("")) {
						deliveryDate = date.trim();
					} else {
						deliveryDate = BlaBlaService.formatterDate.format(message.deliverytime);
					}
				}
				if (message.seenTime != null) {
					seenTime = BlaBlaService.formatterTime.format(message.seenTime);
					String date = Utils.compareWithCurrentDate(message.seenTime);
					if (!date.equals("")) {
						seenDate = date.trim();
					} else {
						seenDate = BlaBlaService.formatterDate.format(message.seenTime);
					}
				}
				deliveryDateLayout = new StaticLayout(deliveryDate, datePaint, dateWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
				seenDateLayout = new StaticLayout(seenDate, datePaint, dateWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	
				deliveryTimeLayout = new StaticLayout(deliveryTime, timePaint, timeWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	
				seenTimeLayout = new StaticLayout(seenTime, timePaint, timeWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	
				// The cast expects every entry stored under a sticker key to be an
				// AnimatedFileDrawable, which the code below is the one to store.
				if (ChatFragment.stickersImageCache != null) {
					stickerDrawable = (AnimatedFileDrawable) ChatFragment.stickersImageCache.getBitmapFromMemCache(stickerName);
				}
				if (stickerDrawable == null) {
	
					// On a cache miss the sticker is decoded once and cached, so later rows with
					// the same sticker reuse the same drawable.
					stickerDrawable = new AnimatedFileDrawable(BlaBlaApplication.getInstance().getApplicationContext()
							.getFileStreamPath(message.body + ".gif"), false);
					
					if (ChatFragment.stickersImageCache != null) {
						ChatFragment.stickersImageCache.addBitmapToCache(stickerName, stickerDrawable);
					}
				}
				// Type 1 is drawn with the avatar on the left. Within it, isGroup 2 uses the
				// sending member's picture and other values use the participant's.
				if (message.type == 1) {
					if (message.isGroup == 2) {
						if (message.senderMember != null && message.senderMember.file != null && message.senderMember.file.secondLocalLocation != null) {
							Glide.with(getContext()).load(FilesController.absolutePath + message.senderMember.file.secondLocalLocation).asBitmap()
									.into(new SimpleTarget<Bitmap>(100, 100) {
										@Override
										public void onResourceReady(Bitmap image, GlideAnimation glideAnimation) {
											// The row may have been bound to another message
											// before Glide finishes, so a bitmap for an older
											// message is dropped by comparing references.
											if (ChatStickerItem.this.message != message) return;
	
											setImageBitmap(image);
										}
									});
						} else {
							// The text placeholder is cached in a field that setMessage clears
							// for each new message.
							if (placeHolderDrawable == null) {
								// The placeholder is built at 35 dp square from the participant's
								// name and jid, matching profileDrawableSize.
								placeHolderDrawable = ImageLoader.textDrawable(message.ParticipantObject.name.trim(), message.ParticipantObject.jid,
										AndroidUtilities.dp(35), AndroidUtilities.dp(35), true, false, false);
							}
							setImageBitmap(placeHolderDrawable);
						}
					} else {
						textWidth = 0;
						if (message.ParticipantObject.file != null && message.ParticipantObject.file.secondLocalLocation != null
								&& !message.ParticipantObject.file.secondLocalLocation.equals("")) {
							Glide.with(getContext()).load(FilesController.absolutePath + message.ParticipantObject.file.secondLocalLocation).asBitmap()
									.into(new SimpleTarget<Bitmap>(100, 100) {
										@Override
										public void onResourceReady(Bitmap image, GlideAnimation glideAnimation) {
											if (ChatStickerItem.this.message != message) return;
	
											setImageBitmap(image);
										}
									});
						} else {
							if (placeHolderDrawable == null) {
								placeHolderDrawable = ImageLoader.textDrawable(message.ParticipantObject.name.trim(), message.ParticipantObject.jid,
										AndroidUtilities.dp(35), AndroidUtilities.dp(35), true, false, false);
							}
							setImageBitmap(placeHolderDrawable);
						}
					}
				} else {
					// Other types use the logged-in account's own picture, or a placeholder built
					// from its name and number.
					if (UserProfile.loggedInAccount.file != null) {
						Glide.with(getContext()).load(FilesController.absolutePath + UserProfile.loggedInAccount.file.secondLocalLocation).asBitmap()
								.into(new SimpleTarget<Bitmap>(100, 100) {
									@Override
									public void onResourceReady(Bitmap image, GlideAnimation glideAnimation) {
										if (ChatStickerItem.this.message != message) return;
										setImageBitmap(image);
	
									}
								});
					} else {
						if (placeHolderDrawable == null) {
							// substring(2) drops the first two characters of the number; a number
							// shorter than that throws and lands in the outer catch.
							placeHolderDrawable = ImageLoader.textDrawable(UserProfile.loggedInAccount.userName.trim(),
									UserProfile.loggedInAccount.userNumber.substring(2).trim(), AndroidUtilities.dp(35), AndroidUtilities.dp(35), true, false,
									false);
						}
						setImageBitmap(placeHolderDrawable);
					}
				}
				// The shared drawable may already list this view from an earlier bind, so the loop
				// keeps it from being added twice.
				boolean done = false;
				for (int i = 0; i < stickerDrawable.parentViews.size(); i++) {
					if (stickerDrawable.parentViews.get(i).equals(this)) {
						done = true;
						break;
					}
				}
				if (!done) {
					stickerDrawable.setParentView(this);
				}
				stickerDrawable.start();
			}
		} catch (Exception e) {
			Log.exception(e);
		}
	}

	

	/**
	 * Wraps the bitmap in a rounded drawable with a 1-px white border and redraws; onDraw sets its
	 * bounds.
	 */
	public void setImageBitmap(Bitmap bm) {
		profileDrawable = new RoundedDrawable(bm);
		profileDrawable.setBorderWidth(1).setCornerRadius(100).setBorderColor(0xffffffff);
		invalidate();
	}

	/**
	 * Same as the bitmap version, after converting the drawable to a bitmap.
	 */
	public void setImageBitmap(Drawable drawable) {
		profileDrawable = new RoundedDrawable(AndroidUtilities.drawableToBitmap(drawable));
		profileDrawable.setBorderWidth(1).setCornerRadius(100).setBorderColor(0xffffffff);
		invalidate();
	}

	/**
	 * Height depends on show, so a new layout is requested rather than only a redraw.
	 */
	public void showDetails(boolean show) {
		this.show = show;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutWidth = getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the parent's spec; height is replaced with 190 dp when details are
		// shown and 110 dp otherwise. The timer is created lazily here and cancelled on detach.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		android.util.Log.d("jordan", "on onMeasure====");
		if (animationTimer == null) {
			animationTimer = new Timer();
		}
		if (show) {
			setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(AndroidUtilities.dp(190)));
			invalidate();
		} else {
			setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(AndroidUtilities.dp(110)));
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels any scheduled animation and drops the timer so the next measure creates a new
		// one.
		if (animationTimer != null) {
			animationTimer.cancel();
			animationTimer = null;
		}
	}

	/**
	 * Each run posts to the view's handler, which grows minHight by 1 dp, applies it as the
	 * measured height and redraws; it cancels the timer once minHight equals maxHight.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					if (minHight == maxHight) {
						animationTimer.cancel();
					}

					minHight = minHight + AndroidUtilities.dp(1);
					setMeasuredDimension(getWidth(), View.MeasureSpec.getSize(minHight));
					invalidate();
				}
			});
		}
	}

	/**
	 * Used only when expanding: sets the 190 dp height and advances minHight by one until it
	 * reaches maxHight, then stops the timer and resets minHight.
	 */
	private void setHight(int x, int y, boolean isShow) {
		if (isShow) {
			setMeasuredDimension(x, View.MeasureSpec.getSize(AndroidUtilities.dp(190)));
			if (minHight < maxHight) {
				minHight++;
			} else {
				animationTimer.cancel();
				minHight = 110;
			}

		}
	}

	public XmppMessage getMessage() {
		return message;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);

			if (message.type == 1) {
				// Incoming layout: avatar at the left margin, and the 110 dp sticker starting
				// right after the 35 dp avatar width.
				profileLeft = profileDrawableMargin;
				profileTop = profileDrawableTopMargin + nameHeight;
				profileRight = profileDrawableSize + profileDrawableMargin;
				profileBottom = profileDrawableSize + profileDrawableTopMargin + nameHeight;
				stickerLeft = profileDrawableSize;
				stickerTop = 0;
				stickerRight = profileDrawableSize + stickerSize;
				stickerBottom = stickerSize;

			} else {
				// Outgoing messages also lay out the delivered/seen details panel below the avatar.
				profileLeft = layoutWidth - (profileDrawableSize + profileDrawableMargin);
				profileTop = profileDrawableTopMargin + nameHeight;
				profileRight = layoutWidth - profileDrawableMargin;
				profileBottom = profileDrawableSize + profileDrawableTopMargin + nameHeight;
				stickerLeft = layoutWidth - profileDrawableSize - stickerSize;
				stickerTop = 0;
				stickerRight = layoutWidth - profileDrawableSize;
				stickerBottom = stickerSize;
				// Upper row runs 5 to 42 dp below the avatar bottom and lower row 43 to 80 dp, so
				// with the avatar ending at 103 dp the panel ends at 183 dp, inside the 190 dp
				// expanded height.
				upLeft = AndroidUtilities.dp(4);
				upTop = profileTop + profileDrawableSize + AndroidUtilities.dp(5);
				upRight = layoutWidth - upLeft - AndroidUtilities.dp(3);
				upBottom = profileTop + profileDrawableSize + AndroidUtilities.dp(42);
				downLeft = upLeft;
				downTop = profileTop + profileDrawableSize + AndroidUtilities.dp(43);
				downRight = upRight;
				downBottom = profileTop + profileDrawableSize + AndroidUtilities.dp(80);

				// deliveredLeft works out to 8 dp and is reused as the icons' top inset; the
				// bottoms sit 4 dp above each row's bottom.
				deliveredLeft = AndroidUtilities.dp(4) + upLeft;
				deliveredTop = upTop + deliveredLeft;
				deliveredRight = deliveredLeft + seenDrawableSize;
				deliveredBottom = upBottom - upLeft;

				seenLeft = deliveredLeft;
				seenTop = downTop + deliveredLeft;
				seenRight = deliveredRight;
				seenBottom = downBottom - upLeft;

			}
			// Skipped until an avatar bitmap has been set.
			if (profileDrawable != null) {
				profileDrawable.setBounds(profileLeft, profileTop, profileRight, profileBottom);
				profileDrawable.draw(canvas);
			}
			canvas.save();
			stickerDrawable.setBounds(stickerLeft, stickerTop, stickerRight, stickerBottom);
			stickerDrawable.draw(canvas);
			canvas.restore();
			// The panel rectangles used here are the ones computed in the outgoing branch above.
			if (show) {

				detailsUp.setBounds(upLeft + AndroidUtilities.dp(2), upTop, upRight, upBottom);
				detailsUp.draw(canvas);
				detailsDown.setBounds(downLeft, downTop, downRight, downBottom);
				detailsDown.draw(canvas);
				detailsDelivered.setBounds(deliveredLeft, deliveredTop, deliveredRight, deliveredBottom);
				detailsDelivered.draw(canvas);
				detailsSeen.setBounds(seenLeft, seenTop, seenRight, seenBottom);
				detailsSeen.draw(canvas);
				canvas.save();
				// Each label starts 25 dp right of its icon's centre and 10 dp above it; dates sit
				// 150 dp and times 78 dp in from the right edge.
				canvas.translate(detailsDelivered.getBounds().centerX() + AndroidUtilities.dp(25), detailsDelivered.getBounds().centerY() - AndroidUtilities.dp(10));
				deliveryAtLayout.draw(canvas);
				canvas.restore();

				canvas.save();
				canvas.translate(detailsSeen.getBounds().centerX() + AndroidUtilities.dp(25), detailsSeen.getBounds().centerY() - AndroidUtilities.dp(10));
				seenAtLayout.draw(canvas);
				canvas.restore();

				canvas.save();
				canvas.translate(layoutWidth - AndroidUtilities.dp(150), detailsDelivered.getBounds().centerY() - AndroidUtilities.dp(5));
				deliveryDateLayout.draw(canvas);
				canvas.restore();

				canvas.save();
				canvas.translate(layoutWidth - AndroidUtilities.dp(150), detailsSeen.getBounds().centerY() - AndroidUtilities.dp(5));
				seenDateLayout.draw(canvas);
				canvas.restore();

				canvas.save();
				canvas.translate(layoutWidth - AndroidUtilities.dp(78), detailsSeen.getBounds().centerY() - AndroidUtilities.dp(5));
				seenTimeLayout.draw(canvas);
				canvas.restore();

				canvas.save();
				canvas.translate(layoutWidth - AndroidUtilities.dp(78), detailsDelivered.getBounds().centerY() - AndroidUtilities.dp(5));
				deliveryTimeLayout.draw(canvas);
				canvas.restore();

			}
		} catch (Exception e) {
			Log.exception(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, up and cancel are consumed so the view receives the rest of the gesture; other
		// actions go to View's handling.
		boolean result = true;
		float x = event.getX();
		float y = event.getY();
		android.util.Log.d("jordaan", "actiiion===>" + event.getAction());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The avatar hit box uses fixed values (10 px horizontally, 60 to 120 dp vertically)
			// rather than profileLeft/profileTop. Outgoing rows use the same box mirrored
			// against layoutWidth, matching the right-side avatar.
			if ((message.type == 1 ? (x >= 10 && x <= AndroidUtilities.dp(40) + AndroidUtilities.dp(10))
					: (x >= layoutWidth - AndroidUtilities.dp(40) - AndroidUtilities.dp(10) && x <= layoutWidth - 10)) && y >= AndroidUtilities.dp(60)
					&& y <= AndroidUtilities.dp(120)) {
				avatarPressed = true;
			} else if (x >= stickerDrawable.getBounds().left && x <= stickerDrawable.getBounds().right) {
				stickerPressed = true;
			}
				// The first down posts a long click that fires after 1100 ms. If selection mode is
				// already on, no long click is posted and the press counts as a sticker tap,
				// unless the avatar was hit, which takes priority on up.
				if (!firstTouch){
				firstTouch = true;
				longPressed = false;
				if(!ChatFragment.oneMessageAtLeastSelected){
					android.util.Log.d("jordaan", "ACTION_DOWN");
					longClick = new longClick(this);
					longClickHandler.postDelayed(longClick, 1100);
				}else{
					stickerPressed = true;	
				}
				
				
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			android.util.Log.d("jordaan", "ACTION_UP");
			android.util.Log.d("jordaan", "avatarPressed.==> "+avatarPressed +"  stickerPressed--> "+stickerPressed +" longPressed-==> "+longPressed);
			// After a long press the click was already reported, so this is skipped; otherwise the
			// pending long click is removed before the tap is reported.
			if (!longPressed) {
				longClickHandler.removeCallbacksAndMessages(null);
				if (avatarPressed) {
					if (clickListener != null)
						clickListener.onProfilePicturePressed(this);
				} else if (stickerPressed) {
					if (clickListener != null)
						clickListener.onStickerPressed(this);
				}
			}
			// All gesture flags are reset so the next down starts fresh.
			avatarPressed = false;
			stickerPressed = false;
			firstTouch = false;
			longPressed = false;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture drops the pending long click and reports nothing.
			longClickHandler.removeCallbacksAndMessages(null);
			avatarPressed = false;
			stickerPressed = false;
			firstTouch = false;
			longPressed = false;

		} else {
			result = super.onTouchEvent(event);

		}
		return result;

	}


	/**
	 * Static runnable holding the row: it turns on global selection mode, reports a sticker press
	 * and marks longPressed so the matching ACTION_UP reports nothing more.
	 */
	public static class longClick implements Runnable {

		ChatStickerItem	chatSticker;
		public longClick(ChatStickerItem sticker) {
			this.chatSticker = sticker;
		}

		@Override
		public void run() {
			android.util.Log.d("jordaan", "run longClick");
			ChatFragment.oneMessageAtLeastSelected = true;
			if (chatSticker.clickListener != null)
				chatSticker.clickListener.onStickerPressed(chatSticker);
			chatSticker.avatarPressed = false;
			chatSticker.stickerPressed = false;
			chatSticker.longPressed = true;
			chatSticker.firstTouch = false;
		}

	};

	/**
	 * Takes this class's ClickListener, so it is an overload next to View.setOnClickListener
	 * rather than a replacement; avatar and sticker taps and long presses are all delivered here.
	 */
	public void setOnClickListener(ClickListener click) {
		this.clickListener = click;

	}

}
