/*
 * Activity that loads the test layout and fills its wheel view with a fixed array of seven string
 * labels through an ArrayWheelAdapter.
 */
package tw.com.eltafen.common.ui.app.wheel.demo;

import android.app.Activity;
import android.os.Bundle;

import tw.com.eltafen.common.ui.app.R;
import tw.com.eltafen.common.ui.app.wheel.widget.ArrayWheelAdapter;
import tw.com.eltafen.common.ui.app.wheel.widget.WheelView;

public class Test extends Activity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        
        WheelView country = (WheelView) findViewById(R.id.wheel);
        String countries[] = new String[] {"測試1", "測試2", "測試3", "測試4", "測試5", "測試6", "測試7"};
        country.setAdapter(new ArrayWheelAdapter<String>(countries));
        // Five rows of the seven labels are visible at a time.
        country.setVisibleItems(5);
    }
    
}
