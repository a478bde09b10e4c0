/*
 * Collapsible section: a header inflated from one of two layouts holds a title, a checkbox and a
 * clickable button area. Children declared inside this layout are rerouted into the header's
 * content container. Attributes are read by index from a styleable built at runtime from
 * ATTRIBUTE_NAMES. The checkbox and button area get listeners that are handed this layout.
 * setChecked slides the content in or out over 500 ms and does nothing until a child has been
 * added.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevio.sdk.ExpandAnimationListener;
import com.telbevio.sdk.ExpandCheckedChangeListener;
import com.telbevio.sdk.ExpandClickListener;
import com.telbevio.sdk.ResourceHelper;

public class ExpandedLayout extends LinearLayout
{
	/**
	 * Order matters: the constructor's switch cases treat each attribute index as the position of
	 * a name in this array, so 0 is text and 6 is expandedContentBackground.
	 */
	private static final String[] ATTRIBUTE_NAMES =
	{
		"text", "useLeft", "expanded", "textColor", "textSize", "expandedBackground", "expandedContentBackground"
	};
	private boolean contentEmpty = true;
	private boolean expanded = false;
	
	private TextView titleText;
	private LinearLayout contentContainer;
	private RelativeLayout headerLayout;	
	private CheckBox checkBox;
	private LinearLayout contentWrap;
	private LinearLayout buttonLayout;
	private Animation.AnimationListener animationListener = new ExpandAnimationListener(this);
	
	public ExpandedLayout(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		int count;
		int attributeId;
		
		TypedArray ta = context.obtainStyledAttributes(attributes, ResourceHelper.getStyleableIds(context, ExpandedLayout.ATTRIBUTE_NAMES));
		count = ta.getIndexCount();
		boolean useLeft = false;
		// The first pass reads only useLeft, because it decides which header layout to inflate
		// before any other attribute can be applied to that layout's views.
		for (int a = 0; a < count; a++)
		{
			attributeId = ta.getIndex(a);
			switch (attributeId)
			{
				case 1:
					useLeft = ta.getBoolean(attributeId, false);
					break;
			}
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resource = useLeft ? ResourceHelper.getIdentifier(context, "layout", "expanded_button_left")
				: ResourceHelper.getIdentifier(context, "layout", "expanded_button");
		headerLayout = (RelativeLayout) inflater.inflate(resource, null);
		titleText = (TextView) headerLayout.findViewById(ResourceHelper.getId(context, "expandedText"));
		checkBox = (CheckBox) headerLayout.findViewById(ResourceHelper.getId(context, "expandedCheckBox"));
		contentContainer = (LinearLayout) headerLayout.findViewById(ResourceHelper.getId(context, "expandContent"));
		contentWrap = (LinearLayout) headerLayout.findViewById(ResourceHelper.getId(context, "expandedContentWrap"));
		buttonLayout = (LinearLayout) headerLayout.findViewById(ResourceHelper.getId(context, "expandedButtonLayout"));
		buttonLayout.setClickable(true);
		
		// The second pass applies the remaining attributes to the inflated views; useLeft is read
		// again but is no longer used.
		for (int a = 0; a < count; a++)
		{
			attributeId = ta.getIndex(a);
			switch (attributeId)
			{
				case 0:
					titleText.setText(ta.getString(attributeId));
					break;
					
				case 1:
					useLeft = ta.getBoolean(attributeId, false);
					break;
					
				case 2:
					this.expanded = ta.getBoolean(attributeId, false);
					break;
					
				case 3:
					titleText.setTextColor(ta.getColor(attributeId, -1));
					break;
					
				case 4:
					// The size is applied in pixels using the resolved dimension, with 8 px as the
					// fallback when it is absent.
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(attributeId, 8));
					break;
					
				case 5:
					buttonLayout.setBackgroundDrawable(ta.getDrawable(attributeId));
					break;
					
				case 6:
					contentWrap.setBackgroundResource(ta.getResourceId(attributeId, -1));
					break;
			}
		}
		ta.recycle();
		
		// The initial state is set before the listener is attached, so restoring it does not fire
		// that listener.
		this.checkBox.setChecked(this.expanded);
		this.checkBox.setOnCheckedChangeListener(new ExpandCheckedChangeListener(this));
		this.buttonLayout.setOnClickListener(new ExpandClickListener(this));
		
		// This call goes through the overridden addView, which matches headerLayout and adds it to
		// this layout directly.
		this.addView(this.headerLayout);
		this.invalidate();
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// Every other child, including children inflated from XML inside this layout, goes into
		// contentContainer, which keeps the header as the only direct child.
		if(child.equals(headerLayout))
		{
			super.addView(child, index, params);
		}
		else
		{
			contentContainer.addView(child, index, params);
			// The first added child marks the content as non-empty, which lets setChecked animate;
			// if expanded is set, the wrap is also revealed.
			this.contentEmpty = false;
			if (this.expanded)
			{
				this.contentWrap.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	public void setChecked(boolean checked)
	{
		// With no content there is nothing to slide, so the call is ignored.
		if(!this.contentEmpty)
		{
			TranslateAnimation animations;
			if (checked)
			{
				this.contentWrap.setVisibility(View.VISIBLE);
				// The content slides in from one full height above, so a 200 px wrap starts at y =
				// -200 and ends at 0.
				animations = new TranslateAnimation(0, 0, -this.contentWrap.getHeight(), 0);
			}
			else
			{
				animations = new TranslateAnimation(0, 0, 0, -this.contentWrap.getHeight());
				// Only collapsing attaches the animation listener; this method itself never hides
				// the wrap.
				animations.setAnimationListener(this.animationListener);
			}
			animations.setDuration(500);
			animations.setInterpolator(new AccelerateInterpolator(1.0f));
			
			this.contentWrap.startAnimation(animations);
		}
	}
	
	/**
	 * These static accessors hand the private wrap and checkbox to code outside this class.
	 */
	public static LinearLayout getContentWrap(ExpandedLayout layout)
	{
		return layout.contentWrap;
	}
	
	public static CheckBox getCheckBox(ExpandedLayout layout)
	{
		return layout.checkBox;
	}
	
	public void setText(String title)
	{
		this.titleText.setText(title);
	}
}
