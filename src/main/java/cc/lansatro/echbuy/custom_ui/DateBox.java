/*
 * Builds a small rounded date badge: a vertical bar with a short year strip on top and a nested
 * column that stacks month over day, all sized from one height dimension. Every constructor ends
 * in the three-argument one, which creates the three text views once. setDate only rewrites their
 * text, so the same badge can be reused for any number of dates. Fields come from a default
 * Calendar, so they follow the device's default time zone.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import cc.lansatro.echbuy.R;

import java.util.Calendar;
import java.util.Date;

import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

public class DateBox extends LinearLayout{
	
	private final AutoResizeTextView year;
	private final AutoResizeTextView month;
	private final AutoResizeTextView day;
	
	private Date date;

	public DateBox(Context context) {
		this(context, null);
	}

	public DateBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		int defaultPadding = (int) getResources().getDimension(R.dimen.list_padding);
		int defaultTextColor = getResources().getColor(android.R.color.white);
		
		int totalHeight = (int) getResources().getDimension(R.dimen.height_one_unit2);
		// Width is two thirds of the height. For example, a 120 px height gives an 80 px wide
		// badge.
		int totalWidth = (int) (totalHeight/1.5);
		
		LayoutParams params = new LayoutParams(totalWidth, totalHeight);
		params.setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
		setLayoutParams(params);
		setOrientation(VERTICAL);
		setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
		setBackgroundResource(R.drawable.corner_style_gray1);
		
		// The year strip gets 20% of the height: 120 px gives 24 px. The remaining 80% (96 px)
		// goes to the month and day column below.
		int year_height = (int)(totalHeight*0.2);
		int textSizeSmall = (int) getResources().getDimension(R.dimen.text_size_small);
		year = new AutoResizeTextView(context);
		year.setBackgroundResource(android.R.color.transparent);
		year.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, year_height));
		year.setMinTextSize(textSizeSmall);
		year.setTextColor(defaultTextColor);
		year.setGravity(Gravity.CENTER);
		addView(year);
		
		
		int height = (int)(totalHeight*0.8);
		int textSizeLarge = (int) getResources().getDimension(R.dimen.text_size_large);
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LayoutParams(totalWidth, LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(VERTICAL);
		
		// One params object is shared by month and day. Each has weight 1, so they split the
		// column evenly, and height/2 is only their starting height.
		params = new LayoutParams(totalWidth, height/2, 1);
		
		month = new AutoResizeTextView(context);
		month.setBackgroundResource(android.R.color.transparent);
		month.setLayoutParams(params);
		month.setIncludeFontPadding(false);
		month.setTextColor(defaultTextColor);
		month.setGravity(Gravity.CENTER);
		month.setTypeface(null, Typeface.BOLD);
		linearLayout.addView(month);
		
		day = new AutoResizeTextView(context);
		day.setBackgroundResource(android.R.color.transparent);
		day.setLayoutParams(params);
		day.setIncludeFontPadding(false);
		day.setTextColor(defaultTextColor);
		day.setGravity(Gravity.CENTER);
		day.setTypeface(null, Typeface.BOLD);
		linearLayout.addView(day);
		
		addView(linearLayout);
	}
	
	
	
	/**
	 * The date must not be null, because insert hands it straight to Calendar.setTime.
	 */
	public void setDate(Date date){
		this.date = date;
		insert(date);
	}
	
	
	private void insert(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String year = cal.get(Calendar.YEAR) + "";
		// Calendar.MONTH is zero-based, so 1 is added. %02d pads to two digits, so March gives
		// "03" and the 5th gives "05".
		String month = String.format("%02d", (cal.get(Calendar.MONTH)+1));
		String day = String.format("%02d", cal.get(Calendar.DATE));
		this.year.setText(year);
		this.month.setText(month);
		this.day.setText(day);
	}
	
}
