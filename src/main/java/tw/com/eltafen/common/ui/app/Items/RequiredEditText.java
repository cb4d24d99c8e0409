/*
 * Base EditText for required form fields; it stores a warning message and reports whether the text
 * is empty. Subclasses decide validity through isConform.
 */
package tw.com.eltafen.common.ui.app.Items;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public abstract class RequiredEditText extends EditText {
	/**
	 * It starts as an empty string, so getWarningText returns a string until null is explicitly
	 * set.
	 */
	private String warningText = "";
	
	public RequiredEditText(Context context) {
		super(context);
	}
	
	public RequiredEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RequiredEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getWarningText() {
		return warningText;
	}
	
	public void setWarningText(String warningText){
		this.warningText = warningText;
	}
	
	/**
	 * Only fully empty text counts; a lone space is not empty.
	 */
	public boolean isEmpty(){
		return "".equals(getText().toString());
	}
	
	public abstract boolean isConform();
}
