/*
 * Auto-complete field that offers suggestions with no text typed, refilters when it gains focus
 * and opens its drop-down on a tap. Taps on its left or right compound drawable become listener
 * callbacks carrying index 0 or 2 instead of reaching the text field.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SearchView extends AppCompatAutoCompleteTextView {

	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	private OnRightDrawableClickListener rightDrawableListener;

	@Override
	public boolean enoughToFilter() {
		// Filtering may run at any text length, including none.
		return true;
	}

	public void setOnRightDrawableClickListener(OnRightDrawableClickListener listener) {
		rightDrawableListener = listener;  
	}

	public interface OnRightDrawableClickListener {
		void onClick(View view, int action);
	}  

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Refilters each time focus is gained, so the suggestions match text already present.
		if (focused && getFilter() != null) {
			performFiltering(getText(), 0);
		}
	}

	@Override  
	public boolean onTouchEvent(MotionEvent event) {

		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			Drawable drawableLeft = getCompoundDrawables()[0];
			if(drawableLeft != null) {
				final float x = event.getX(); 
				// The left hit area runs from the view's edge through the padding plus the
				// drawable's width, e.g. padding 8 and width 24 gives x < 32.
				if(x < (getPaddingLeft() + drawableLeft.getIntrinsicWidth())) {
					// Both DOWN and UP inside the area are consumed, but only UP fires the
					// callback.
					if (event.getAction() == MotionEvent.ACTION_UP && rightDrawableListener != null) {
						rightDrawableListener.onClick(this, 0);
					}
					return true; // Do not pass this event to superclass
				}  
			}
			Drawable rightDrawable  = getCompoundDrawables()[2];
			if(rightDrawable != null) {
				final float x = event.getX();  
				// With view width 300, right padding 8 and drawable width 24, the hit area is x >
				// 268.
				if(x > (getWidth() - getPaddingRight() - rightDrawable.getIntrinsicWidth())) {
					if (event.getAction() == MotionEvent.ACTION_UP && rightDrawableListener != null) {
						rightDrawableListener.onClick(this, 2);
					}
					return true; // Do not pass this event to superclass
				}  
			}

			// Other taps open the suggestion list if it is closed, then still reach the superclass
			// for normal cursor handling.
			if (event.getAction() == MotionEvent.ACTION_UP &&
					getFilter() != null && !isPopupShowing()) {
				showDropDown();
			}

			break;
		default: break;
		}
		return super.onTouchEvent(event);  
	}  


}
