/*
 * Shows one title at a time from a list of MarqueeData items and flips between titles with a 3D
 * turn about the horizontal axis. The caller passes the list to setMarqueeData and then calls
 * showNextNotice to move on. tick counts those moves and picks the index, and getCurrentData
 * returns the item on screen. Each change swaps text between the TextSwitcher's two TextViews,
 * which makeView builds, so the old title turns out while the new one turns in.
 * useReverseAnimations sets the mirrored pair, but showNextNotice puts the forward pair back
 * before it changes the text.
 */
package com.wellebex.main.control.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellebex.main.R;
import com.wellebex.main.control.data.MarqueeData;

import java.util.ArrayList;
import java.util.List;

public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	/**
	 * 已切换次数
	 */
	private long tick = 0;

	/**
	 * 公告集合
	 */
	private List<MarqueeData> marqueeItems = new ArrayList<MarqueeData>();

	/**
	 * Index of the title on screen. setMarqueeData sets it to 0, so getCurrentData returns the
	 * first item right after it.
	 */
	private int currentIndex = 0;

	/**
	 * 其他初始化参数
	 */
	private Context mContext;
	/**
	 * Text size in pixels for every TextView that makeView builds. It comes from the LabelView
	 * textSize attribute, or is 16sp converted to pixels when the attribute is absent.
	 */
	private float textSize;

	/**
	 * Forward pair: incoming text turns from -90 to 0 degrees and outgoing text from 0 to 90. The
	 * reverse pair mirrors the angles and flips the direction of the vertical slide.
	 */
	private Rotate3dAnimation inAnimation;
	private Rotate3dAnimation outAnimation;
	private Rotate3dAnimation reverseInAnimation;
	private Rotate3dAnimation reverseOutAnimation;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
		this.textSize = a.getDimension(R.styleable.LabelView_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
		a.recycle();
		// mContext must be set before initAnimations, because setFactory calls makeView twice
		// straight away, and makeView uses mContext and textSize.
		this.mContext = context;
		initAnimations();
	}

	/**
	 * @描述 初始化TextSwitcher的转场动画
	 */
	private void initAnimations() {
		setFactory(this);
		inAnimation = createAnimation(-90, 0, true, true);
		outAnimation = createAnimation(0, 90, false, true);
		reverseInAnimation = createAnimation(90, 0, true, false);
		reverseOutAnimation = createAnimation(0, -90, false, false);
		setInAnimation(inAnimation);
		setOutAnimation(outAnimation);
	}

	/**
	 * @描述 从外部设置数据源
	 */
	public void setMarqueeData(List<MarqueeData> items) {
		// The caller's list is kept, not copied. An empty list leaves the text as it was, and tick
		// is not reset. Otherwise item 0 is shown and becomes the current one.
		this.marqueeItems = items;
		if (marqueeItems.size() > 0) {
			currentIndex = 0;
			setText(marqueeItems.get(0).getTitle());
		}

	}

	private Rotate3dAnimation createAnimation(float start, float end, boolean turnIn, boolean turnUp) {
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, turnIn, turnUp);
		// Each turn lasts 300 ms. AccelerateInterpolator makes the angle change slowly at first
		// and fastest at the end, and setFillAfter(false) leaves no transform once the turn ends.
		rotation.setDuration(300);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		return rotation;
	}

	/**
	 * @描述 3D动画类
	 */
	class Rotate3dAnimation extends Animation {
		/**
		 * Angles are in degrees for a turn about the X axis. isEntering picks the slide for the
		 * incoming view and isForward picks the slide's direction.
		 */
		private final float fromDegrees;
		private final float toDegrees;
		private final boolean isForward;
		private final boolean isEntering;
		private Camera camera;
		private float pivotY;
		private float pivotX;

		public Rotate3dAnimation(float fromDegrees, float toDegrees, boolean isEntering, boolean isForward) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.isEntering = isEntering;
			this.isForward = isForward;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// The pivot is the centre of the whole AutoTextView, read when the animation is set up
			// for a run, not the width and height passed in.
			this.pivotY = AutoTextView.this.getHeight() / 2.0f;
			this.pivotX = AutoTextView.this.getWidth() / 2.0f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float fromDegrees = this.fromDegrees;
			// The angle is linear in the interpolated time: for the forward incoming view at 0.5,
			// -90 + 90 × 0.5 = -45 degrees.
			float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
			final float centerX = this.pivotX;
			final float centerY = this.pivotY;
			final Camera camera = this.camera;
			final int yDirection = isForward ? 1 : -1;

			final Matrix matrix = t.getMatrix();

			// save and restore stop each frame's translate and rotate from adding up on the shared
			// Camera.
			camera.save();
			// The slide is half the height times the direction. Incoming moves from -pivotY at
			// time 0 to 0 at time 1, and outgoing from 0 to pivotY. With a height of 40, pivotY is
			// 20, so the forward incoming view sits at 20 × (0.5 - 1) = -10 at time 0.5.
			if (isEntering) {
				camera.translate(0, yDirection * pivotY * (interpolatedTime - 1.0f), 0.0f);
			} else {
				camera.translate(0, yDirection * pivotY * interpolatedTime, 0.0f);
			}
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Moving the origin to the centre before the camera matrix and back after it makes the
			// turn happen about the view's centre instead of its top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	/**
	 * @描述 设置ViewFacotry中要创建的view参数
	 */
	@Override
	public View makeView() {
		// The text is single-line and left-aligned, and the size is applied as pixels because
		// textSize already holds a pixel value.
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.LEFT);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		tv.setTextColor(getResources().getColor(R.color.ddx_border_color));
		tv.setMaxLines(1);
		return tv;
	}

	/** 切换为反向转动动画 */
	public void useReverseAnimations() {
		// The new pair only affects text changes made after this call.
		if (getInAnimation() != this.reverseInAnimation) {
			setInAnimation(this.reverseInAnimation);
		}
		if (getOutAnimation() != this.reverseOutAnimation) {
			setOutAnimation(this.reverseOutAnimation);
		}
	}

	/***
	 * @描述 切换到下一条消息
	 */
	public void showNextNotice() {
		if (getInAnimation() != this.inAnimation) {
			setInAnimation(this.inAnimation);
		}
		if (getOutAnimation() != this.outAnimation) {
			setOutAnimation(this.outAnimation);
		}
		// tick grows even when the list is empty, and the index comes from tick, not from
		// currentIndex: with 3 items, ticks 1, 2, 3 give indexes 1, 2, 0.
		tick++;
		if (marqueeItems.size() == 0) {
			return;
		}
		currentIndex = (int) (tick % marqueeItems.size());
		setText(marqueeItems.get(currentIndex).getTitle());
	}

	/**
	 * @描述 返回当前显示的消息
	 */
	public MarqueeData getCurrentData() {
		// currentIndex is also checked against the size, because the list belongs to the caller
		// and may have shrunk after the index was set.
		if (marqueeItems.size() == 0 || currentIndex >= marqueeItems.size()) {
			return null;
		} else {
			return marqueeItems.get(currentIndex);
		}
	}

}
