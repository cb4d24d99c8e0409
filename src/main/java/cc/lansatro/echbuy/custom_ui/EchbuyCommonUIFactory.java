/*
 * Builds recurring form pieces: labeled edit rows, thin divider lines, and label/value Blocks.
 * Each add method calls its create twin and then appends the result to an optional parent. A null
 * parent just skips attaching, and the detached view is still returned. Divider thickness comes
 * from the line_width2 dimension.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cc.lansatro.echbuy.R;

public class EchbuyCommonUIFactory {



	
	/**
	 * A null editText makes EchbuyEditView create its own. A hint resource of 0 means no hint,
	 * since 0 is never a valid resource id.
	 */
	public static EchbuyEditView createSimpleEditView(Context context,int itemNameStrRes,int editTextHintNameStrRes,EditText editText){
		EchbuyEditView echbuyEditView = new EchbuyEditView(context,null,0,editText);
		echbuyEditView.getItemNameText().setText(itemNameStrRes);
		if(editTextHintNameStrRes!=0)echbuyEditView.getEditText().setHint(editTextHintNameStrRes);
		return echbuyEditView;
	}

	/**
	 * Always lets EchbuyEditView create a fresh EditText, because null is passed.
	 */
	public static EchbuyEditView addSimpleEditView(Context context,int itemNameStrRes,int editTextHintNameStrRes, ViewGroup rootView){
		EchbuyEditView echbuyEditView = createSimpleEditView(context,itemNameStrRes,editTextHintNameStrRes,null);
		if(rootView!=null)rootView.addView(echbuyEditView);
		return echbuyEditView;
	}
	
	/**
	 * The supplied EditText is added into the new row, so it must not already have a parent.
	 */
	public static EchbuyEditView addCustomEditView(Context context,int itemNameStrRes,int editTextHintNameStrRes, EditText editText,ViewGroup rootView){
		EchbuyEditView echbuyEditView = createSimpleEditView(context,itemNameStrRes,editTextHintNameStrRes,editText);
		if(rootView!=null)rootView.addView(echbuyEditView);
		return echbuyEditView;
	}

	public static View createHorizontalLine(Context context){
		// line_width2 sets the thickness, and MATCH_PARENT makes the line span the parent's
		// width.
		int width = (int) context.getResources().getDimension(R.dimen.line_width2);
		View line = View.inflate(context,R.layout.horizontal_line,null);
		line.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width));
		return line;
	}
	
	public static View addHorizontalLine(Context context, ViewGroup rootView){
		View line = createHorizontalLine(context);
		if(rootView!=null)rootView.addView(line);
		return line;
	}
	
	/**
	 * Mirrors the horizontal line: the thickness becomes the width, and the height matches the
	 * parent.
	 */
	public static View createVerticalLine(Context context){
		int width = (int) context.getResources().getDimension(R.dimen.line_width2);
		View line = View.inflate(context,R.layout.vertical_line,null);
		line.setLayoutParams(new FrameLayout.LayoutParams(width,FrameLayout.LayoutParams.MATCH_PARENT));
		return line;
	}
	
	public static View addVerticalLine(Context context, ViewGroup rootView){
		View line = createVerticalLine(context);
		if(rootView!=null)rootView.addView(line);
		return line;
	}
	
	/**
	 * 可以使用setOrientation設定成水平或垂直
	 * 預設是水平，左邊是文字，右邊是值。
	 * @param context
	 * @param infoStr
	 * @param obj
	 */
	public static Block createHorizontalBlock(Context context,String infoStr,Object obj){
		// Builds the vertical block, then flips it to horizontal, so the label sits left and the
		// value right.
		Block block = createVerticalBlock(context,infoStr,obj);
		if(block != null){
			block.setOrientation(Block.HORIZONTAL);
		}
		return block;
	}
	
	/**
	 * 可以使用setOrientation設定成水平或垂直
	 * 預設是垂直，上方是文字，下方是值。
	 * @param context
	 * @param infoStr
	 * @param obj
	 */
	public static Block createVerticalBlock(Context context,String infoStr,Object obj){
		Block block = null;
		// Views are embedded and strings shown as text. Anything else, including null or an
		// Integer such as 5, becomes an empty-string block.
		if(obj instanceof View || obj instanceof String){
			if(obj instanceof View) block = new Block(context,infoStr, (View)obj);
			else if(obj instanceof String) block = new Block(context,infoStr, (String)obj);
		}
		else
			block = new Block(context,infoStr,"");
		return block;
	}
	
}
