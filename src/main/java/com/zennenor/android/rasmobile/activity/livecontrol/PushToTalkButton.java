/*
 * A push-to-talk button whose background, icon and text color come from its type (Camera or NVR)
 * and the screen orientation. updateStyle applies all three resources at once.
 * onConfigurationChanged reapplies them for the new orientation, and setType reapplies them for
 * the last known one.
 */
package com.zennenor.android.rasmobile.activity.livecontrol;

import android.content.Context;
import android.content.res.Configuration;

import com.zennenor.android.rasmobile.activity.widget.TouchableButton;
import com.tbeye.android.tbmobile.R;

public class PushToTalkButton
	extends TouchableButton
{
	public enum PushToTalkType
	{
		Camera,
		NVR,
		;
		
		/**
		 * Each private resource method maps a type to a drawable or color: NVR gets its own set,
		 * while Camera and any unlisted constant share the default resources.
		 */
		private int resourceBackgroundDrawableL()
		{
			int resourceId = 0;
			switch (this)
			{
				case NVR:
					resourceId = R.drawable.live_l_push2talk_back_nvr;
					break;
				case Camera:
				default:
					resourceId = R.drawable.live_l_push2talk_back;
					break;
			}
			return resourceId;
		}
		
		private int resourceBackgroundDrawableP()
		{
			int resourceId = 0;
			switch (this)
			{
				case NVR:
					resourceId = R.drawable.live_p_push2talk_back_nvr;
					break;
				case Camera:
				default:
					resourceId = R.drawable.live_p_push2talk_back;
					break;
			}
			return resourceId;
		}
		
		private int resourceIconDrawable()
		{
			int resourceId = 0;
			switch (this)
			{
				case NVR:
					resourceId = R.drawable.live_push2talk_icon_nvr;
					break;
				case Camera:
				default:
					resourceId = R.drawable.live_push2talk_icon;
					break;
			}
			return resourceId;
		}
		
		private int resourceTextColor()
		{
			int resourceId = 0;
			switch (this)
			{
				case NVR:
					resourceId = R.color.live_push2talk_nvr;
					break;
				case Camera:
				default:
					resourceId = R.color.live_push2talk;
					break;
			}
			return resourceId;
		}
	}
	
	private PushToTalkType buttonType = PushToTalkType.Camera;
	/**
	 * Starts true, so styling before any configuration change uses the portrait background.
	 */
	private boolean portrait = true;

	public PushToTalkButton(Context context)
	{
		super(context);
		
		this.getTextView().setText(R.string.RS_PUSH_TO_TALK);
		this.getTextView().setTextSize(17.5f);
		// Applies the default Camera style in portrait.
		this.setType(this.buttonType);
	}
	
	public void updateStyle(PushToTalkType style, boolean portrait)
	{
		this.buttonType = style;
		
		if (portrait)
		{
			this.setBackgroundResource(this.buttonType.resourceBackgroundDrawableP());
		}
		else
		{
			this.setBackgroundResource(this.buttonType.resourceBackgroundDrawableL());
		}
		
		this.getImageView().setImageResource(this.buttonType.resourceIconDrawable());
		// The text color comes from a color state list resource, so it can vary with the button's
		// state.
		this.getTextView().setTextColor(this.getResources().getColorStateList(this.buttonType.resourceTextColor()));
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Any orientation other than landscape, including undefined, counts as portrait.
		this.portrait = (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);

		this.updateStyle(this.buttonType, this.portrait);
	}
	
	public void setType(PushToTalkType style)
	{
		this.updateStyle(style, this.portrait);
	}
}
