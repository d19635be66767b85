/*
 * Styles chat rows in place. Each static method takes a message, the view holder of its row and
 * usually a neighbouring message, then sets backgrounds, text colours, icons, visibility and fresh
 * RelativeLayout.LayoutParams on the holder's views. Each row kind (text, contact card, audio,
 * pending audio, image or video, location) has three kinds of method. A bubble method reads the
 * previous message to pick the top margin. An avatar method reads the next message to decide
 * whether the sender image shows. Date methods align the timestamp to the bubble. message.type 1
 * gets the incoming look, anchored right of senderImage; every other type gets the outgoing look,
 * anchored left of it and coloured by type 4 or 5 and deliveryStatus.
 */
package com.mitevan.utilities;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.mitevan.R;
import com.mitevan.model.MediaFile;
import com.mitevan.model.XmppMessage;
import com.mitevan.utilities.ViewHolders.AudioViewHolder;
import com.mitevan.utilities.ViewHolders.ChatMessageViewHolder;
import com.mitevan.utilities.ViewHolders.LocationViewHolder;
import com.mitevan.utilities.ViewHolders.PendingAudioViewHolder;
import com.mitevan.utilities.ViewHolders.VCardViewHolder;
import com.mitevan.utilities.ViewHolders.VideoImageViewHolder;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.ChatFragment;

import java.util.HashMap;

public class LayoutManager {

	/**
	 * Text colour for outgoing bubbles that count as delivered. -1 is the same ARGB int as
	 * Color.WHITE, which the audio methods use directly for their delivered duration text.
	 */
	public static final int deliverdTextColor=-1;
	public static final int deliveredDateTextColor=-1;
	/**
	 * undeliveredTextColor, undeliveredDateTextColor and incomingTextColor hold one identical
	 * value, so incoming text and undelivered outgoing text render alike. Changing one constant
	 * splits them. The vcard and pending-audio methods colour incoming text with
	 * undeliveredTextColor, not incomingTextColor.
	 */
	public static final int undeliveredTextColor=-9210250;
	public static final int undeliveredDateTextColor=-9210250;
	public static final int incomingTextColor=-9210250;
	/**
	 * The only date colour that differs from the text colours; it is applied to incoming
	 * timestamps.
	 */
	public static final int incomingDateTextColor=-6908267;

	/**
	 * Maps the raw byte-count string to its formatted label and is filled by adjustFileSize. The
	 * shown code only adds entries, so each distinct size string stays for the life of the
	 * process. Keys are compared as strings, so "2048" and "2048.0" are cached separately even
	 * though they parse to the same number.
	 */
	public static HashMap<String,String> fileSizeHashMap=new HashMap<String, String>();

	/**
	 * Turns a byte count given as a decimal string into a two-decimal label with a unit taken from
	 * the app's string resources. A string seen before returns the cached label without parsing it
	 * again.
	 */
	public static String adjustFileSize(String size)
	{
		// Stored values are never null, so a null here means the string has not been formatted
		// yet.
		String result=fileSizeHashMap.get(size);
		if(result==null)
		{
			// Double.valueOf throws NumberFormatException for text that is not a number and
			// NullPointerException for null; in both cases nothing is cached.
			double fileSize = Double.valueOf(size);
			fileSize = fileSize/1024.0;
			// Bytes become KB by dividing by 1024, and anything above 999 KB switches to MB, so a
			// KB label never reaches four digits. Example: "2048" gives 2.0 KB and prints "2.00"
			// with the kb string. "2048000" gives 2000 KB, then 1.953125 MB, and prints "1.95"
			// with the mb string.
			if(fileSize > 999)
			{
				// String.format without a Locale uses the default locale, so the decimal separator
				// follows the device settings. The cached label keeps whichever separator was
				// current when it was first built.
				result = String.format("%.2f", fileSize/1024.0);
				result = result + " " + BlaBlaApplication.getInstance().getApplicationContext().getString(R.string.mb);
			}
			else
				result = String.format("%.2f", fileSize) + " " + BlaBlaApplication.getInstance().getApplicationContext().getString(R.string.kb);
			// Stored under the original string, not under the parsed number.
			fileSizeHashMap.put(size, result);
		}
		return result;
	}

