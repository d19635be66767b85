/*
 * Shows details for a group or a broadcast list: an avatar, a background copy of the same image,
 * the name, and a bottom sheet that hosts a pager fragment. onCreate resolves the jid and
 * broadcast flag from saved state or arguments, loads the matching Group or BroadCast, and builds
 * a placeholder drawable. onViewCreated then wires the views and the bottom sheet; sliding the
 * sheet shrinks the avatar, lifts the background and fades in the header title. When a group image
 * has an id but no local copy, it is downloaded only after a storage permission check through
 * GroupDetailsScreenPermissionsDispatcher. Group-info notifications are observed while the view
 * exists and are posted through mHandler to refresh the name and photos.
 */
package com.mitevan.view.GroupDetails;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.controller.ContactsController;
import com.mitevan.controller.FilesController;
import com.mitevan.controller.ImageLoader;
import com.mitevan.model.BroadCast;
import com.mitevan.model.Group;
import com.mitevan.model.GroupMember;
import com.mitevan.model.UserProfile;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.utilities.NotificationCenter;
import com.mitevan.utilities.RoundedImageViewComponents.RoundedImageView;
import com.mitevan.view.BaseFragment;
import com.mitevan.view.BlaBlaHome;
import com.mitevan.view.common.base.AnimationType;
import com.mitevan.view.ChatFragment;
import com.mitevan.view.ContactDetailsFragment;
import com.mitevan.view.ProfileFragment;
import com.mitevan.view.RecentChatFragment;
import com.mitevan.view.PhotoViewerActivity;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class GroupDetailsScreen extends BaseFragment implements NotificationCenter.NotificationCenterDelegate
{
	/**
	 * Returned by getTagText.
	 */
	public static final String tag="GroupDetailsScreen";
	ImageView back;
	public RoundedImageView groupImage;
	ImageView groupImageBG;
	TextView groupName,headerTitle;
	/**
	 * Bound to the looper of the thread that constructs the fragment; didReceivedNotification
	 * posts its view updates through it.
	 */
	Handler mHandler = new Handler();
	/**
	 * The logged-in user's entry in this group, looked up by the account number without its first
	 * two characters.
	 */
	public GroupMember me;
	/**
	 * Only one of group and broadcast is set, depending on isBroadcast; group stays null in
	 * broadcast mode, which the image click and setPhotos checks rely on.
	 */
	public Group group;
	public BroadCast broadCast;
	public String groupJid="";
	public boolean isBroadcast=false;
	BottomSheetBehavior bottomSheetBehavior;
	GroupDetailsPagerBottomSheet pagerFragment;
	FrameLayout pagerFrame;
	RelativeLayout imageLayout;
	Drawable placeHolderDrawable;
	public String foldername = FilesController.BLABLA_PATH + File.separator + "BlaBla wallpapers";
	public String filename;
	File backgoundFilePath;
    float lastOffset=0;
    /**
     * Starting Y of the background image, captured in init; onSlide always offsets from this value
     * rather than from the current position.
     */
    float imageBGY=0;
    /**
     * Static, so every instance shares these; init creates them only for groups, not broadcasts.
     */
    public static File groupPictureFileTemp;
    public static File groupPictureFile;
	public GroupDetailsScreen()
	{

	}

	/**
	 * The arguments packed here are read back by onCreate when there is no saved state.
	 */
	public static GroupDetailsScreen newInstance(String groupJid,boolean isBroadcast) {
		GroupDetailsScreen fragment = new GroupDetailsScreen();
		Bundle bundle = new Bundle();
		bundle.putString("groupJid", groupJid);
		bundle.putBoolean("isBroadcast", isBroadcast);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved state wins over the arguments, and the user number comes from
		// the state saved in onSaveInstanceState.
		if(savedInstanceState!=null)
		{
			groupJid = savedInstanceState.getString("groupJid");
			isBroadcast=savedInstanceState.getBoolean("isBroadcast",false);
			me=ContactsController.getInstance().getMemberInSpecificGroup(groupJid,savedInstanceState.getString("myNumber"));
		}
		else
		{
			groupJid = getArguments().getString("groupJid");
			isBroadcast=getArguments().getBoolean("isBroadcast",false);
			// substring(2) drops the first two characters of the account number, the same form
			// onSaveInstanceState stores.
			me=ContactsController.getInstance().getMemberInSpecificGroup(groupJid,UserProfile.loggedInAccount.userNumber.substring(2));
		}
		// Broadcasts use a fixed logo; groups get a text drawable built from name and jid at 200dp
		// square.
		if(isBroadcast)
		{
			placeHolderDrawable = getResources().getDrawable(R.drawable.broadcast_logo);
			broadCast=BroadCast.getBroadCastById(groupJid);
		}
		else
		{
			group = ContactsController.getInstance().getGroup(groupJid);
			placeHolderDrawable = ImageLoader.textDrawable(group.name,group.jid, AndroidUtilities.dp(200), AndroidUtilities.dp(200),false,false,false);
		}
		// For jid "abc" this gives "abc.jpg", and init also creates "tempabc.jpg" from it.
		filename=groupJid+".jpg";
		backgoundFilePath=new File(FilesController.sdCardDirectory+foldername,filename);
		// Created once per fragment instance and attached to the sheet container in
		// initBottomSheet.
		pagerFragment=new GroupDetailsPagerBottomSheet();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("groupJid",groupJid);
		outState.putBoolean("isBroadcast",isBroadcast);
		outState.putString("myNumber",UserProfile.loggedInAccount.userNumber.substring(2));
		super.onSaveInstanceState(outState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered here and removed in onDestroyView, so notifications reach this fragment only
		// while its views exist.
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.didGroupInfoChanged);
		return inflater.inflate(R.layout.group_details_screen,null,false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NotificationCenter.getInstance().removeObserver(this,NotificationCenter.didGroupInfoChanged);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init must run first because the slide callback set in initBottomSheet uses groupImage,
		// groupImageBG, headerTitle and imageBGY.
		init(view);
		initBottomSheet(view);
	}

	public void init(View view)
	{
		headerTitle=(TextView)view.findViewById(R.id.headerTitle);
		// The title starts fully transparent; onSlide fades it in as the sheet rises.
		headerTitle.setAlpha(0);
		headerTitle.setTextColor(Color.argb(0,255,255,255));
		groupImage=(RoundedImageView)view.findViewById(R.id.groupImage);
		imageLayout=(RelativeLayout)view.findViewById(R.id.imageLayout);
		groupImageBG=(ImageView)view.findViewById(R.id.groupImageBG);
        imageBGY=groupImageBG.getY();
		back=(ImageView)view.findViewById(R.id.back);
		groupName=(TextView)view.findViewById(R.id.groupName);
		if(isBroadcast)
		{
			groupName.setText(broadCast.name);
		}
		else
		{
			groupName.setText(group.name);
            groupPictureFile=FilesController.getInstance().createFile(filename);
            groupPictureFileTemp=FilesController.getInstance().createFile("temp"+filename);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// The header takes 64% of display height and the avatar is a 34% square; with a 2000px
		// display that is 1280px and 680x680px.
		imageLayout.getLayoutParams().height=AndroidUtilities.displaySize.y*64/100;
		groupImage.getLayoutParams().height=AndroidUtilities.displaySize.y*34/100;
		groupImage.getLayoutParams().width=AndroidUtilities.displaySize.y*34/100;
		setPhotos();
		groupImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The viewer opens only for a group whose file has a nonzero id and a remote
				// location other than null, "null" or "defaultImage"; for broadcasts group is
				// null, so taps do nothing.
				if (group!= null)
					if (group.file!= null)
						if (group.file.id != 0)
							if (group.file.remoteLocation != null)
								if (!group.file.remoteLocation.equals("null"))
									if (!group.file.remoteLocation.equals("defaultImage")) {
										Intent photoViewer = new Intent(getActivity(), PhotoViewerActivity.class);
										photoViewer.putExtra("Jid", groupJid);
										startActivity(photoViewer);
									}

			}
		});
	}
	public void setPhotos()
	{
		// A local copy is loaded into both views; an image id without a local path goes through
		// the permission check and download; no image at all shows the placeholder and the default
		// background.
		if(group != null && group.file != null && group.file.id != 0) {
					if (group.file.firstLocalLocation != null && !group.file.firstLocalLocation.equals("")) {
						ImageLoader.loadImage(FilesController.sdCardDirectory + group.file.firstLocalLocation, group.file, groupImage, placeHolderDrawable, false, 0, this);
						ImageLoader.loadImage(FilesController.sdCardDirectory + group.file.firstLocalLocation, group.file, groupImageBG, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg), false, 7, this);
					} else
						GroupDetailsScreenPermissionsDispatcher.checkStoragePermissionWithCheck(GroupDetailsScreen.this);
				} else {
					groupImage.setImageDrawable(placeHolderDrawable);
					groupImageBG.setImageResource(R.drawable.ic_profile_default_background_pp);
				}
	}
	/**
	 * Runs when both storage permissions are held, either at once or after a successful request;
	 * it starts the download and then loads from secondLocalLocation.
	 */
	@NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
	public void checkStoragePermission() {
		ContactsController.getInstance().downloadGroupImage(group, false);
		ImageLoader.loadImage(group.file.secondLocalLocation, group.file, groupImage, placeHolderDrawable, true, 0, this);
		ImageLoader.loadImage(group.file.secondLocalLocation,group.file,groupImageBG, BlaBlaHome.getImageManager().getDrawable(R.drawable.default_bg),true,7,this);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding lets the dispatcher call checkStoragePermission when the storage request it
		// made is granted.
		GroupDetailsScreenPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
	}

	public void initBottomSheet(View view)
	{
		pagerFrame=(FrameLayout)view.findViewById(R.id.pagerBottomSheet);
		getChildFragmentManager().beginTransaction().replace(R.id.pagerBottomSheet,pagerFragment).commit();
		bottomSheetBehavior = BottomSheetBehavior.from(pagerFrame);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		// Peek height is the rest of the screen below the header, 36% of display height; with a
		// 2000px display that is 2000 - 1280 = 720px.
		bottomSheetBehavior.setPeekHeight(AndroidUtilities.displaySize.y-AndroidUtilities.displaySize.y*64/100);
		bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {

			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
				// The avatar scale is 1 - 3 * offset, clamped at 0, so it is gone by offset 1/3;
				// an offset of 0.2 gives 0.4 and 0.5 gives 0.
				if(1-3*slideOffset<0)
				{
					groupImage.setScaleX(0);
					groupImage.setScaleY(0);
				}
				else
				{
					groupImage.setScaleX(1-3*slideOffset);
					groupImage.setScaleY(1-3*slideOffset);
				}
			    // The background rises by up to 170dp at full expansion, and the title alpha
			    // follows the offset; offset 0.5 gives text alpha (int) 127.5 = 127.
			    groupImageBG.setY(imageBGY - AndroidUtilities.dp(170)*slideOffset);
                headerTitle.setAlpha(slideOffset);
				headerTitle.setTextColor(Color.argb((int)(255*slideOffset), 255, 255, 255));
				lastOffset=slideOffset;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public String getTagText() {
		return tag;
	}

	public void onEmojiLoaded() {

	}

	@Override
	public boolean onBackPressed()
	{
		// Back first collapses an expanded sheet and only otherwise leaves the screen; it returns
		// true in both cases, so the press counts as handled.
		if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		else
			hostActivityInterface.popBackStack(false);
		return true;
	}

	/**
	 * A non-null jid opens the recent chats list; null pops two back-stack entries instead.
	 */
	public void leaveGroup(String Jid)
	{
		if(Jid!=null)
			hostActivityInterface.addFragment(RecentChatFragment.newInstance(), true, false);
		else
		{
			hostActivityInterface.popBackStack(false);
			hostActivityInterface.popBackStack(false);
		}
	}

	public void openChat(String selectedContact)
	{
		hostActivityInterface.addFragment(ChatFragment.newInstance(selectedContact, 1), true, false);
	}

	public void openProfile()
	{
		((BlaBlaHome) getActivity()).startScreen(ProfileFragment.newInstance(), AnimationType.Vertical);
	}

	public void openContactDetails(String selectedContact,String groupJid)
	{
		hostActivityInterface.addFragment(ContactDetailsFragment.newInstance(selectedContact,groupJid), true, false);
	}

	public void addMembers()
	{
		// The broadcast flag is passed along so the next screen adds members to the right kind of
		// list.
		hostActivityInterface.addFragment(AddNewMembersFragment.newInstance(groupJid,isBroadcast),true,false);
	}

	@Override
	public void didReceivedNotification(final int id, final Object... args) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (id == NotificationCenter.didGroupInfoChanged) {
					// args[0] must be a Group; the placeholder is rebuilt before setPhotos so the
					// fallback image shows the new name.
					group=(Group)args[0];
					groupName.setText(group.name);
					placeHolderDrawable = ImageLoader.textDrawable(group.name,group.jid, AndroidUtilities.dp(200), AndroidUtilities.dp(200),false,false,false);
					setPhotos();
				}

			}
		});
	}
}
