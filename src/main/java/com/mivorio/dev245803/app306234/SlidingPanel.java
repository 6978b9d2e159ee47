/*
 * Extends LinearLayout with a panel that takes an animation duration from its styled attributes
 * (300 when unset) and loads the fade animation at construction. A shared listener hides the panel
 * once an animation ends. SavedState carries one int through a Parcel beside the superclass state.
 */
package com.mivorio.dev245803.app306234;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
  private int duration = 300;
  private boolean isOpen = false;
  private Animation animation = null;
  /**
   * Only onAnimationEnd acts: it sets the panel to GONE so the panel stops taking layout space
   * after the animation; start and repeat do nothing.
   */
  Animation.AnimationListener animationListener = new Animation.AnimationListener() {
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
      setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
  };

  public SlidingPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = context.obtainStyledAttributes(attrs,
      R.styleable.SlidingPanel, 0, 0);
    // The duration falls back to 300 when the attribute is absent.
    duration = ta.getInt(R.styleable.SlidingPanel_duration, 300);
    // The TypedArray is recycled right after the single read, because it must not be read once
    // recycled.
    ta.recycle();
    animation = AnimationUtils.loadAnimation(context, R.anim.fade);
  }

    /**
     * The superclass state is written first and then state, and the Parcel constructor reads them
     * in that same order; changing one order without the other misreads the parcel.
     */
    static class SavedState extends BaseSavedState {
        int state;

        SavedState(Parcel in) {
            super(in);
            state = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
          super.writeToParcel(out, flags);
          out.writeInt(state);
        }

        /**
         * Parcelable classes need this static CREATOR so the framework can rebuild a SavedState,
         * or an array of them, from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
