/*
 * A labeled input row inflated from echbuy_editview_item into itself: a quarter-screen-wide label,
 * a divider, and a layout holding one EditText. A caller may pass in a preconfigured EditText or
 * let the four-argument constructor create one. Either way it gets the same color, background and
 * padding before being added to edit_text_layout. The getters expose the pieces so factories can
 * set label text and hints afterwards.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lansatro.echbuy.R;

import tw.com.eltafen.lib.commonforums_master.ui.AutoResizeTextView;

public class EchbuyEditView extends LinearLayout{
	
	private final AutoResizeTextView itemNameText;
	
	private final View verticalLine;
	
	private final LinearLayout editTextLayout;
	
	private EditText editText;
	
	private DisplayMetrics metrics;

	public EchbuyEditView(Context context) {
		this(context, null);
	}

	public EchbuyEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0,null);
	}

	public EchbuyEditView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs,defStyle, null);
	}

	/**
	 * The label width is a quarter of the screen width, so 1080 px gives a 270 px label.
	 */
	public EchbuyEditView(Context context, AttributeSet attrs, int defStyle, EditText editView) {
		super(context, attrs,defStyle);
		metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels/4;
		int padding = (int) context.getResources().getDimension(R.dimen.list_padding);
		
		
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The inflate must come before the findViewById calls, which search the children it just
		// attached to this view.
		inflate(context, R.layout.echbuy_editview_item, this);
		
		this.setPadding(0, padding, 0, padding);
		
		itemNameText = (AutoResizeTextView)findViewById(R.id.item_name);
		itemNameText.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		// A single-line label keeps every row the same height, whatever the label length.
		itemNameText.setSingleLine(true);
		
		verticalLine = findViewById(R.id.line);
		
		editTextLayout = (LinearLayout)findViewById(R.id.edit_text_layout);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(padding, 0, padding, 0);
		editTextLayout.setLayoutParams(params);
		
		//如果editView有傳入則使用傳入的editView，若無會創建一個
		
		if(editView == null) editText = new EditText(context);
		else editText = editView;
		
		editText.setTextColor(getResources().getColor(R.color.echbuy_deep_gray2));
		editText.setBackgroundResource(R.drawable.corner_style_gray3);
		// Multi-line input lets long text wrap and grow the row, because all heights here are
		// WRAP_CONTENT.
		editText.setSingleLine(false);
		editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		editText.setPadding(padding, 0, padding, 0);
		editTextLayout.addView(editText);	
	}
	
	public EditText getEditText(){
		return editText;
	}
	
	public TextView getItemNameText(){
		return itemNameText;
	}
	
	public View getVerticalLine(){
		return verticalLine;
	}
}
