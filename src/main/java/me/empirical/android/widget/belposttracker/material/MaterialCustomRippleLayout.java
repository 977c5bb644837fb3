/*
 * Ripple container whose touch interception can be switched at runtime through a public flag. When
 * built through the two-argument constructor, it applies a fixed ripple color, alpha, duration,
 * fade, hover and overlay.
 */
package me.empirical.android.widget.belposttracker.material;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.balysv.materialripple.MaterialRippleLayout;

public class MaterialCustomRippleLayout extends MaterialRippleLayout {
	// When true, touches are intercepted here so the ripple layout handles them instead of its children
	public boolean interceptTouch = true;
	
	public MaterialCustomRippleLayout(Context context) {
        super(context, null, 0);
    }

    /**
     * Only this two-argument path applies the fixed ripple settings, after the three-argument
     * constructor has run; the other constructors do not apply them.
     */
    public MaterialCustomRippleLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);

        super.setRippleColor(Color.parseColor("#585858"));
        super.setRippleAlpha(0x33);
        super.setRippleDuration(200);
        super.setRippleFadeDuration(1);
        super.setRippleHover(true);
        super.setRippleOverlay(true);
    }

    public MaterialCustomRippleLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Returning true takes the gesture away from the children, so the ripple layout receives the
     * touches instead.
     */
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent event)  
    {  
      return interceptTouch;  
   }
}