	/**
	 * Styles a text message row. It builds wrap-content params for messageLayout, fills in side,
	 * margins and anchor by message.type, sets background, font size, colour and padding, then
	 * applies the params at the end. Being static synchronized, it locks on the LayoutManager
	 * class and runs one at a time with the other synchronized bubble methods.
	 */
	public static synchronized void changeMessageBodyLayout(XmppMessage message, ChatMessageViewHolder holder, XmppMessage previousMessage, boolean isArabic) {
		// A new params object on each call, so rules and margins set for an earlier message on the
		// same holder are not carried over.
		RelativeLayout.LayoutParams messageBodyLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only type 1 takes the incoming look; every other type value goes to the outgoing branch.
		if (message.type == 1) {
			((RelativeLayout)holder.messageLayout.getParent()).getLayoutParams().width=LayoutParams.MATCH_PARENT;
			// signs users avatar,margin,margin-right to avoid clash
			messageBodyLayout.addRule(RelativeLayout.RIGHT_OF, R.id.senderImage);
			holder.messageLayout.setBackgroundResource(R.drawable.incoming_selector);
			// Font size comes from ChatFragment.fontSize in both branches, so a change there
			// reaches each text row the next time it is styled.
			holder.messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatFragment.fontSize);
			if(message.isGroup == 2){
				// In a group row (isGroup 2) the tight top margin of 2 needs the previous message
				// to be incoming, from the same senderJid, and of contentType up to 7, 14 or 21.
				// Any other predecessor, or none, gets 7. Example: two consecutive texts from one
				// member get 7 and then 2, while a predecessor of contentType 10 forces 7.
				// previousMessage.senderJid is dereferenced once the type check passes.
				if(previousMessage != null && 
						previousMessage.type==1 && 
						previousMessage.senderJid.equals(message.senderJid) && 
						(previousMessage.contentType <= 7 || previousMessage.contentType == 14 || previousMessage.contentType==21))  {
					// setMargins takes left, top, right, bottom; the right margin of 20 keeps an
					// incoming bubble off the far edge of the row.
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
				// memberName is shown only for incoming group rows; both other paths set it GONE.
				holder.memberName.setVisibility(View.VISIBLE);
			} else {
				// Outside groups any incoming predecessor tightens the gap; sender and content
				// type are not compared.
				if(previousMessage != null && previousMessage.type==1) {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
				holder.memberName.setVisibility(View.GONE);
			}
			holder.messageBody.setTextColor(incomingTextColor);
			// Text padding is 22 on the avatar side and 43 on the far side; the outgoing branch
			// mirrors this as 43 and 22.
			holder.messageBody.setPadding(AndroidUtilities.dp(22), AndroidUtilities.dp(2), AndroidUtilities.dp(43), 0);
			holder.pendingIndicator.setVisibility(View.GONE);
		} else {
			// Outgoing branch. Each sub-branch below sets background, text colour and
			// pendingIndicator visibility, so none of these depends on what the holder showed
			// before.
			holder.memberName.setVisibility(View.GONE);
			holder.messageBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChatFragment.fontSize);
			// Types 4 and 5 are tested before deliveryStatus, so their styling applies whatever
			// the delivery status is.
			if(message.type == 4){
				holder.pendingIndicator.setImageResource(R.drawable.privacy_error_i);
				holder.pendingIndicator.setVisibility(View.VISIBLE);
				holder.messageLayout.setBackgroundResource(R.drawable.msg_out_local_photo);
				holder.messageBody.setTextColor(undeliveredTextColor);
			}else if(message.type == 5){
				holder.messageLayout.setBackgroundResource(R.drawable.msg_out_local_photo);
				holder.messageBody.setTextColor(undeliveredTextColor);
				holder.pendingIndicator.setVisibility(View.GONE);
			}else if(message.deliveryStatus == 0 || message.deliveryStatus == 3 || message.deliveryStatus == 3){
				holder.messageLayout.setBackgroundResource(R.drawable.undeliverd_selector);
				holder.messageBody.setTextColor(undeliveredTextColor);
				// For contentType 3 the indicator is capped at 45 high and 60 wide. It shows
				// sms_bubble while status is 0 and sms_failed for status 3.
				if(message.contentType == 3){
					holder.pendingIndicator.setVisibility(View.VISIBLE);
					holder.pendingIndicator.setMaxHeight(AndroidUtilities.dp(45));
					holder.pendingIndicator.setMaxWidth(AndroidUtilities.dp(60));
					if(message.deliveryStatus != 0)
						holder.pendingIndicator.setImageResource(R.drawable.sms_failed);
					else
						holder.pendingIndicator.setImageResource(R.drawable.sms_bubble);
				} else {
					holder.pendingIndicator.setVisibility(View.GONE);
				}
			} else {
				// Reached by any status other than 0 or 3, including values this file never names.
				holder.messageLayout.setBackgroundResource(R.drawable.delivered_selector);
				holder.messageBody.setTextColor(deliverdTextColor);
				// A delivered contentType 3 always shows sms_bubble, with the same size caps as
				// the undelivered case.
				if(message.contentType == 3){
					holder.pendingIndicator.setVisibility(View.VISIBLE);
					holder.pendingIndicator.setMaxHeight(AndroidUtilities.dp(45));
					holder.pendingIndicator.setMaxWidth(AndroidUtilities.dp(60));
					holder.pendingIndicator.setImageResource(R.drawable.sms_bubble);
				} else {
					holder.pendingIndicator.setVisibility(View.GONE);
				}
			}
			// For outgoing rows, a predecessor of type 5 or 2 is enough for the tight margin of 2;
			// sender and content type are not checked. The 20 margin sits on the left, away from
			// the avatar.
			if(previousMessage != null && (previousMessage.type == 5 || previousMessage.type == 2)) {
				messageBodyLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(2), 0, 0);
			} else {
				messageBodyLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(7), 0, 0);
			}
			// signs users avatar,margin,margin-right to avoid clash
			messageBodyLayout.addRule(RelativeLayout.LEFT_OF, R.id.senderImage);
			holder.messageBody.setPadding(AndroidUtilities.dp(43), AndroidUtilities.dp(2), AndroidUtilities.dp(22), 0);
		}
		// messageLayout's own padding is cleared, so the spacing inside the bubble comes only from
		// messageBody's padding set above.
		holder.messageLayout.setPadding(0, 0, 0, 0);
		// The params are applied only here, after every branch has filled them in.
		holder.messageLayout.setLayoutParams(messageBodyLayout);
	}

	/**
	 * Colours and aligns a text row's timestamp without touching its layout params.
	 */
	public static void changeDateViewLayout(XmppMessage message, ChatMessageViewHolder holder) {
		if (message.type == 1) {

			holder.messageDateTextView.setTextColor(incomingDateTextColor);
			// Incoming timestamps sit at the right of their box and outgoing ones at the left.
			holder.messageDateTextView.setGravity(Gravity.RIGHT); 
		} else {
			holder.messageDateTextView.setGravity(Gravity.LEFT); 
			// Only statuses 1 and 2 count as delivered here; 0, 3 and every other value get
			// undeliveredDateTextColor.
			if (message.deliveryStatus == 1 || message.deliveryStatus == 2) {
				holder.messageDateTextView.setTextColor(deliveredDateTextColor);
			}else {
				holder.messageDateTextView.setTextColor(undeliveredDateTextColor);
			}
		}
	}

	/**
	 * Gives the sender image fresh 35x35 params, pins its bottom to messageLayout and pins it to
	 * the left edge for incoming rows or the right edge for outgoing ones. It then shows the image
	 * only on the last message of a run, judged from nextMessage.
	 */
	public static void changeAvatarViewLayout(XmppMessage message, ChatMessageViewHolder holder, XmppMessage nextMessage, boolean isArabic) {
		RelativeLayout.LayoutParams avatarImageLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(35),AndroidUtilities.dp(35));
		avatarImageLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.messageLayout);
		// When true, this flag makes senderImageView VISIBLE; when false, INVISIBLE.
		boolean hideAvatarImage=false;

		if (message.type == 1) {
			if(message.isGroup == 2){
				// An incoming avatar is hidden while the next message is an incoming non-event,
				// and in groups also from the same senderJid. It therefore appears beside the last
				// bubble of the run. Example: group messages A, B, C from one sender followed by
				// nothing. A and B each see an incoming same-sender successor and go INVISIBLE; C
				// has no successor and shows.
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1 && message.senderJid.equals(nextMessage.senderJid))   {
					hideAvatarImage = false;
				} else {
					hideAvatarImage = true;
				}
			} else {
				// Outside groups the sender is not compared: any incoming non-event successor
				// hides the avatar.
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			}
			// The bubble is laid RIGHT_OF senderImage, and RelativeLayout adds the anchor's right
			// margin when placing it. The -20 right margin therefore starts the bubble 20 before
			// the avatar's right edge, so the two overlap by that much.
			avatarImageLayout.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(-20), AndroidUtilities.dp(1));
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		} else {
			// An outgoing avatar hides while the next message is a non-event of any type other
			// than 1; senders are not compared.
			if(nextMessage != null && !nextMessage.isEvent && nextMessage.type != 1) {
				hideAvatarImage=false;
			} else {
				hideAvatarImage = true;
			}


			// Mirror of the incoming case: the -20 left margin lets the outgoing bubble, laid
			// LEFT_OF senderImage, overlap the avatar by 20.
			avatarImageLayout.setMargins(AndroidUtilities.dp(-20), 0, AndroidUtilities.dp(5), AndroidUtilities.dp(1));
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		}
		holder.senderImageView.setLayoutParams(avatarImageLayout);
		// INVISIBLE rather than GONE keeps the 35-wide slot, so bubbles anchored beside
		// senderImage stay in line whether or not the avatar is drawn.
		if(hideAvatarImage) {
			holder.senderImageView.setVisibility(View.VISIBLE);
		} else {
			holder.senderImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Styles a contact-card row. The bubble starts at 180x60, and its height is then set per
	 * branch: 70 for an incoming group row, which leaves room for memberName, and 60 otherwise.
	 * contactImage's current params are set to 58x58 before the branches run.
	 */
	public static synchronized void changeVCardBubble(XmppMessage message, VCardViewHolder holder, XmppMessage previousMessage, boolean isArabic) {
		RelativeLayout.LayoutParams vcardBubbleLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(180),AndroidUtilities.dp(60));
		holder.contactImage.getLayoutParams().width=AndroidUtilities.dp(58);
		holder.contactImage.getLayoutParams().height=AndroidUtilities.dp(58);

		if (message.type == 1) {
			((RelativeLayout)holder.vcardBubble.getParent()).getLayoutParams().width=LayoutParams.MATCH_PARENT;
			// signs users avatar,margin,margin-right to avoid clash
			vcardBubbleLayout.addRule(RelativeLayout.RIGHT_OF, R.id.senderImage);
			holder.vcardBubble.setBackgroundResource(R.drawable.incoming_selector);


			if(message.isGroup == 2){
				// Unlike the text, audio and media bubbles, this predecessor test accepts a
				// contentType of up to 7 or any value from 14 up.
				if(previousMessage != null && 
						previousMessage.type==1 && 
						previousMessage.senderJid.equals(message.senderJid) && 
						(previousMessage.contentType <= 7 || previousMessage.contentType >= 14))  {
					vcardBubbleLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					vcardBubbleLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
				holder.memberName.setVisibility(View.VISIBLE);
				vcardBubbleLayout.height=AndroidUtilities.dp(70);
			} else {
				if(previousMessage != null && previousMessage.type==1) {
					vcardBubbleLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					vcardBubbleLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
				vcardBubbleLayout.height=AndroidUtilities.dp(60);
				holder.memberName.setVisibility(View.GONE);
			}
			// Incoming card text uses undeliveredTextColor, which has the same value as
			// incomingTextColor.
			holder.contactName.setTextColor(undeliveredTextColor);
			holder.contactNumber.setTextColor(undeliveredTextColor);
		}else {
			vcardBubbleLayout.height=AndroidUtilities.dp(60);
			holder.memberName.setVisibility(View.GONE);
			// pendingIndicator visibility is set on every outgoing call, and type 4 also gets the
			// privacy_error_i background. The incoming branch leaves pendingIndicator as it was.
			if(message.type == 4){
				holder.pendingIndicator.setVisibility(View.VISIBLE);
				holder.pendingIndicator.setBackgroundResource(R.drawable.privacy_error_i);
			} else {
				holder.pendingIndicator.setVisibility(View.GONE);
			}
			// Type 5 takes precedence over deliveryStatus. Otherwise only status 0 counts as
			// undelivered here, while the text bubble also treats 3 as undelivered.
			if(message.type == 5){
				holder.vcardBubble.setBackgroundResource(R.drawable.msg_out_local_photo);
				holder.contactName.setTextColor(undeliveredTextColor);
				holder.contactNumber.setTextColor(undeliveredTextColor);
			}else if(message.deliveryStatus == 0){
				holder.vcardBubble.setBackgroundResource(R.drawable.undeliverd_selector);
				holder.contactName.setTextColor(undeliveredTextColor);
				holder.contactNumber.setTextColor(undeliveredTextColor);
			} else {
				holder.vcardBubble.setBackgroundResource(R.drawable.delivered_selector);
				holder.contactName.setTextColor(deliverdTextColor);
				holder.contactNumber.setTextColor(deliverdTextColor);
			}
			// Same outgoing margin rule as the text bubble: a predecessor of type 5 or 2 gives 2
			// on top, otherwise 7.
			if(previousMessage != null && (previousMessage.type == 5 || previousMessage.type == 2)) {
				vcardBubbleLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(2), 0, 0);
			} else {
				vcardBubbleLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(7), 0, 0);
			}
			// signs users avatar,margin,margin-right to avoid clash
			vcardBubbleLayout.addRule(RelativeLayout.LEFT_OF, R.id.senderImage);
		}
		holder.vcardBubble.setLayoutParams(vcardBubbleLayout);
	}

	/**
	 * Same visibility rule as changeAvatarViewLayout, but anchored to vcardBubble and with no
	 * bottom margin.
	 */
	public static void changeAvatarForVCardBubble(XmppMessage message, VCardViewHolder holder, XmppMessage nextMessage, boolean isArabic) {
		RelativeLayout.LayoutParams avatarImageLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(35),AndroidUtilities.dp(35));
		avatarImageLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.vcardBubble);
		boolean hideAvatarImage=false;

		if (message.type == 1) {
			if(message.isGroup == 2){
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1 && message.senderJid.equals(nextMessage.senderJid)) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			} else {
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(-20), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		} else {
			if(nextMessage != null && !nextMessage.isEvent && nextMessage.type != 1) {
				hideAvatarImage=false;
			} else {
				hideAvatarImage = true;
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(-20), 0, AndroidUtilities.dp(5), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		}
		holder.senderImage.setLayoutParams(avatarImageLayout);
		// As in the other avatar methods, true makes senderImage VISIBLE and false makes it
		// INVISIBLE.
		if(hideAvatarImage)
			holder.senderImage.setVisibility(View.VISIBLE);
		else
			holder.senderImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Uses deliveredDateTextColor for every message, incoming or outgoing, whatever its delivery
	 * status; only the gravity depends on type.
	 */
	public static void changeDateForVCardBubble(XmppMessage message, VCardViewHolder holder, boolean isArabic) {

		holder.vcardDate.setTextColor(deliveredDateTextColor);



		if (message.type == 1) {
			holder.vcardDate.setGravity(Gravity.RIGHT);


		} else {
			holder.vcardDate.setGravity(Gravity.LEFT); 
		}
	}

	/**
	 * Replaces contactImage's params with 58x58 ones. Both ALIGN_TOP and ALIGN_BOTTOM point at
	 * vcardBubble, so RelativeLayout stretches the image to the bubble's height: 60 for most cards
	 * and 70 for an incoming group card. The width stays 58.
	 */
	public static void changeContactImageForVCardBubble(XmppMessage message, VCardViewHolder holder, boolean isGroup){
		RelativeLayout.LayoutParams messageContactImageLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(58),AndroidUtilities.dp(58));

		messageContactImageLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.vcardBubble);
		messageContactImageLayout.addRule(RelativeLayout.ALIGN_TOP,R.id.vcardBubble);

		// Incoming cards put the image at the bubble's right edge and outgoing cards at its left
		// edge, the side away from the avatar.
		if(message.type == 1) {
			messageContactImageLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.vcardBubble);
		} else {
			messageContactImageLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.vcardBubble);
		}


		holder.contactImage.setLayoutParams(messageContactImageLayout);
	}

	/**
	 * Stacks the contact name above the contact number beside contactImage. In both branches the
	 * name is ellipsized at the end and bounded on both sides by senderImage and contactImage,
	 * which gives the ellipsis a width to cut at.
	 */
	public static void changeContactNameForVCardBubble(XmppMessage message, VCardViewHolder holder, boolean isGroup, boolean isArabic){   
		RelativeLayout.LayoutParams messageContactNameLayout;
		RelativeLayout.LayoutParams messageContactNumberLayout;
		if(message.type == 1) {
			holder.contactName.setEllipsize(TextUtils.TruncateAt.END);
			messageContactNameLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			messageContactNameLayout.setMargins(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(5), 0);
			messageContactNameLayout.addRule(RelativeLayout.LEFT_OF, R.id.contactImage);
			messageContactNameLayout.addRule(RelativeLayout.RIGHT_OF, R.id.senderImage);
			// The name sits ABOVE contactNumber. The number's bottom is aligned to contactImage
			// with an 18 bottom margin, so the pair builds upward from the image's bottom edge.
			messageContactNameLayout.addRule(RelativeLayout.ABOVE, R.id.contactNumber);

			messageContactNumberLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			messageContactNumberLayout.setMargins(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(5), AndroidUtilities.dp(18));
			messageContactNumberLayout.addRule(RelativeLayout.LEFT_OF, R.id.contactImage);
			// The number's left edge follows contactName so both lines start together; the
			// outgoing branch aligns their right edges instead.
			messageContactNumberLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.contactName);
			messageContactNumberLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.contactImage);

		} else {
			holder.contactName.setEllipsize(TextUtils.TruncateAt.END);

			messageContactNameLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			messageContactNameLayout.setMargins(AndroidUtilities.dp(5), 0, 0, 0);
			messageContactNameLayout.addRule(RelativeLayout.RIGHT_OF, R.id.contactImage);
			messageContactNameLayout.addRule(RelativeLayout.LEFT_OF, R.id.senderImage);
			messageContactNameLayout.addRule(RelativeLayout.ABOVE, R.id.contactNumber);


			messageContactNumberLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The outgoing number keeps 10 on its right. With ALIGN_RIGHT to contactName it also
			// follows the name's right edge.
			messageContactNumberLayout.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(10), AndroidUtilities.dp(18));
			messageContactNumberLayout.addRule(RelativeLayout.RIGHT_OF, R.id.contactImage);
			messageContactNumberLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.contactName);
			messageContactNumberLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.contactImage);
		}

		holder.contactName.setLayoutParams(messageContactNameLayout);
		holder.contactNumber.setLayoutParams(messageContactNumberLayout);
	}


	/**
	 * Styles a playable audio row. It sets the play or pause icon from mediaContent.playStatus,
	 * the seek bar colours, the recorder badge for contentType 17, the background, padding and
	 * 240-wide params. The starting height of 50 is always replaced: 60 for an incoming group row
	 * and 55 otherwise. Bitmaps come from BlaBlaHome.getImageManager().getBitmap by drawable id.
	 */
	public static synchronized void changeAudioBubble(XmppMessage message, AudioViewHolder holder, XmppMessage previousMessage, boolean isArabic){
		RelativeLayout.LayoutParams audioBubbleLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(240),AndroidUtilities.dp(50));

		if (message.type == 1) {
			((RelativeLayout)holder.audioBubble.getParent()).getLayoutParams().width=LayoutParams.MATCH_PARENT;
			holder.duration.setTextColor(incomingTextColor);
			// Only the incoming branch resets the seek bar to 0; outgoing rows keep their current
			// progress.
			holder.audioSeekBar.setProgress(0);

			// MediaFile.played shows the pause icon. Any other status shows play.
			if(message.mediaContent.playStatus == MediaFile.played) {
				holder.audioBtnController.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.pause_pink));
			} else {
				holder.audioBtnController.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.play_pink));
			}
			// signs users avatar,margin,margin-right to avoid clash
			audioBubbleLayout.addRule(RelativeLayout.RIGHT_OF, R.id.senderImage);
			holder.audioBubble.setBackgroundResource(R.drawable.incoming_selector);
			// Padding is 20 on the avatar side and 50 on the far side; the outgoing branch mirrors
			// it as 50 and 20.
			holder.audioBubble.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(50), AndroidUtilities.dp(50), AndroidUtilities.dp(3));


			// Same group margin rule as the text bubble: incoming, same senderJid and contentType
			// up to 7, 14 or 21 gives 2 on top, otherwise 7.
			if(message.isGroup == 2){
				if(previousMessage != null && 
						previousMessage.type==1 && 
						previousMessage.senderJid.equals(message.senderJid) &&
						(previousMessage.contentType <= 7 || previousMessage.contentType == 14 || previousMessage.contentType == 21))  {
					audioBubbleLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					audioBubbleLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
				holder.memberName.setVisibility(View.VISIBLE);
				holder.memberName.setVisibility(View.VISIBLE);
				audioBubbleLayout.height=AndroidUtilities.dp(60);
			} else {
				if(previousMessage != null && previousMessage.type==1) {
					audioBubbleLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					audioBubbleLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
				audioBubbleLayout.height=AndroidUtilities.dp(55);
				holder.memberName.setVisibility(View.GONE);
			}

			// contentType 17 shows the recordedMessage badge in the pink variant; any other
			// content type hides it.
			if(message.contentType == 17){
				holder.recordedMessage.setVisibility(View.VISIBLE);
				holder.recordedMessage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.recorder_pink));
			} else {
				holder.recordedMessage.setVisibility(View.GONE);
			}

			// Incoming seek bars use one fixed colour for thumb, track and scrubber, with white as
			// the thumb's third colour.
			holder.audioSeekBar.setThumbColor(-1363857, -1363857, Color.WHITE);

			holder.audioSeekBar.setTrackColor(-1363857);
			holder.audioSeekBar.setScrubberColor(-1363857);

		} else {
			audioBubbleLayout.height=AndroidUtilities.dp(55);
			holder.memberName.setVisibility(View.GONE);
			// Statuses 1 and 2 get white controls and the delivered background, and status 0 gets
			// pink controls. Any other status runs neither block, so the icon, seek bar colours,
			// badge, duration colour and background stay as they were on the holder.
			if(message.deliveryStatus == 1 || message.deliveryStatus == 2){
				holder.audioSeekBar.setThumbColor(Color.WHITE, Color.WHITE, Color.BLACK);
				holder.audioSeekBar.setTrackColor(Color.WHITE);
				holder.audioSeekBar.setScrubberColor(Color.WHITE);


				if(message.mediaContent.playStatus == MediaFile.played) {
					holder.audioBtnController.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.pause_white));
				} else {
					holder.audioBtnController.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.play_white));
				}

				if(message.contentType == 17){
					holder.recordedMessage.setVisibility(View.VISIBLE);
					holder.recordedMessage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.recorder_white));
				} else {
					holder.recordedMessage.setVisibility(View.GONE);
				}

				holder.duration.setTextColor(Color.WHITE);
				holder.audioBubble.setBackgroundResource(R.drawable.delivered_selector);
			} else if(message.deliveryStatus == 0) {
				holder.audioSeekBar.setThumbColor(-1363857, -1363857, Color.WHITE);
				holder.audioSeekBar.setTrackColor(-1363857);
				holder.audioSeekBar.setScrubberColor(-1363857);

				if(message.mediaContent.playStatus == MediaFile.played) {
					holder.audioBtnController.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.pause_pink));
				} else {
					holder.audioBtnController.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.play_pink));
				}
				if(message.contentType == 17){
					holder.recordedMessage.setVisibility(View.VISIBLE);
					holder.recordedMessage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.recorder_pink));
				} else {
					holder.recordedMessage.setVisibility(View.GONE);
				}
				holder.duration.setTextColor(undeliveredDateTextColor);
				// Type 5 changes only the background, and only while the status is 0.
				if(message.type == 5)
					holder.audioBubble.setBackgroundResource(R.drawable.msg_out_local_photo);
				else
					holder.audioBubble.setBackgroundResource(R.drawable.undeliverd_selector);
			}

			// Same outgoing margin rule as the other bubbles.
			if(previousMessage != null && (previousMessage.type == 5 || previousMessage.type == 2)) {
				audioBubbleLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(2), 0, 0);
			} else {
				audioBubbleLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(7), 0, 0);
			}
			// signs users avatar,margin,margin-right to avoid clash
			audioBubbleLayout.addRule(RelativeLayout.LEFT_OF, R.id.senderImage);
			holder.audioBubble.setPadding(AndroidUtilities.dp(50), AndroidUtilities.dp(50), AndroidUtilities.dp(20), AndroidUtilities.dp(3));
		}
		holder.audioBubble.setLayoutParams(audioBubbleLayout);
	}

	/**
	 * Pins audioDate to the bubble's bottom. Incoming rows put it at the bubble's right edge with
	 * a 3 margin, outgoing rows at its left edge. The colour follows the same rule as
	 * changeDateViewLayout, where only statuses 1 and 2 count as delivered.
	 */
	public static void changeDateForAudioBubble(XmppMessage message, AudioViewHolder holder, boolean isArabic) {
		RelativeLayout.LayoutParams messageDateLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		messageDateLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.audioBubble);
		// A bottom padding of 3 lifts the text off the bubble's lower edge in both directions.
		holder.audioDate.setPadding(0, 0, 0, AndroidUtilities.dp(3));
		if (message.type == 1) {
			messageDateLayout.setMargins(0,0, AndroidUtilities.dp(3), 0);
			holder.audioDate.setTextColor(incomingDateTextColor);
			messageDateLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.audioBubble);

		} else {
			if (message.deliveryStatus == 1 || message.deliveryStatus == 2) {
				holder.audioDate.setTextColor(deliveredDateTextColor);
			}else {
				holder.audioDate.setTextColor(undeliveredDateTextColor);
			}
			messageDateLayout.setMargins(AndroidUtilities.dp(3), 0, 0, 0);
			messageDateLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.audioBubble);
		}

		holder.audioDate.setLayoutParams(messageDateLayout);
	}

	/**
	 * Same avatar rule as the other rows, anchored to audioBubble's bottom with no bottom margin.
	 */
	public static void changeAvatarForAudioBubble(XmppMessage message, AudioViewHolder holder, XmppMessage nextMessage, boolean isArabic) {
		RelativeLayout.LayoutParams avatarImageLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(35),AndroidUtilities.dp(35));
		avatarImageLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.audioBubble);
		boolean hideAvatarImage=false;

		if (message.type == 1) {
			if(message.isGroup == 2){
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1 && message.senderJid.equals(nextMessage.senderJid)) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			} else {
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(-20), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		} else {
			// Written as "show when there is no next message, or it is type 1, or an event". This
			// is the negation of the other methods' hide condition and gives the same result.
			if(nextMessage == null || (nextMessage.type == 1 || nextMessage.isEvent)) {
				hideAvatarImage=true;
			} else {
				hideAvatarImage = false;
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(-20), 0, AndroidUtilities.dp(5), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		}
		holder.senderImage.setLayoutParams(avatarImageLayout);
		if(hideAvatarImage)
			holder.senderImage.setVisibility(View.VISIBLE);
		else
			holder.senderImage.setVisibility(View.INVISIBLE);
	}



	/**
	 * Styles an audio row not yet available to play, with a download or cancel icon in mediaImage.
	 * The width wraps content. The starting height of 40 is replaced by 60 for an incoming group
	 * row and 55 otherwise. mediaBubble's gravity places its content left for incoming rows and
	 * right for outgoing ones.
	 */
	public static synchronized void changePendingAudioBubble(XmppMessage message, PendingAudioViewHolder holder, XmppMessage previousMessage, boolean isArabic){
		RelativeLayout.LayoutParams audioBubbleLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(40));

		if (message.type == 1) {
			((RelativeLayout)holder.mediaBubble.getParent()).getLayoutParams().width=LayoutParams.MATCH_PARENT;
			// signs users avatar,margin,margin-right to avoid clash
			audioBubbleLayout.addRule(RelativeLayout.RIGHT_OF, R.id.senderImage);
			holder.mediaBubble.setBackgroundResource(R.drawable.incoming_selector);
			holder.mediaBubble.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			// On incoming rows mediaContent.status 2 shows the pink cancel icon; every other
			// status shows download.
			if(message.mediaContent.status == 2) {
				holder.mediaImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.cancel_download_pink));
			} else {
				holder.mediaImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.download_pink));
			}

			if(message.isGroup == 2){
				if(previousMessage != null && 
						previousMessage.type==1 && 
						previousMessage.senderJid.equals(message.senderJid) && 
						(previousMessage.contentType <= 7 || previousMessage.contentType == 14 || previousMessage.contentType == 21)) {
					audioBubbleLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					audioBubbleLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
				// Group rows get 5 of top padding, which the non-group branch sets to 0.
				holder.mediaBubble.setPadding(AndroidUtilities.dp(50), AndroidUtilities.dp(5), AndroidUtilities.dp(40), AndroidUtilities.dp(0));
				holder.memberName.setVisibility(View.VISIBLE);
				audioBubbleLayout.height=AndroidUtilities.dp(60);
			} else {
				if(previousMessage != null && previousMessage.type==1) {
					audioBubbleLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					audioBubbleLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
				holder.mediaBubble.setPadding(AndroidUtilities.dp(50), AndroidUtilities.dp(0), AndroidUtilities.dp(40), AndroidUtilities.dp(0));
				audioBubbleLayout.height=AndroidUtilities.dp(55);
				holder.memberName.setVisibility(View.GONE);
			}
			if(message.contentType == 17){
				holder.recordedMessage.setVisibility(View.VISIBLE);
				holder.recordedMessage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.recorder_pink));
			} else {
				holder.recordedMessage.setVisibility(View.GONE);
			}
			holder.mediaBubble.setTextColor(undeliveredTextColor);
		} else {
			holder.mediaBubble.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			audioBubbleLayout.height=AndroidUtilities.dp(55);
			holder.memberName.setVisibility(View.GONE);
			// pendingError shows only for type 4 and is set on every outgoing call.
			if(message.type == 4){
				holder.pendingError.setVisibility(View.VISIBLE);
			} else {
				holder.pendingError.setVisibility(View.GONE);
			}
			// Statuses 1 and 2 give white icons, cancel when mediaContent.status is 2 or 3 and
			// download otherwise. A deliveryStatus other than 0, 1 or 2 skips both blocks, leaving
			// background, icon, badge and text colour unchanged.
			if(message.deliveryStatus == 1 || message.deliveryStatus == 2){
				holder.mediaBubble.setBackgroundResource(R.drawable.delivered_selector);
				if(message.mediaContent.status == 2 || message.mediaContent.status == 3) {
					holder.mediaImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.cancel_download_white));
				} else {
					holder.mediaImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.download_white));
				}
				holder.mediaBubble.setTextColor(deliverdTextColor);
				if(message.contentType == 17){
					holder.recordedMessage.setVisibility(View.VISIBLE);
					holder.recordedMessage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.recorder_white));
				} else {
					holder.recordedMessage.setVisibility(View.GONE);
				}
			} else if(message.deliveryStatus == 0) {
				holder.mediaBubble.setTextColor(undeliveredTextColor);
				// With status 0 and a media status other than 2 or 3, mediaImage is cleared and
				// retry shows. With 2 or 3 the pink cancel icon shows and retry hides. retry is
				// touched only in this block, so other statuses leave it as it was.
				if(message.mediaContent.status != 2 && message.mediaContent.status != 3) {
					holder.mediaImage.setImageBitmap(null);
					holder.retry.setVisibility(View.VISIBLE);
				} else {
					holder.mediaImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.cancel_download_pink));
					holder.retry.setVisibility(View.GONE);
				}
				holder.mediaBubble.setBackgroundResource(R.drawable.undeliverd_selector);
				if(message.contentType == 17){
					holder.recordedMessage.setVisibility(View.VISIBLE);
					holder.recordedMessage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.recorder_pink));
				} else {
					holder.recordedMessage.setVisibility(View.GONE);
				}
			}

			if(previousMessage != null && (previousMessage.type == 5 || previousMessage.type == 2)) {
				audioBubbleLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(2), 0, 0);
			} else {
				audioBubbleLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(7), 0, 0);
			}
			// signs users avatar,margin,margin-right to avoid clash
			audioBubbleLayout.addRule(RelativeLayout.LEFT_OF, R.id.senderImage);
			// Outgoing padding is 50 on the left and 40 on the right, the same values as the
			// incoming non-group case.
			holder.mediaBubble.setPadding(AndroidUtilities.dp(50), AndroidUtilities.dp(0), AndroidUtilities.dp(40), AndroidUtilities.dp(0));
		}
		holder.mediaBubble.setLayoutParams(audioBubbleLayout);
	}

	/**
	 * Same avatar rule as changeAvatarForAudioBubble, anchored to the view with id
	 * pendingAudioBubble.
	 */
	public static void changeAvatarForPendingAudioBubble(XmppMessage message, PendingAudioViewHolder holder, XmppMessage nextMessage, boolean isArabic) {
		RelativeLayout.LayoutParams avatarImageLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(35),AndroidUtilities.dp(35));
		avatarImageLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.pendingAudioBubble);
		boolean hideAvatarImage=false;

		if (message.type == 1) {
			if(message.isGroup == 2){
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1 && message.senderJid.equals(nextMessage.senderJid)) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			} else {
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(-20), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		} else {
			if(nextMessage == null || (nextMessage.type == 1 || nextMessage.isEvent)) {
				hideAvatarImage=true;
			} else {
				hideAvatarImage = false;
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(-20), 0, AndroidUtilities.dp(5), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		}
		holder.senderImage.setLayoutParams(avatarImageLayout);
		if(hideAvatarImage)
			holder.senderImage.setVisibility(View.VISIBLE);
		else
			holder.senderImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Aligns the date to the bubble's bottom and to its right edge for incoming rows or its left
	 * edge for outgoing ones. The padding keeps it off that edge and the bottom. The colour uses
	 * the rule where only statuses 1 and 2 count as delivered.
	 */
	public static void changeDateForPendingAudioBubble(XmppMessage message, PendingAudioViewHolder holder, boolean isArabic) {
		RelativeLayout.LayoutParams messageDateLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		messageDateLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.pendingAudioBubble);
		if (message.type == 1) {
			holder.messageDate.setTextColor(incomingDateTextColor);
			messageDateLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.pendingAudioBubble);
			holder.messageDate.setPadding(0, 0, AndroidUtilities.dp(2), 2);
		} else {
			if (message.deliveryStatus == 1 || message.deliveryStatus == 2) {
				holder.messageDate.setTextColor(deliveredDateTextColor);
			}else {
				holder.messageDate.setTextColor(undeliveredDateTextColor);
			}
			messageDateLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.pendingAudioBubble);
			holder.messageDate.setPadding(AndroidUtilities.dp(2), 0, 0, AndroidUtilities.dp(2));
		}
		holder.messageDate.setLayoutParams(messageDateLayout);
	}


	/**
	 * Styles an image or video row with a fixed 250x150 bubble and padding of 3 on every side in
	 * both branches. The margin rules match the text bubble. The incoming branch leaves
	 * pendingIndicator as it was.
	 */
	public static synchronized void changeVideoImageBubble(XmppMessage message, VideoImageViewHolder holder, XmppMessage previousMessage, boolean isArabic) {
		RelativeLayout.LayoutParams messageBodyLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(250),AndroidUtilities.dp(150));
		if (message.type == 1) {

			((RelativeLayout)holder.mediaBubble.getParent()).getLayoutParams().width=LayoutParams.MATCH_PARENT;

			if(message.isGroup == 2){
				if(previousMessage != null && 
						previousMessage.type==1 && 
						previousMessage.senderJid.equals(message.senderJid) && 
						(previousMessage.contentType <= 7 || previousMessage.contentType == 14 || previousMessage.contentType == 21))  {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
			} else {
				if(previousMessage != null && previousMessage.type==1) {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
			}

			// signs users avatar,margin,margin-right to avoid clash
			messageBodyLayout.addRule(RelativeLayout.RIGHT_OF, R.id.senderImage);
			holder.mediaBubble.setBackgroundResource(R.drawable.incoming_selector);

			holder.mediaBubble.setPadding(AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3));
		} else {

			// Type 4 shows pendingIndicator. Type 5 then picks the background ahead of
			// deliveryStatus, where only 0 counts as undelivered.
			if(message.type == 4){
				holder.pendingIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.pendingIndicator.setVisibility(View.GONE);
			}
			if(message.type == 5){
				holder.mediaBubble.setBackgroundResource(R.drawable.msg_out_local_photo);
			}else if(message.deliveryStatus == 0){
				holder.mediaBubble.setBackgroundResource(R.drawable.undeliverd_selector);
			} else {
				holder.mediaBubble.setBackgroundResource(R.drawable.delivered_selector);
			}

			if(previousMessage != null && (previousMessage.type == 5 || previousMessage.type == 2)) {
				messageBodyLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(2), 0, 0);
			} else {
				messageBodyLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(7), 0, 0);
			}
			// signs users avatar,margin,margin-right to avoid clash
			messageBodyLayout.addRule(RelativeLayout.LEFT_OF, R.id.senderImage);
			holder.mediaBubble.setPadding(AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3));
		}
		holder.mediaBubble.setLayoutParams(messageBodyLayout);
	}

	/**
	 * Same avatar rule as the audio rows, anchored to mediaBubble.
	 */
	public static void changeAvatarForVideoImageBubble(XmppMessage message, VideoImageViewHolder holder, XmppMessage nextMessage, boolean isArabic) {
		RelativeLayout.LayoutParams avatarImageLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(35),AndroidUtilities.dp(35));
		avatarImageLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.mediaBubble);
		boolean hideAvatarImage=false;

		if (message.type == 1) {
			if(message.isGroup == 2){
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1 && message.senderJid.equals(nextMessage.senderJid)) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			} else {
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(-20), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		} else {
			if(nextMessage == null || (nextMessage.type == 1 || nextMessage.isEvent)) {
				hideAvatarImage=true;
			} else {
				hideAvatarImage = false;
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(-20), 0, AndroidUtilities.dp(5), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		}
		holder.senderImageView.setLayoutParams(avatarImageLayout);
		if(hideAvatarImage)
			holder.senderImageView.setVisibility(View.VISIBLE);
		else
			holder.senderImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Takes only the message type. Aligning both left and right to mediaBubble stretches the date
	 * box to the bubble's width minus the 3 margins, 250 - 6 = 244, so gravity alone decides where
	 * the text falls: right for type 1 and left otherwise. The colour is not set here.
	 */
	public static void changeDateForVideoImageBubble(int messageType,VideoImageViewHolder holder) {
		RelativeLayout.LayoutParams messageDateLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		messageDateLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.mediaBubble);
		messageDateLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.mediaBubble);
		messageDateLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.mediaBubble);
		messageDateLayout.setMargins(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), AndroidUtilities.dp(3));

		// A top padding of 10 gives the text room above it inside the box pinned to the bubble's
		// bottom.
		holder.messageDateTextView.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(10), AndroidUtilities.dp(4), 0);

		if (messageType == 1) {
			holder.messageDateTextView.setGravity(Gravity.RIGHT); 

		} else {
			holder.messageDateTextView.setGravity(Gravity.LEFT);
		}
		holder.messageDateTextView.setLayoutParams(messageDateLayout);
	}


	/**
	 * Styles a location row with a fixed 180x110 bubble. It follows changeVideoImageBubble, except
	 * that type 4 also gets the privacy_error_i background on pendingIndicator.
	 */
	public static synchronized void changeLocationBubble(XmppMessage message, LocationViewHolder holder, XmppMessage previousMessage, boolean isArabic) {
		RelativeLayout.LayoutParams messageBodyLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(180),AndroidUtilities.dp(110));
		if (message.type == 1) {

			((RelativeLayout)holder.mediaBubble.getParent()).getLayoutParams().width=LayoutParams.MATCH_PARENT;

			if(message.isGroup == 2){
				if(previousMessage != null && 
						previousMessage.type==1 && 
						previousMessage.senderJid.equals(message.senderJid) && 
						(previousMessage.contentType <= 7 ||  previousMessage.contentType == 14 || previousMessage.contentType == 21)) {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
			} else {
				if(previousMessage != null && previousMessage.type==1) {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(2),AndroidUtilities.dp(20), 0);
				} else {
					messageBodyLayout.setMargins(0,AndroidUtilities.dp(7),AndroidUtilities.dp(20), 0);
				}
			}
			// signs users avatar,margin,margin-right to avoid clash
			messageBodyLayout.addRule(RelativeLayout.RIGHT_OF, R.id.senderImage);
			holder.mediaBubble.setBackgroundResource(R.drawable.incoming_selector);
			holder.mediaBubble.setPadding(AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3));
		} else {

			if(message.type == 4){
				holder.pendingIndicator.setVisibility(View.VISIBLE);
				holder.pendingIndicator.setBackgroundResource(R.drawable.privacy_error_i);
			} else {
				holder.pendingIndicator.setVisibility(View.GONE);
			}

			// Type 5 takes precedence; otherwise only status 0 gets the undelivered background.
			if(message.type == 5){
				holder.mediaBubble.setBackgroundResource(R.drawable.msg_out_local_photo);
			}else if(message.deliveryStatus == 0){
				holder.mediaBubble.setBackgroundResource(R.drawable.undeliverd_selector);
			} else {
				holder.mediaBubble.setBackgroundResource(R.drawable.delivered_selector);
			}

			// Same outgoing margin rule as the other bubbles: a predecessor of type 5 or 2 gives 2
			// on top, otherwise 7.
			if(previousMessage != null && (previousMessage.type == 5 || previousMessage.type == 2)) {
				messageBodyLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(2), 0, 0);
			} else {
				messageBodyLayout.setMargins(AndroidUtilities.dp(20), AndroidUtilities.dp(7), 0, 0);
			}

			// signs users avatar,margin,margin-right to avoid clash
			messageBodyLayout.addRule(RelativeLayout.LEFT_OF, R.id.senderImage);
			holder.mediaBubble.setPadding(AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3));
		}
		holder.mediaBubble.setLayoutParams(messageBodyLayout);
	}

	/**
	 * Same avatar rule as the video and audio rows, anchored to mediaBubble_location.
	 */
	public static void changeAvatarForLocationBubble(XmppMessage message, LocationViewHolder holder, XmppMessage nextMessage, boolean isArabic) {
		RelativeLayout.LayoutParams avatarImageLayout = new RelativeLayout.LayoutParams(AndroidUtilities.dp(35),AndroidUtilities.dp(35));
		avatarImageLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.mediaBubble_location);
		boolean hideAvatarImage=false;

		if (message.type == 1) {
			if(message.isGroup == 2){
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1 && message.senderJid.equals(nextMessage.senderJid)) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			} else {
				if(nextMessage != null && !nextMessage.isEvent && nextMessage.type == 1) {
					hideAvatarImage=false;
				} else {
					hideAvatarImage = true;
				}
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(-20), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		} else {
			if(nextMessage == null || (nextMessage.type == 1 || nextMessage.isEvent)) {
				hideAvatarImage=true;
			} else {
				hideAvatarImage = false;
			}
			avatarImageLayout.setMargins(AndroidUtilities.dp(-20), 0, AndroidUtilities.dp(5), 0);
			avatarImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		}
		holder.senderImageView.setLayoutParams(avatarImageLayout);
		if(hideAvatarImage)
			holder.senderImageView.setVisibility(View.VISIBLE);
		else
			holder.senderImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same as changeDateForVideoImageBubble but anchored to mediaBubble_location. The date box
	 * spans 180 - 6 = 174, and gravity puts the text at the right for type 1 and at the left
	 * otherwise.
	 */
	public static void changeDateForLocationBubble(int messageType, LocationViewHolder holder, boolean isArabic) {
		RelativeLayout.LayoutParams messageDateLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		messageDateLayout.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.mediaBubble_location);
		messageDateLayout.addRule(RelativeLayout.ALIGN_LEFT, R.id.mediaBubble_location);
		messageDateLayout.addRule(RelativeLayout.ALIGN_RIGHT, R.id.mediaBubble_location);
		messageDateLayout.setMargins(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), AndroidUtilities.dp(3));

		holder.messageDateTextView.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(10), AndroidUtilities.dp(4), 0);

		if (messageType == 1) {
			holder.messageDateTextView.setGravity(Gravity.RIGHT); 

		} else {
			holder.messageDateTextView.setGravity(Gravity.LEFT); 
		}
		holder.messageDateTextView.setLayoutParams(messageDateLayout);
	}
}
