/*
 * An expandable list item whose hidden content holds a divider and a horizontal "remark" block.
 * setRemark_text fills that block and turns the expand toggle off when there is no remark, so an
 * empty section cannot be opened. The class is abstract, and subclasses build the rest of the item
 * on top of this.
 */
package cc.lansatro.echbuy.custom_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cc.lansatro.echbuy.R;

public abstract class EchbuyDefaultRemarkItem extends AbstractRemarkItem{
	
	private final Block remarkBlock;
	
	public EchbuyDefaultRemarkItem(Context context) {
		this(context, null);
	}

	public EchbuyDefaultRemarkItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EchbuyDefaultRemarkItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		getExpandableToggleButton().setImageResource(R.drawable.msg_selector);
		// The value is created as an empty string. setRemark_text writes only when the block's sub
		// view is a TextView and otherwise does nothing.
		remarkBlock = EchbuyCommonUIFactory.createHorizontalBlock(context, getResources().getString(R.string.remark),"");
		EchbuyCommonUIFactory.addHorizontalLine(context, this.getExpandableContent());
		this.getExpandableContent().addView(remarkBlock);	
	}
	
	public void setRemark_text(String remark_text){
		View view = remarkBlock.getSubView();
		if(view instanceof TextView){
			// Null and "" are treated alike: the text is cleared and the toggle is disabled.
			if(remark_text == null || "".equals(remark_text)){
				((TextView) view).setText("");
				getExpandableToggleButton().setEnabled(false);
			}
			else{
				((TextView) view).setText(remark_text);
				getExpandableToggleButton().setEnabled(true);
			}
		}
	}
	
	public Block getRemarkBlock() {
		return remarkBlock;
	}
	
}
