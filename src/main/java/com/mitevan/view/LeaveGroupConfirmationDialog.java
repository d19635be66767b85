/*
 * Asks the user to confirm leaving a group chat, reusing the delete_history_dialog layout with its
 * title and message replaced by leave-group strings. The delete button passes the stored group id
 * and list position back to the fragment's leaveGroup and then closes the dialog. The keep button
 * only closes it. show widens the window to full width on a transparent background.
 */
package com.mitevan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitevan.R;

public class LeaveGroupConfirmationDialog extends Dialog
{
	BaseFragment newRecentChatFragment;
	Button delete;
	Button keep;
	TextView title;
	TextView message;
	
	String groupjid;
	String groupName;
	
	int position;
	
	/**
	 * The fragment must be a RecentChatFragment, since the delete handler casts it. It must also
	 * be attached when onCreate runs, because its getString needs a context.
	 */
	public LeaveGroupConfirmationDialog(Context context,BaseFragment newRecentChatFragment,String groupName,String groupjid,int position)
	{
		super(context);
		this.newRecentChatFragment = newRecentChatFragment;
		this.groupName = groupName;
		this.groupjid = groupjid;
		this.position = position;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_history_dialog);
		delete = (Button)findViewById(R.id.delete);
		keep = (Button)findViewById(R.id.keep);
		
		title = (TextView)findViewById(R.id.title);
		title.setText(newRecentChatFragment.getString(R.string.leave_group));
		message = (TextView)findViewById(R.id.message);
		message.setText(newRecentChatFragment.getString(R.string.leave_group_confirmation));
		// leaveGroup runs before dismiss, using the position captured at construction rather than
		// any later list position.
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				((RecentChatFragment)newRecentChatFragment).leaveGroup(groupjid, position);
				dismiss();
			}
		});
		keep.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	@Override
	public void show() 
	{
		super.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = this.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
