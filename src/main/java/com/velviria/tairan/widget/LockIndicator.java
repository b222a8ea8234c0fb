package com.velviria.tairan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码缩略图 (3x3 小圆点)
 */
public class LockIndicator extends View {
	private static final int COLOR_LIT = 0xFF2B8CE8;// 已选中
	private static final int COLOR_NORMAL = 0xFFCCCCCC;// 未选中
	private static final int DEFAULT_SIZE_DP = 40;

	private String path = "";
	private Paint litPaint;
	private Paint normalPaint;

	public LockIndicator(Context context) {
		this(context, null);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		litPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		litPaint.setStyle(Paint.Style.FILL);
		litPaint.setColor(COLOR_LIT);
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setStyle(Paint.Style.STROKE);
		normalPaint.setStrokeWidth(Math.max(1f, density));
		normalPaint.setColor(COLOR_NORMAL);
	}

	/**
	 * 设置要显示的路径, null 或 "" 表示清空
	 */
	public void setPath(String path) {
		this.path = (path == null) ? "" : path;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int def = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		int w = resolveSize(def, widthMeasureSpec);
		int h = resolveSize(def, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		float cell = size / 3f;
		float stroke = normalPaint.getStrokeWidth();
		float radius = cell / 3f;
		// 居中绘制
		float left = getPaddingLeft() + (w - size) / 2f;
		float top = getPaddingTop() + (h - size) / 2f;
		for (int i = 0; i < 9; i++) {
			float cx = left + cell * (i % 3) + cell / 2f;
			float cy = top + cell * (i / 3) + cell / 2f;
			if (path.indexOf((char) ('1' + i)) >= 0) {
				canvas.drawCircle(cx, cy, radius, litPaint);
			} else {
				canvas.drawCircle(cx, cy, radius - stroke / 2f, normalPaint);
			}
		}
	}
}
