/*
 * Reshapes the widget preview when a size is picked. Position 1 gives the small form and any other
 * position the normal one. The listener shows or hides the logo, resizes the body, sets both text
 * sizes and records the choice in smallWidget.
 */
package com.fenrovio.mauth;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class WidgetSizeSelectListener implements AdapterView.OnItemSelectedListener {

	private WidgetConfig config;

	WidgetSizeSelectListener( WidgetConfig config ) {
		
		this.config = config;

	}

	public final void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) {

		float scale = this.config.getResources().getDisplayMetrics().density;
		
		if( pos == 1 ) {
			// Small
			
			// Remove Logo
			this.config.findViewById( R.id.AppIconBW ).setVisibility( View.GONE );
			
			// Change Layout
			LayoutParams params = this.config.findViewById( R.id.widgetBody ).getLayoutParams();
			// In the small form the body sizes itself to its text instead of using a fixed size.
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			((TextView) this.config.findViewById(R.id.widgetTokenName)).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 10 );
			((TextView) this.config.findViewById(R.id.widgetAuthCode)).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );									
			
			this.config.smallWidget = true;
		} else {

			// Add Logo
			this.config.findViewById( R.id.AppIconBW ).setVisibility( View.VISIBLE );	
			
			// Change Layout
			LayoutParams params = this.config.findViewById( R.id.widgetBody ).getLayoutParams();
			// Adding 0.5 before the int cast rounds dp to the nearest pixel. At density 1.5, 60 dp
			// gives (int)90.5 = 90 px and 144 dp gives (int)216.5 = 216 px.
			params.height = (int) (60*scale + 0.5f);
			params.width = (int) (144*scale + 0.5f);
			((TextView) this.config.findViewById(R.id.widgetTokenName)).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
			((TextView) this.config.findViewById(R.id.widgetAuthCode)).setTextSize( TypedValue.COMPLEX_UNIT_DIP, 20 );				
			
			this.config.smallWidget = false;
		}
		
	}

	/**
	 * Leaves the preview and smallWidget as they are.
	 */
	public final void onNothingSelected( AdapterView<?> parent ) {

	}

}
